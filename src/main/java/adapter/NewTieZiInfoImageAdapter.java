/*
 * Supplies image thumbnails for a post's detail page, with one ImageView per image string, loaded
 * through the shared image loader and stretched to fill its cell. Unlike the list thumbnail
 * adapter, the cells have no click handler and the strings reach the loader without a URL mapper.
 */
package adapter;

import ResponseBean.ResponseTieZiInfoBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranotra.dell.brz002.R;

import java.util.List;

import wbr.com.libbase.LoaderFactory;

public class NewTieZiInfoImageAdapter extends BaseAdapter {

    private Context context;
    private List<ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean> list;
    private int selectedPosition = 0;

    public NewTieZiInfoImageAdapter(Context context, List<ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPos(int position) {
        this.selectedPosition = position;
        return this.selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is tagged before its ImageView is looked up; this works because the tag holds
        // the same object that is filled in on the next lines.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_thumb_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseTieZiInfoBean.DataBean.ParentPostBean.ImgRelatesBean imgRelatesBean = list.get(position);

        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        holder.img_content.setScaleType(ImageView.ScaleType.FIT_XY);
        LoaderFactory.getInstance().getImage().displayImage(imgRelatesBean.getImgStr(), holder.img_content);

        return convertView;
    }

    static class ViewHolder {
        ImageView img_content;
    }
}
