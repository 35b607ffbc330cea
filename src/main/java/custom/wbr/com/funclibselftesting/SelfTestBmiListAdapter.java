/*
 * Binds each stored BMI record to one row of a list, turning its timestamps and measurements into
 * display text. The adapter is built with the row layout only, and the list library calls convert
 * once per visible record. Of the views looked up per row, only the date, time, height, weight,
 * BMI value and BMI level texts are written here.
 */
package custom.wbr.com.funclibselftesting;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbBmi;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.UserUtils;

public class SelfTestBmiListAdapter extends BaseQuickAdapter<BrzDbBmi, BaseViewHolder> {

    public SelfTestBmiListAdapter() {
        super(R.layout.item_selftest_bmi_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbBmi item) {
        TextView tvDate = helper.getView(R.id.tv_date);
        TextView tvTime = helper.getView(R.id.tv_time);

        TextView tvHeight = helper.getView(R.id.tv_height);
        TextView tvHeightValue = helper.getView(R.id.tv_height_value);
        TextView tvHeightUnit = helper.getView(R.id.tv_height_unit);

        TextView tvWeight = helper.getView(R.id.tv_weight);
        TextView tvWeightValue = helper.getView(R.id.tv_weight_value);
        TextView tvWeightUnit = helper.getView(R.id.tv_weight_unit);

        View divider = helper.getView(R.id.divider);

        TextView tvBmi = helper.getView(R.id.tv_bmi);
        TextView tvBmiValue = helper.getView(R.id.tv_bmi_value);
        TextView tvBmiLevel = helper.getView(R.id.tv_bmi_level);

        TextView tvBmiInter = helper.getView(R.id.tv_bmi_inter);
        TextView tvBmiInterValue = helper.getView(R.id.tv_bmi_inter_value);
        TextView tvBmiInterLevel = helper.getView(R.id.tv_bmi_inter_level);

        // recordDay is used directly as a timestamp, whereas recordTime below is a formatted
        // string.
        tvDate.setText(TimeUtils.stamp2Time(item.recordDay, "yyyy年MM月dd日"));
        // recordTime is a "yyyy-MM-dd HH:mm:ss" string, so it is parsed to a timestamp and
        // formatted again to keep only its clock part, e.g. a value ending in 08:30:15 shows as
        // 08:30:15.
        tvTime.setText(TimeUtils.stamp2Time(TimeUtils.time2Stamp(item.recordTime, "yyyy-MM-dd HH:mm:ss"), "HH:mm:ss"));

        // Height, weight and BMI all go through the same formatter with the same argument 1, so
        // the three values show alike.
        tvHeightValue.setText(UserUtils.convertValueStr(item.height, 1));
        tvWeightValue.setText(UserUtils.convertValueStr(item.weight, 1));
        tvBmiValue.setText(UserUtils.convertValueStr(item.bmi, 1));
        // The level text comes from the BMI value alone, not from height or weight.
        tvBmiLevel.setText(UserUtils.bmiLevel(item.bmi));
    }
}
