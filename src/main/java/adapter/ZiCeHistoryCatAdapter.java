package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libdb.DBCAT;

import java.util.List;

/**
 * CAT 自测历史: 测试时间, 总分和影响程度.
 */
public class ZiCeHistoryCatAdapter extends BaseAdapter {

    private final Context context;
    private final List<DBCAT> list;

    public ZiCeHistoryCatAdapter(Context context, List<DBCAT> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DBCAT getItem(int position) {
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

        DBCAT item = list.get(position);
        holder.tvTime.setText(item.getCreateTime());
        holder.tvResult.setText(item.getCatScore() + "分");
        holder.tvDesc.setText(level(item.getCatScore()));
        return convertView;
    }

    /**
     * 与结果页的分段一致: 0~10 轻微, 11~20 中等, 21~30 严重, 31~40 非常严重
     */
    private static String level(int score) {
        if (score <= 10) {
            return "轻微影响";
        } else if (score <= 20) {
            return "中等影响";
        } else if (score <= 30) {
            return "严重影响";
        }
        return "非常严重影响";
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
