/*
 * Binds text-only news items with view type Type10: the title, a pinned marker shown only when
 * topFlag is set, and the description from getDesc.
 */
package adapter.newsprovider;

import android.view.View;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbNews;

//纯文字-->视频-->文字-->视频（右图左文）-->文字-->视频（左图右文）-->文字
public class NewsType10Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_10;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type10;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        TextView title = helper.getView(R.id.item_title);
        TextView top = helper.getView(R.id.item_top);
        TextView desc = helper.getView(R.id.item_desc);

        title.setText(data.title);
        // GONE rather than INVISIBLE, so unpinned items leave no empty space for the marker.
        top.setVisibility(data.topFlag ? View.VISIBLE : View.GONE);
        desc.setText(data.getDesc());
    }
}
