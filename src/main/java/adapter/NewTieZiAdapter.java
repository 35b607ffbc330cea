/*
 * Lists the user's posts, with each row showing the title, update time, like and reply counts and
 * a grid of image thumbnails. Each bind builds a fresh NewWoTieZiImageAdapter over a copy of the
 * post's images, gives it the post id and attaches it to the row's GridView. Tapping a thumbnail
 * and tapping the row therefore both open NewTieZiInfoActivity for the same post. The Context must
 * be an Activity, since both click paths cast it.
 */
package adapter;

import ResponseBean.ResponseWoTieZiBean;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.NewTieZiInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class NewTieZiAdapter extends BaseAdapter {

    private final Context context;
    private final List<ResponseWoTieZiBean.DataBean.PostListBean> list;

    public NewTieZiAdapter(Context context, List<ResponseWoTieZiBean.DataBean.PostListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the constructor's list; notifyDataSetChanged is needed afterwards for the rows to
     * appear.
     */
    public void addLast(List<ResponseWoTieZiBean.DataBean.PostListBean> mListsTemp) {
        list.addAll(mListsTemp);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_content.setText(list.get(position).getPostTitle());
        holder.tv_date.setText(list.get(position).getUpdateTime());
        // The counts are concatenated with an empty string to make text, because setText with a
        // bare int would be read as a resource id.
        holder.tv_zan.setText(list.get(position).getLikeCount() + "");
        holder.tv_argument.setText(list.get(position).getRevCount() + "");

        // The post's images are copied into a list owned by the thumbnail adapter; getImgRelates
        // must not return null, or addAll throws.
        List<ResponseWoTieZiBean.DataBean.PostListBean.ImgRelatesBean> imagetemp = new ArrayList<>();
        imagetemp.addAll(list.get(position).getImgRelates());

        // A new thumbnail adapter is made on every bind, so a recycled row never keeps images or a
        // post id from an earlier post.
        NewWoTieZiImageAdapter pictureThumbAdapter = new NewWoTieZiImageAdapter(context, imagetemp);
        pictureThumbAdapter.setPostId((list.get(position).getPostId()));
        holder.gv_thumb.setAdapter(pictureThumbAdapter);
        pictureThumbAdapter.notifyDataSetChanged();

        // Long presses are consumed by returning true, so they do nothing on these rows.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, so the click opens the post this row was last
                // bound to.
                context.startActivity(NewTieZiInfoActivity.jumpIntent((Activity) context, list.get(position).getPostId()));
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView imgv_doctor;
        GridView gv_thumb;
        TextView tv_content;
        TextView tv_date;
        TextView tv_zan;
        TextView tv_argument;

        public ViewHolder(View view) {
            imgv_doctor = (ImageView) view.findViewById(R.id.imgv_doctor);
            gv_thumb = (GridView) view.findViewById(R.id.gv_thumb);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            tv_argument = (TextView) view.findViewById(R.id.tv_argument);
        }

    }
}
