package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libdb.DBMRC;

import java.util.List;

/**
 * mMRC 呼吸困难评估历史: 测试时间, 分级; 0~1 级为症状少, 2 级以上为症状多.
 */
public class ZiCeHistoryMrcAdapter extends BaseAdapter {

    private final Context context;
    private final List<DBMRC> list;

    public ZiCeHistoryMrcAdapter(Context context, List<DBMRC> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DBMRC getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selftest_public_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DBMRC item = list.get(position);
        holder.tvTime.setText(item.getCreateTime());
        holder.tvResult.setText("mMRC " + item.getMmrc() + "级");
        holder.tvDesc.setText(item.getMmrc() >= 2 ? "症状多" : "症状少");
        return convertView;
    }

    private static class ViewHolder {
        final TextView tvResult;
        final TextView tvTime;
        final TextView tvDesc;

        ViewHolder(View view) {
            tvResult = view.findViewById(R.id.tv_history_result);
            tvTime = view.findViewById(R.id.tv_history_time);
            tvDesc = view.findViewById(R.id.tv_history_desc);
        }
    }
}
