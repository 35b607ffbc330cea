/*
 * Shows a list of strings as a single-choice grid, with one row per option. The chosen index is
 * stored in selectedPosition and turned into each row's selected state at bind time. The caller
 * picks a row with setSelectedPos and then refreshes the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import java.util.List;

/**
 * 医生筛选窗口的选项格子（职称、医院等级），单选；selectedPosition -1 表示没有选中
 */
public class DcotorSaiXuanAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * Only one index is stored, so choosing a new row implicitly deselects the old one. The value
     * -1 matches no row.
     */
    private int selectedPosition = -1;

    public DcotorSaiXuanAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 只记下位置，由调用者 notifyDataSetChanged 刷新
     */
    public void setSelectedPos(int selectedPos) {
        // No range check is made: -1 or any index past the end simply leaves every row unselected.
        selectedPosition = selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor_saixuan, parent, false);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position));
        // 选中项高亮
        holder.tv_name.setSelected(selectedPosition == position);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
