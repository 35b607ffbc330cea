/*
 * Shows a caller-owned list of BrzDbMedRecord rows as read-only lines with a time and a source
 * label. It shares its row layout with NewMedcinRecordAdapter but always hides that layout's
 * delete button.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libdb.BrzDbMedRecord;

import java.util.List;

/**
 * 某药品某一天的设备用药记录（长按删除由页面处理）
 */
public class DeviceRecordAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<BrzDbMedRecord> lst_record;

    public DeviceRecordAdapter(Context context, List<BrzDbMedRecord> lst_record) {
        this.mInflater = LayoutInflater.from(context);
        this.lst_record = lst_record;
    }

    @Override
    public int getCount() {
        return lst_record.size();
    }

    @Override
    public Object getItem(int position) {
        return lst_record.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_medcin_record, parent, false);
        }
        BrzDbMedRecord record = lst_record.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(record.createTime);
        ((TextView) convertView.findViewById(R.id.tv_source)).setText(record.sourceType == 1 ? "手动录入" : "设备记录");
        // Hidden on every bind because the shared row layout contains this button; no click
        // listener is set on it here.
        convertView.findViewById(R.id.btn_del).setVisibility(View.GONE);
        return convertView;
    }
}
