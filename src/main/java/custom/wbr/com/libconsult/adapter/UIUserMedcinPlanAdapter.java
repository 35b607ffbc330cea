/*
 * Adapter that turns BrzDbMedicinePlan records into rows holding the medicine name and daily
 * count. Rows are inflated once and recycled, and each bind rewrites both text views so a reused
 * row shows the current plan.
 */
package custom.wbr.com.libconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libdb.BrzDbMedicinePlan;

import java.util.List;

/**
 * 咨询表单里的目前用药：药名和用法（次数）
 */
public class UIUserMedcinPlanAdapter extends BaseAdapter {
    private Context context;
    private List<BrzDbMedicinePlan> list;

    public UIUserMedcinPlanAdapter(Context context, List<BrzDbMedicinePlan> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // list must not be null and is read live, so the row count follows it.
        return list.size();
    }

    @Override
    public BrzDbMedicinePlan getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; it is not a plan id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consult_medcin, parent, false);
        }
        // Public fields are read directly; e.g. dayCount 3 shows as "3次".
        BrzDbMedicinePlan plan = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_medName)).setText(plan.medName);
        ((TextView) convertView.findViewById(R.id.tv_dos)).setText(plan.dayCount + "次");
        return convertView;
    }
}
