/*
 * Binds a list of comment entries to ListView rows. The layout item_argument_item is inflated only
 * when no row is offered for reuse, and its views are cached in a ViewHolder stored as the row's
 * tag. Each row shows an avatar, the name, the content, the update time and a star image picked
 * from the entry's synScore. The adapter shares the list passed to its constructor, so appending
 * through addLast changes that same list.
 */
package adapter;

import ResponseBean.ResponseArgumentBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class ArgumentAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied. addLast needs a list type that supports addAll.
     */
    private final List<ResponseArgumentBean.DataBean.CommentListBean> list;
    private final Context context;
    public ArgumentAdapter(Context context, List<ResponseArgumentBean.DataBean.CommentListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the shared list but does not call notifyDataSetChanged. The caller must do that
     * before the ListView shows the new rows.
     */
    public void addLast(List<ResponseArgumentBean.DataBean.CommentListBean> commentList) {
        this.list.addAll(commentList);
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
        // Uses the row position as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag. Reused rows get their holder back from the tag instead of
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_argument_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResponseArgumentBean.DataBean.CommentListBean bean = list.get(position);
        // Loads the avatar through the shared image loader, passing SpfUser::getRealUrl alongside
        // the image string and ui_person as the fallback drawable.
        LoaderFactory.getInstance().getImage().displayImage(bean.getImgStr(), holder.imgv_touxiang, wbr.com.libbase.R.drawable.ui_person, SpfUser::getRealUrl);
        holder.tv_userName.setText(bean.getRealname());
        holder.tv_content.setText(bean.getPostContent());
        holder.tv_date.setText(bean.getUpdateTime());
        // Only scores 1 to 5 set a star drawable. For example, a score of 3 selects star_3, and
        // any other score leaves the ImageView as it was.
        if (bean.getSynScore()==1) {
            holder.imgv_xingxing.setImageDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.star_1));
        }
        if (bean.getSynScore()==2) {
            holder.imgv_xingxing.setImageDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.star_2));
        }
        if (bean.getSynScore()==3) {
            holder.imgv_xingxing.setImageDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.star_3));
        }
        if (bean.getSynScore()==4) {
            holder.imgv_xingxing.setImageDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.star_4));
        }
        if (bean.getSynScore()==5) {
            holder.imgv_xingxing.setImageDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.star_5));
        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the five views once per
     * inflated row.
     */
    static class ViewHolder {

        ImageView imgv_touxiang;
        ImageView imgv_xingxing;
        TextView tv_userName;
        TextView tv_content;
        TextView tv_date;

        public ViewHolder(View view) {
            imgv_touxiang = view.findViewById(R.id.imgv_doctor_argument);
            tv_userName = view.findViewById(R.id.tv_userName_argument);
            tv_content = view.findViewById(R.id.tv_content_argument);
            tv_date = view.findViewById(R.id.tv_date_argument);
            imgv_xingxing = view.findViewById(R.id.imgv_xingxing_argument);
        }
    }

}
