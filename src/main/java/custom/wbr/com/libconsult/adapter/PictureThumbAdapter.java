/*
 * Shows image thumbnails, each backed by a BrzDbImgRelates record, with an optional delete icon
 * and an optional square size. Each thumbnail loads imgStr, or localImgPath when imgStr is empty,
 * through the shared image loader with a light grey placeholder. Tapping a thumbnail opens a
 * preview of every image in the list, starting at that position. Tapping delete hands the position
 * to the DelListener, which must change the list and refresh the adapter itself.
 */
package custom.wbr.com.libconsult.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libdb.BrzDbImgRelates;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.image.ImageOptions;

public class PictureThumbAdapter extends BaseAdapter {

    private DelListener delListener;
    private Context context;
    private List<BrzDbImgRelates> list;
    /**
     * Only the value 1 shows the delete icon; any other value hides it.
     */
    private int del = 0;
    private int selectedPosition = 0;
    /**
     * Side length in pixels for each thumbnail; 0 keeps the size from the item layout.
     */
    private int width = 0;

    public PictureThumbAdapter(int del, DelListener delListener, Context mContext, List<BrzDbImgRelates> mList, int width) {
        this.delListener = delListener;
        this.context = mContext;
        this.list = mList;
        this.del = del;
        this.width = width;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BrzDbImgRelates getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPos(int selectedPos) {
        selectedPosition = selectedPos;
        return selectedPos;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.picture_thumb_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);

            viewHolder.img_content = view.findViewById(R.id.img_content);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BrzDbImgRelates mImage = list.get(position);


        // A stored image name takes priority; an empty or null one falls back to the local file
        // path.
        String img = mImage.imgStr;
        if (TextUtils.isEmpty(img)) {
            img = mImage.localImgPath;
        }

        ImageOptions option = ImageOptions.Builder.anImageOptions().withConvertUrl(SpfUser::getRealUrl).withPlaceHolder(new ColorDrawable(Color.parseColor("#ededed"))).build();
        LoaderFactory.getInstance().getImage().displayImage(img, viewHolder.img_content, option);

        if (del == 1) {
            viewHolder.imgv_delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgv_delete.setVisibility(View.GONE);
        }
        // For width 200 each thumbnail becomes 200 by 200 pixels; the params are applied only when
        // width is non-zero.
        RelativeLayout.LayoutParams ll_right = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(width, width));
        if (width != 0) {
            viewHolder.img_content.setLayoutParams(ll_right);
        }
        viewHolder.img_content.setOnClickListener(v -> {
            // 预览图片
                ArrayList<String> lst = new ArrayList<>();
                // Uses the same imgStr-then-local-path rule as the thumbnail and converts each
                // entry through SpfUser.getRealUrl. The preview list therefore has the same order
                // as the adapter, so the tapped position selects the right picture. The cast needs
                // an Activity context.
                for (BrzDbImgRelates dbImageUrl : list) {
                    if (TextUtils.isEmpty(dbImageUrl.imgStr)) {
                        lst.add(SpfUser.getRealUrl(dbImageUrl.localImgPath));
                    } else {
                        lst.add(SpfUser.getRealUrl(dbImageUrl.imgStr));
                    }
                }
                LoaderFactory.getInstance().getPicture().startPreview((Activity) context, position, lst);
        });
        // Only reports the position; removing the item and refreshing the view is the listener's
        // job.
        viewHolder.imgv_delete.setOnClickListener(v -> {
            // 删除图片
            delListener.delImage(position);
        });
        return view;
    }

    /**
     * Implemented by the owner of the list to remove the image at the given position.
     */
    public interface DelListener {
        void delImage(int position);
    }

    static class ViewHolder {
        ImageView img_content;
        ImageView imgv_delete;

        public ViewHolder(View v) {
            img_content = v.findViewById(R.id.img_content);
            imgv_delete = v.findViewById(R.id.imgv_delete);
            imgv_delete.setVisibility(View.VISIBLE);
        }
    }
}
