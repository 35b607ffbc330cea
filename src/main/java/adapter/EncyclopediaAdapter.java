/*
 * Shows encyclopedia special topics as fixed-width image cards in a BaseQuickAdapter, sizing each
 * card from the screen width and loading its image with a grey placeholder.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbSpecial;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.image.ImageOptions;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ScreenUtils;

public class EncyclopediaAdapter extends BaseQuickAdapter<BrzDbSpecial, BaseViewHolder> {

    public EncyclopediaAdapter() {
        super(R.layout.item_service_encyclopedia);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbSpecial item) {
        Context context = helper.itemView.getContext();
        int horizontalPadding = DpSpPxUtils.dip2px(context, 20);
        // Width is the screen width minus 20dp, divided by 2.5, so about two and a half cards fit
        // across; for example, a 1080px screen at density 3 gives (1080 - 60) / 2.5 = 408px.
        int itemWidth = (int) ((ScreenUtils.getAppScreenWidth(context) - horizontalPadding) / 2.5);
        helper.itemView.getLayoutParams().width = itemWidth;
        // Urls go through SpfUser.getRealUrl before loading, and a light grey color fills the view
        // while the image loads.
        ImageOptions imageOptions = ImageOptions.Builder.anImageOptions().withConvertUrl(SpfUser::getRealUrl).
                withPlaceHolder(new ColorDrawable(Color.parseColor("#e5e5e5"))).build();
        ImageView imageView = helper.getView(R.id.item_image);
        LoaderFactory.getInstance().getImage().displayImage(item.specialImg, imageView, imageOptions);
    }
}
