/*
 * Registers the layout and view type Type40 for news items; convert resolves the cover, loading
 * and play image views of that layout.
 */
package adapter.newsprovider;

import android.widget.ImageView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbNews;

//视频
public class NewsType40Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_40;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type40;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        ImageView image = helper.getView(R.id.item_image);
        ImageView loading = helper.getView(R.id.item_loading);
        ImageView play = helper.getView(R.id.item_play);
    }

}
