/*
 * Adapts a caller's list of BillModel rows to a list view showing the bill type, operation type,
 * creation time and amount. Row views are reused, and their TextViews are cached in a ViewHolder
 * kept as the view tag. The caller's list is read directly, so the caller must notify the adapter
 * after changing it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.BillModel;

import com.dranotra.dell.brz002.R;

import java.util.List;

/**
 * 收支明细：账单类型、操作类型、时间和金额
 */
public class WoInComeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; getCount and getView read it on each call.
     */
    private List<BillModel> list;

    public WoInComeAdapter(Context context, List<BillModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BillModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only when a row is first inflated; recycled rows take their views from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wo_income, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BillModel bill = list.get(position);
        // All four fields are set on every bind, so a recycled row never shows an older bill's
        // values.
        holder.tv_billType.setText(bill.billType);
        holder.tv_opeType.setText(bill.opeType);
        holder.tv_date.setText(bill.createTime);
        // The amount is concatenated with the yuan suffix, so a cost of 12.5 shows as 12.5元.
        holder.tv_cost.setText(bill.cost + "元");
        return convertView;
    }

    /**
     * Holds the four TextViews of one row so each bind skips the lookups.
     */
    static class ViewHolder {
        private final TextView tv_billType;
        private final TextView tv_opeType;
        private final TextView tv_date;
        private final TextView tv_cost;

        ViewHolder(View view) {
            tv_billType = view.findViewById(R.id.tv_billType);
            tv_opeType = view.findViewById(R.id.tv_opeType);
            tv_date = view.findViewById(R.id.tv_date);
            tv_cost = view.findViewById(R.id.tv_cost);
        }
    }
}
