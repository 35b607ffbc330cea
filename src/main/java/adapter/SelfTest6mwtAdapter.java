/*
 * Binds each BrzDb6mwt record to one row of item_selftest_6mwt_list. The row shows the record's
 * date and clock time, the blood oxygen and pulse before and after the test, and the distance. A
 * reading stored as 0 is shown as "--" instead of the number.
 */
package adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libdb.BrzDb6mwt;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.UserUtils;

public class SelfTest6mwtAdapter extends BaseQuickAdapter<BrzDb6mwt, BaseViewHolder> {

    /**
     * Every row uses the same fixed layout, so this adapter has a single item type.
     */
    public SelfTest6mwtAdapter() {
        super(R.layout.item_selftest_6mwt_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDb6mwt item) {
        TextView tv_date = helper.getView(R.id.tv_date);
        TextView tv_time = helper.getView(R.id.tv_time);

        TextView tv_blood_oxygen_min = helper.getView(R.id.tv_blood_oxygen_min);
        // 脉率
        TextView tv_heart_min = helper.getView(R.id.tv_heart_min);

        TextView tv_blood_oxygen_max = helper.getView(R.id.tv_blood_oxygen_max);

        // 测试距离
        TextView tv_distance = helper.getView(R.id.tv_distance);

        // 脉率
        TextView tv_heart_max = helper.getView(R.id.tv_heart_max);


        tv_date.setText(TimeUtils.stamp2Time(item.recordDay, "yyyy-MM-dd"));
        // recordTime is a "yyyy-MM-dd HH:mm:ss" string. It is parsed to a stamp and formatted
        // again so that only the clock part shows, e.g. a value ending "08:30:15" displays as
        // "08:30:15".
        tv_time.setText(TimeUtils.stamp2Time(
                TimeUtils.time2Stamp(item.recordTime, "yyyy-MM-dd HH:mm:ss"),
                "HH:mm:ss"));
        tv_blood_oxygen_min.setText(String.format("测前 %d", item.bloodOxygen0));
        tv_blood_oxygen_max.setText(String.format("测后 %d", item.bloodOxygen1));
        tv_heart_min.setText(String.format("测前 %d", item.heart0));
        tv_heart_max.setText(String.format("测后 %d", item.heart1));
        tv_distance.setText(UserUtils.convertValueStr(item.distance, 1));

        // 值为 0 时显示 --
        if (item.heart0 == 0) {
            // These checks must run after the setText calls above, because they overwrite the
            // formatted number with the placeholder.
            tv_heart_min.setText("测前 --");
        }
        if (item.heart1 == 0) {
            tv_heart_max.setText("测后 --");
        }
        if (item.bloodOxygen0 == 0) {
            tv_blood_oxygen_min.setText("测前 --");
        }
        if (item.bloodOxygen1 == 0) {
            tv_blood_oxygen_max.setText("测后 --");
        }
    }


}
