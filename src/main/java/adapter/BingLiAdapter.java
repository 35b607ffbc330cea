/*
 * Renders each check record as a timeline row showing its date, its type and a three-column grid
 * of its related images. The images are loaded from the database through loadDbImgRelates every
 * time a row is bound. Tapping a grid image builds a preview list from the same records and opens
 * the shared picture previewer at the tapped index. Grid thumbnails come from the nested
 * SimplePicAdapter, which uses the same rule: the local path when imgStr is empty, otherwise
 * imgStr converted through SpfUser.getRealUrl.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.image.ImageOptions;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.DpSpPxUtils;

public class BingLiAdapter extends BaseQuickAdapter<BrzDbCheckList, BaseViewHolder> {

    public BingLiAdapter() {
        super(R.layout.item_bingli_list_time);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbCheckList item) {
        View mViewStart = helper.getView(R.id.view_start);
        TextView mTvValue = helper.getView(R.id.tv_date);
        TextView tvType = helper.getView(R.id.tv_type);
        RecyclerView mRecyclerView = helper.getView(R.id.recyclerView);
        Context mContext = helper.itemView.getContext();
        // Rows are recycled, so each bind installs a fresh layout manager and a fresh adapter for
        // this record's images rather than showing another record's grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        List<BrzDbImgRelates> mData = item.loadDbImgRelates(mContext);
        SimplePicAdapter simplePicAdapter = new SimplePicAdapter(mData);
        mRecyclerView.setAdapter(simplePicAdapter);
        // The click handler uses the same mData list the grid shows, so the tapped position lines
        // up with the index in the preview list.
        simplePicAdapter.setOnItemClickListener((adapter, view, position) -> {
            // When the context does not resolve to an Activity, the tap is ignored and no preview
            // opens.
            Activity activity = ActivityUtils.getActivityByContext(mContext);
            if (activity != null) {
                List<String> data = new ArrayList<>();
                for (BrzDbImgRelates relates : mData) {
                    // Images with only a local path use it directly; others go through getRealUrl.
                    data.add(TextUtils.isEmpty(relates.imgStr) ? relates.localImgPath : SpfUser.getRealUrl(relates.imgStr));
                }
                LoaderFactory.getInstance()
                        .getPicture()
                        .startPreview(activity, position, data);
            }
        });
        // A recycled row's RecyclerView keeps its decorations. Adding one on every bind would
        // stack the spacing, so it is added only when none is present.
        int count = mRecyclerView.getItemDecorationCount();
        if (count == 0) {
            IDividerItemDecoration divider = new IDividerItemDecoration(mContext, 0);
            // Color 0 is fully transparent, so the decoration adds spacing without drawing a
            // visible line.
            divider.setDividerColor(0);
            // Spacing is given in dp and converted to pixels for the current screen: 5 dp of
            // padding and 10 dp gaps in both directions.
            divider.setDividerPadding(DpSpPxUtils.dip2px(mContext, 5));
            divider.setHorizontalDividerWidth(DpSpPxUtils.dip2px(mContext, 10));
            divider.setVerticalDividerHeight(DpSpPxUtils.dip2px(mContext, 10));
            mRecyclerView.addItemDecoration(divider);
        }
        // Position 0 gets a transparent start view and every later row gets blue, so only rows
        // after the first show it.
        mViewStart.setBackgroundColor(helper.getAdapterPosition() == 0 ? Color.TRANSPARENT : Color.parseColor("#5B8CFF"));
        mTvValue.setText(item.checkDate);
        tvType.setText(item.checkType);
    }

    /**
     * Static and final. It holds one record's image list and is created anew each time its parent
     * row is bound.
     */
    static final class SimplePicAdapter extends BaseQuickAdapter<BrzDbImgRelates, BaseViewHolder> {

        public SimplePicAdapter(List<BrzDbImgRelates> data) {
            super(R.layout.item_bingli_pic, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BrzDbImgRelates item) {
            ImageView mImageView = holder.getView(R.id.item_image);
            // A new gray placeholder drawable is created for each bound thumbnail, so image loads
            // never share a drawable instance.
            GradientDrawable holderDrawable = new GradientDrawable();
            holderDrawable.setColor(Color.parseColor("#e5e5e5"));
            // An empty imgStr means the image exists only on the device, so localImgPath is loaded
            // as is. Otherwise imgStr is converted through getRealUrl before loading.
            if (TextUtils.isEmpty(item.imgStr)) {
                LoaderFactory.getInstance()
                        .getImage()
                        .displayImage(item.localImgPath, mImageView, ImageOptions.Builder
                                .anImageOptions()
                                .withPlaceHolder(holderDrawable)
                                .build());
            } else {
                LoaderFactory.getInstance()
                        .getImage()
                        .displayImage(item.imgStr, mImageView, ImageOptions.Builder
                                .anImageOptions()
                                .withConvertUrl(SpfUser::getRealUrl)
                                .withPlaceHolder(holderDrawable)
                                .build());
            }
        }
    }

}
