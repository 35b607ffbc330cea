/*
 * Supplies thumbnails for one post inside a row of the post list. Each image string is loaded
 * through SpfUser::getRealUrl, and tapping any thumbnail opens that post's detail activity. The
 * owning row adapter calls setPostId after construction; until then postId is 0, and a tap would
 * open the activity with 0. The Context must be an Activity for the cast in the click handler.
 */
package adapter;

import ResponseBean.ResponseWoTieZiBean;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.NewTieZiInfoActivity;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class NewWoTieZiImageAdapter extends BaseAdapter {

    private Context context;
    private List<ResponseWoTieZiBean.DataBean.PostListBean.ImgRelatesBean> list;
    private int selectedPosition = 0;
    /**
     * Shared by every cell of this grid, so all thumbnails of one post lead to the same post.
     */
    private long postId = 0;

    public NewWoTieZiImageAdapter(Context context, List<ResponseWoTieZiBean.DataBean.PostListBean.ImgRelatesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ResponseWoTieZiBean.DataBean.PostListBean.ImgRelatesBean getItem(int position) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_thumb_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseWoTieZiBean.DataBean.PostListBean.ImgRelatesBean imgRelatesBean = list.get(position);

        holder.img_content.setScaleType(ImageView.ScaleType.FIT_XY);
        // The URL mapper is applied before loading, and FIT_XY above stretches the result to the
        // cell without keeping its aspect ratio.
        LoaderFactory.getInstance().getImage().displayImage(imgRelatesBean.getImgStr(),holder.img_content, SpfUser::getRealUrl);

        // The listener reads the postId field at click time rather than at bind time, so a later
        // setPostId changes where existing cells lead.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(NewTieZiInfoActivity.jumpIntent((Activity) context, postId));
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView img_content;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }
}
