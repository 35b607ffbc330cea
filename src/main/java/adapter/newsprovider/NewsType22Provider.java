/*
 * Binds news items with view type Type22 into a layout of their own. It shows the title, a pinned
 * marker visible only when topFlag is set, the getDesc text, and the img1 image loaded with
 * SpfUser::getRealUrl. The binding is the same as Type21's; only the layout differs.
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

public class NewsType22Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_22;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type22;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        TextView title = helper.getView(R.id.item_title);
        ImageView image = helper.getView(R.id.item_image);
        TextView top = helper.getView(R.id.item_top);
        TextView desc = helper.getView(R.id.item_desc);

        title.setText(data.title);
        top.setVisibility(data.topFlag ? View.VISIBLE : View.GONE);
        desc.setText(data.getDesc());
        LoaderFactory.getInstance().getImage().displayImage(data.img1, image, SpfUser::getRealUrl);
    }

}
