/*
 * Lists doctors with their blood oxygen and heart rate warning thresholds, one row per
 * WarnDoctorRules, with a check mark on the row at pos. Each row's rules are scanned in order. The
 * operator and item name decide which of four value boxes gets each number, and the last rule
 * scanned sets the date. setPos moves the check mark and addLast appends doctors; both show only
 * after the list is redrawn.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.WarnDoctorRules;
import bean.WarningRules;

import custom.wbr.com.funclibselftesting.R;

import java.util.List;

public class WarnDoctorBloodAdapter extends BaseAdapter {

    private Context context;
    private List<WarnDoctorRules> list;
    /**
     * Checked row. It starts at 0, so the first row is checked until setPos is called; -1 checks
     * none.
     */
    private int pos = 0;

    public WarnDoctorBloodAdapter(Context context, List<WarnDoctorRules> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Adds to the same list given to the constructor and does not notify the ListView, so the new
     * rows appear after the next notifyDataSetChanged.
     */
    public void addLast(List<WarnDoctorRules> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WarnDoctorRules getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pop_warn_doctor_item_blood, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        WarnDoctorRules warnDoctorRules = list.get(i);
        holder.tv_doctorName.setText(warnDoctorRules.doctor.docName);
        for (WarningRules warningRules : warnDoctorRules.warnDoctorRules) {
            // A "<" rule fills the lower box: blood oxygen saturation goes to tv_warnValue and any
            // other item to tv_heartLow. Any other operator fills tv_normalValue or tv_heartUp.
            // For example, a blood oxygen "<" rule with 90 puts 90 in tv_warnValue.
            if (TextUtils.equals(warningRules.operator, "<")) {
                if (TextUtils.equals(warningRules.itemName, "血氧饱和度")) {
                    holder.tv_warnValue.setText(String.valueOf(warningRules.valueNum));
                } else {
                    holder.tv_heartLow.setText(String.valueOf(warningRules.valueNum));
                }

                if (TextUtils.equals(warningRules.itemName, "血氧饱和度")) {
                    holder.tv_normalValue.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                } else {
                    holder.tv_warnValue.setTextColor(context.getResources().getColor(R.color.color_ff1a00));
                }
            } else {
                if (TextUtils.equals(warningRules.itemName, "血氧饱和度")) {
                    holder.tv_normalValue.setText(String.valueOf(warningRules.valueNum));
                } else {
                    holder.tv_heartUp.setText(String.valueOf(warningRules.valueNum));
                }
            }
            // Each rule overwrites the date, so the row shows the createTime of the last rule in
            // the list.
            holder.tv_date.setText(warningRules.createTime);
            // Both heart rate boxes are turned red once per rule, whatever item the rule is for.
            holder.tv_heartUp.setTextColor(context.getResources().getColor(R.color.color_ff1a00));
            holder.tv_heartLow.setTextColor(context.getResources().getColor(R.color.color_ff1a00));
        }

        // Every row is set to checked or unchecked, so a recycled view does not keep another row's
        // mark.
        if (pos != -1 && pos == i) {
            holder.imgv_check.setImageDrawable(context.getResources().getDrawable(R.drawable.ui_check));
        } else {
            holder.imgv_check.setImageDrawable(context.getResources().getDrawable(R.drawable.ui_uncheck));
        }
        return view;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    static class ViewHolder {
        public ImageView imgv_check;
        public TextView tv_doctorName, tv_date, tv_normalValue, tv_warnValue, tv_heartUp, tv_heartLow;

        public ViewHolder(View itemView) {
            imgv_check = itemView.findViewById(R.id.imgv_check);
            tv_doctorName = itemView.findViewById(R.id.tv_doctorName);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_normalValue = itemView.findViewById(R.id.tv_normalValue);
            tv_warnValue = itemView.findViewById(R.id.tv_warnValue);
            tv_heartUp = itemView.findViewById(R.id.tv_heartUp);
            tv_heartLow = itemView.findViewById(R.id.tv_heartLow);
        }
    }
}
