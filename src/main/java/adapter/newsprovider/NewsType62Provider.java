/*
 * Binds news items with view type Type62: the title, a pinned marker visible only when topFlag is
 * set, the getDesc text, and the img1 cover resolved with SpfUser::getRealUrl. The layout also
 * carries loading and play image views, which convert looks up alongside the others.
 */
package adapter.newsprovider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbNews;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

//横版视屏
public class NewsType62Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_62;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type62;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        TextView title = helper.getView(R.id.item_title);
        ImageView image = helper.getView(R.id.item_image);
        TextView top = helper.getView(R.id.item_top);
        TextView desc = helper.getView(R.id.item_desc);
        ImageView loading = helper.getView(R.id.item_loading);
        ImageView play = helper.getView(R.id.item_play);

        title.setText(data.title);
        top.setVisibility(data.topFlag ? View.VISIBLE : View.GONE);
        desc.setText(data.getDesc());
        LoaderFactory.getInstance().getImage().displayImage(data.img1, image, SpfUser::getRealUrl);
    }

}
