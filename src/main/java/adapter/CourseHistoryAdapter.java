/*
 * Binds each CourseResult into a training history row with the record's date and time, the
 * training duration and, for one course id only, the measured and reference breath ratios. Rows
 * can load more pages through LoadMoreModule.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bean.CourseResult;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Locale;

import utils.CourseUtils;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.UserUtils;

public class CourseHistoryAdapter extends BaseQuickAdapter<CourseResult, BaseViewHolder>
        implements LoadMoreModule {
    public CourseHistoryAdapter() {
        super(R.layout.item_course_breathe_history);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseResult item) {
        TextView tvDateYmd = helper.getView(R.id.tv_date_ymd);
        TextView tvDateHms = helper.getView(R.id.tv_date_hms);
        TextView tvBreatheTime = helper.getView(R.id.tv_breathe_duration);
        TextView tvBreathePercent = helper.getView(R.id.tv_breathe_percent);
        TextView tvReferenceBreathePercent = helper.getView(R.id.tv_breathe_targetPercent);
        // Only records whose courseId equals "1001" show the two ratio rows. Other records hide
        // them, but their text is still set below.
        boolean sessionSwitch = TextUtils.equals("1001", item.courseId);
        tvBreathePercent.setVisibility(sessionSwitch ? View.VISIBLE : View.GONE);
        tvReferenceBreathePercent.setVisibility(sessionSwitch ? View.VISIBLE : View.GONE);
        // createTime is parsed with the yyyy-MM-dd HH:mm:ss pattern and then formatted twice, once
        // as the date and once as the time of day.
        tvDateYmd.setText(TimeUtils.stamp2Time(TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss"),
                "yyyy年MM月dd日"));
        tvDateHms.setText(TimeUtils.stamp2Time(TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss"),
                "HH:mm:ss"));
        tvBreatheTime.setText(String.format(Locale.getDefault(), "呼吸时长    %s",
                CourseUtils.millisToString(item.trainDuration)));
        // An empty result1, the value "0" and an unparsable value all show the invalid label. A
        // parsable value is passed to convertValueStr with 2 and shown as the left side of an x/1
        // ratio.
        if (!TextUtils.isEmpty(item.result1) && !TextUtils.equals(item.result1, "0")) {
            try {
                float tempValue = Float.parseFloat(item.result1);
                tvBreathePercent.setText(String.format(Locale.getDefault(), "呼吸比    %s/1",
                        UserUtils.convertValueStr(tempValue, 2)));
            } catch (NumberFormatException e) {
                tvBreathePercent.setText("呼吸比    无效");
            }
        } else {
            tvBreathePercent.setText("呼吸比    无效");
        }
        // An empty result2 falls back to the fixed reference ratio 4:1.
        tvReferenceBreathePercent.setText(String.format(Locale.getDefault(), "参考呼吸比    %s", TextUtils.isEmpty(item.result2) ? "4:1" : item.result2));
    }
}
