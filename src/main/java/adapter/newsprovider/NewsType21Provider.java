/*
 * Binds news items with view type Type21 into their own layout: the title, a pinned marker that
 * follows topFlag, the description, and one image from img1.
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

//左图右文-->纯图-->左图右文-->纯图
public class NewsType21Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_21;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type21;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        TextView title = helper.getView(R.id.item_title);
        TextView top = helper.getView(R.id.item_top);
        TextView desc = helper.getView(R.id.item_desc);
        ImageView image = helper.getView(R.id.item_image);

        title.setText(data.title);
        top.setVisibility(data.topFlag ? View.VISIBLE : View.GONE);
        desc.setText(data.getDesc());
        // img1 is passed together with SpfUser::getRealUrl, the same resolver other providers
        // apply directly to image paths before loading.
        LoaderFactory.getInstance().getImage().displayImage(data.img1, image, SpfUser::getRealUrl);
    }

}
