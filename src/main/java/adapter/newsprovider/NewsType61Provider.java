/*
 * Binds news items with view type Type61 into their own layout. It shows the title, a pinned
 * marker that follows topFlag, the description from getDesc, and the cover image from img1 loaded
 * through SpfUser::getRealUrl.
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

//竖版视屏
public class NewsType61Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_61;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type61;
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
