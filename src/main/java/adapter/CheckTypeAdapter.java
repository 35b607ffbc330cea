/*
 * Adapts a caller-owned list of CheckType to a list view, one row per check type name. It reuses
 * recycled rows by keeping the row's TextView as the view tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.CheckType;

import com.dranotra.dell.brz002.R;

import java.util.List;

/**
 * 检查单类型列表, 每行一个类型名称
 */
public class CheckTypeAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Holds the caller's list itself, not a copy, so getCount and getView always see its current
     * contents.
     */
    private final List<CheckType> list;

    /**
     * list 由调用方持有并就地修改, 修改后调用 notifyDataSetChanged
     */
    public CheckTypeAdapter(Context context, List<CheckType> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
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
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_check_type, parent, false);
            tv_name = convertView.findViewById(R.id.tv_name);
            // The TextView itself is the tag, so every view passed back as convertView must come
            // from this adapter's layout.
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // Every bind sets the text, so a recycled row never shows an older name.
        tv_name.setText(list.get(position).getCheckName());
        return convertView;
    }
}
