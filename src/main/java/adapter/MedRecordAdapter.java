/*
 * Binds MedHisCurrent entries into ui_item_use_medcin_add rows. It copies the medicine name and
 * the current day's planned, counted, device and actual counts into text views, and toggles an
 * urgent tag and a sync area from the entry. dbMedcin and currentDay are read without null checks,
 * so every item needs both.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.MedHisCurrent;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class MedRecordAdapter extends BaseQuickAdapter<MedHisCurrent, BaseViewHolder> {

    public MedRecordAdapter() {
        super(R.layout.ui_item_use_medcin_add);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MedHisCurrent medHisUse) {
        TextView medName = baseViewHolder.getView(R.id.tv_medName);
        LinearLayout linear_use2 = baseViewHolder.getView(R.id.linear_sync);
        TextView tv_urgentType = baseViewHolder.getView(R.id.tv_urgent);
        TextView medPlanCount = baseViewHolder.getView(R.id.tv_planCount);
        TextView MedCount = baseViewHolder.getView(R.id.tv_medCount);//实际用药
        ImageView imgv_mul = baseViewHolder.getView(R.id.imgv_mul);
        TextView tv_count = baseViewHolder.getView(R.id.tv_count);
        ImageView imgv_add = baseViewHolder.getView(R.id.imgv_add);
        TextView devCount = baseViewHolder.getView(R.id.tv_deviceCount);

        medName.setText(medHisUse.dbMedcin.getMedName());
        tv_urgentType.setVisibility(medHisUse.urgentType ? View.VISIBLE : View.GONE);
        // Counts go through String.valueOf because setText with a bare int would be taken as a
        // string resource id.
        medPlanCount.setText(String.valueOf(medHisUse.currentDay.planCount));
        tv_count.setText(String.valueOf(medHisUse.currentDay.count));
        // The sync area shows only for a positive devId; zero or negative hides it.
        linear_use2.setVisibility(medHisUse.devId <= 0 ? View.GONE : View.VISIBLE);
        devCount.setText(String.valueOf(medHisUse.currentDay.devCount));
        MedCount.setText(String.valueOf(medHisUse.currentDay.realCount));

    }
}
