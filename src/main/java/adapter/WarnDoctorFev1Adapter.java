/*
 * Lists doctors with their lung function warning thresholds, one row per WarnDoctorRules, and
 * marks the row at pos as checked. For each of a doctor's rules, a "<" rule fills the red warning
 * value and any other operator fills the blue normal value. The last rule scanned sets the date.
 * setPos and addLast only change state, and the list shows the change after its next redraw.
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

public class WarnDoctorFev1Adapter extends BaseAdapter {

    private Context context;
    private List<WarnDoctorRules> list;
    /**
     * 0 checks the first row until setPos is called; -1 checks none.
     */
    private int pos = 0;

    public WarnDoctorFev1Adapter(Context context, List<WarnDoctorRules> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the list given to the constructor without notifying the ListView.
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
            view = LayoutInflater.from(context).inflate(R.layout.pop_warn_doctor_item_fev1, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        WarnDoctorRules warnDoctorRules = list.get(i);
        holder.tv_doctorName.setText(warnDoctorRules.doctor.docName);
        for (WarningRules warningRules : warnDoctorRules.warnDoctorRules) {
            // With one "<" rule and one rule of another operator, both boxes are filled; a later
            // rule with the same operator overwrites the earlier value.
            if (TextUtils.equals(warningRules.operator, "<")) {
                holder.tv_warnValue.setTextColor(context.getResources().getColor(R.color.color_ff1a00));
                holder.tv_warnValue.setText(warningRules.valueNum);
            } else {
                holder.tv_normalValue.setTextColor(context.getResources().getColor(R.color.color_5b8cff));
                holder.tv_normalValue.setText(warningRules.valueNum);
            }
            holder.tv_date.setText(warningRules.createTime);
        }

        // Each row is set to checked or unchecked, so a recycled view loses any earlier mark.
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
        public TextView tv_doctorName, tv_date, tv_normalValue, tv_warnValue;

        public ViewHolder(View itemView) {
            imgv_check = itemView.findViewById(R.id.imgv_check);
            tv_doctorName = itemView.findViewById(R.id.tv_doctorName);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_normalValue = itemView.findViewById(R.id.tv_normalValue);
            tv_warnValue = itemView.findViewById(R.id.tv_warnValue);
        }
    }

}
