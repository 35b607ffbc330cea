/*
 * Feeds a ListView with consultation rows built from a list of ConsultBean. getView recycles rows
 * through a ViewHolder kept in the view tag. It loads the avatar through the shared image loader
 * with a default drawable and URL conversion, maps the status code to a label, and shows a marker
 * when count is at least one. Tapping the status text of a row whose conStatus is 20 opens
 * ChatPingJiaActivity for that consultation and doctor, which needs the context to be an Activity.
 */
package custom.wbr.com.libconsult.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import custom.wbr.com.libcommonview.widget.CircleImageView;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.ChatPingJiaActivity;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.ConsultBean;

public class MsgAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list itself, not a copy; addLast grows it in place, so the caller sees the
     * added items too.
     */
    private final List<ConsultBean> list;

    public MsgAdapter(Context context, List<ConsultBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends without notifying the ListView, so the caller must call notifyDataSetChanged for the
     * new rows to appear.
     */
    public void addLast(List<ConsultBean> list) {
        this.list.addAll(list);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ConsultBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items shift.
        return position;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;

        // Inflate and look up child views only for a fresh row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_list, null);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ConsultBean consultBean = list.get(position);

        LoaderFactory.getInstance().getImage().displayImage(consultBean.imgStr, viewHolder.circleImageView, R.drawable.doctor,SpfUser::getRealUrl );
        viewHolder.tv_name.setText(consultBean.realname);
        viewHolder.tv_pos.setText(consultBean.proTitle);
        switch (consultBean.conStatus) {
            case 10:
                viewHolder.tv_status.setText("咨询中");
                break;
            case 20:
                viewHolder.tv_status.setText("待评价");
                break;
            case 30:
                viewHolder.tv_status.setText("已评价");
                break;
        }
        viewHolder.tv_content.setText(consultBean.sickMsg);
        viewHolder.tv_date.setText(consultBean.createTime);
        // A count of 1 or more shows img_msg and 0 or less hides it; both branches set visibility
        // because rows are reused.
        if (consultBean.count >= 1) {
            viewHolder.img_msg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_msg.setVisibility(View.GONE);

        }

        // The listener is replaced on every bind so it captures this row's bean; for any other
        // status code the tap does nothing.
        viewHolder.tv_status.setOnClickListener(v -> {
                if (consultBean.conStatus == 20) {
                    context.startActivity(ChatPingJiaActivity.jumpIntent((Activity) context, consultBean.conId, consultBean.docId));
                }
        });

        return view;
    }
    static class ViewHolder {
        TextView tv_name;
        TextView tv_pos;
        TextView tv_status, tv_content, tv_date;
        CircleImageView circleImageView;
        ImageView img_msg;
        ViewHolder(View v) {

            circleImageView = v.findViewById(R.id.circleImageView);
            img_msg = v.findViewById(R.id.img_msg);
            tv_name = v.findViewById(R.id.tv_name);
            tv_pos = v.findViewById(R.id.tv_pos);
            tv_status = v.findViewById(R.id.tv_status);
            tv_content = v.findViewById(R.id.tv_content);
            tv_date = v.findViewById(R.id.tv_date);
        }
    }
}
