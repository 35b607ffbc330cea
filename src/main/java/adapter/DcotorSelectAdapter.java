/*
 * Backs a single-choice list of strings in which each row is a radio button. A button is checked
 * only when its position equals the stored selection. setSelectedPos changes that selection but
 * does not refresh the list, so the caller must call notifyDataSetChanged to show the change.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dranotra.dell.brz002.R;

import java.util.List;

public class DcotorSelectAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * The value -1 matches no position, so no row is checked at first.
     */
    private int selectedPosition = -1;// 设置选中的position

    public DcotorSelectAdapter(Context context, List<String> list) {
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
        // The position is used as the item id.
        return position;
    }


    public void setSelectedPos(int seletedPos) {
        selectedPosition = seletedPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // A recycled row takes its ViewHolder back from the tag. The checked state is set on
            // every call, so a recycled row never keeps an old check.
            if (convertView == null) {
                // The row is inflated with no parent, so layout params on the root of item_select
                // are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.rbtn_name = (RadioButton) convertView.findViewById(R.id.rbtn_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.rbtn_name.setText(list.get(position));
            if (selectedPosition == position) {
                holder.rbtn_name.setChecked(true);
            } else {
                holder.rbtn_name.setChecked(false);
            }
        } catch (Exception e) {
            // Any exception is printed, and the current convertView is returned, which may still
            // be null.
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        RadioButton rbtn_name;
    }
}
