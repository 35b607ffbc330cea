/*
 * Base adapter for self-test history lists, generic over the record type. getView reuses rows
 * through a ViewHolder tag and fills the time, result and description from three abstract methods
 * a subclass implements for its record type. The row layout and view ids come from the
 * self-testing library's resources.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.R;

import java.util.List;

/**
 * 自测历史的一行: 测试时间, 结果和说明; 子类给出每种自测的这三项.
 */
public abstract class ZiCeHistoryAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list itself; getItem returns its elements typed as T.
     */
    private final List<T> list;

    protected ZiCeHistoryAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * time, result and desc are each called once per bind with the item at that position; what
     * they return is shown as text.
     */
    protected abstract String time(T item);

    protected abstract String result(T item);

    protected abstract String desc(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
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
            // Inflated only for a new row; recycled rows reuse the holder stored as the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selftest_public_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three texts are set on every bind, so a recycled row shows only the current record.
        T item = list.get(position);
        holder.tvTime.setText(time(item));
        holder.tvResult.setText(result(item));
        holder.tvDesc.setText(desc(item));
        return convertView;
    }

    /**
     * Caches the three TextViews of one row so each bind skips the findViewById lookups.
     */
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
