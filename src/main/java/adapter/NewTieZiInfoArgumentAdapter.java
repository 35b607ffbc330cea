/*
 * Lists the replies to a post. Each row loads the replier's avatar, shows the name, the content
 * and a trimmed update time, and offers a report icon. Avatar strings go through
 * SpfUser::getRealUrl before loading, and a default doctor drawable serves as the placeholder. The
 * report icon opens JuBaoActivity without any reply-specific data, and the Context must be an
 * Activity for that cast.
 */
package adapter;

import ResponseBean.ResponseTieZiRevPostBean;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.JuBaoActivity;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class NewTieZiInfoArgumentAdapter extends BaseAdapter {


    private final Context context;
    private final List<ResponseTieZiRevPostBean.DataBean.RevPostListBean> list;

    public NewTieZiInfoArgumentAdapter(Context context, List<ResponseTieZiRevPostBean.DataBean.RevPostListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the constructor's list; the caller must notify the adapter for the ListView to
     * show the new rows.
     */
    public void addLast(List<ResponseTieZiRevPostBean.DataBean.RevPostListBean> data) {
        list.addAll(data);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiezi_info_last, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseTieZiRevPostBean.DataBean.RevPostListBean dataBean = list.get(position);

        // The method reference turns the stored image string into a URL for the loader, and the
        // drawable is shown when there is no image.
        LoaderFactory.getInstance().getImage().displayImage(dataBean.getImgStr(), holder.imgv_doctor, wbr.com.libbase.R.drawable.doctor, SpfUser::getRealUrl);
        holder.tv_doctorname.setText(dataBean.getUsername());
        // The position line is hidden on every reply row.
        holder.tv_position.setVisibility(View.GONE);
        holder.tv_content.setText(dataBean.getPostContent());
        // A time of at least 16 characters is cut to characters 5 through 15. For a value shaped
        // yyyy-MM-dd HH:mm:ss this keeps MM-dd HH:mm, dropping the year and seconds. Shorter
        // strings are shown whole, and a null time would throw here.
        if (dataBean.getUpdateTime().length() >= 16) {
            holder.tv_date.setText(dataBean.getUpdateTime().substring(5, 16));
        } else {
            holder.tv_date.setText(dataBean.getUpdateTime());
        }

        holder.imgv_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(JuBaoActivity.jumpIntent((Activity) context));
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private final ImageView imgv_doctor;
        private final TextView tv_doctorname;
        private final TextView tv_position;
        private final ImageView imgv_jubao;
        private final TextView tv_content;
        private final TextView tv_date;

        public ViewHolder(View view) {
            imgv_doctor = (ImageView) view.findViewById(R.id.imgv_doctor);
            tv_doctorname = (TextView) view.findViewById(R.id.tv_doctorname);
            tv_position = (TextView) view.findViewById(R.id.tv_position);
            imgv_jubao = (ImageView) view.findViewById(R.id.imgv_jubao);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
