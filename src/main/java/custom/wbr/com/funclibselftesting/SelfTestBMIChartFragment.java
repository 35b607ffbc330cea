/*
 * Shows the user's BMI history as a bar chart with a detail panel for one record. reloadData reads
 * every BMI record in ascending order and fills the detail panel with the newest one. It then
 * rebuilds the chart, which shows seven bars at a time. Tapping a bar loads that record by id and
 * shows it in the panel. Delete events from the event bus trigger a full reload.
 */
package custom.wbr.com.funclibselftesting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDbBmi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.UserUtils;

public class SelfTestBMIChartFragment extends BaseFragment {


    private TextView mTvDate;
    private TextView mTvTime;
    private TextView mTvBmiTitle;
    private TextView mTvBmiValue;
    private UnitTextView mUtvHeight;
    private UnitTextView mUtvWeight;
    private TextView mTvTypeBmi;
    private BarChart mBarChart;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selftest_bmi_chart;
    }


    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // while the fragment exists.
        EventManager.register(this);
        mTvDate = findViewById(R.id.tv_date);
        mTvTime = findViewById(R.id.tv_time);
        mTvBmiTitle = findViewById(R.id.tv_bmi_title);
        mTvBmiValue = findViewById(R.id.tv_bmi_value);
        mUtvHeight = findViewById(R.id.utv_height);
        mUtvWeight = findViewById(R.id.utv_weight);
        mTvTypeBmi = findViewById(R.id.tv_type_bmi);
        mBarChart = findViewById(R.id.barchart);
    }

    @Override
    public void doBusiness() {
        // Shown when the chart has no bars, meaning no BMI records exist.
        mBarChart.setNoDataText("暂无历史数据");
        mBarChart.setNoDataTextColor(Color.parseColor("#666666"));
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each bar carries its BarDataBean as entry data, and that bean's id is the record
                // id used for the lookup.
                BarDataBean barDataBean = (BarDataBean) e.getData();
                if (barDataBean != null) {
                    long corId = barDataBean.getId();
                    BrzDbBmi bmi = BrzDbBmi.loadById(mActivity, corId);
                    // A null result from loadById falls into the placeholder branch of refresh.
                    refresh(bmi);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        reloadData();
    }

    /**
     * Fills the detail panel from one record, or with dash placeholders and a hidden category
     * badge when bmi is null.
     */
    private void refresh(BrzDbBmi bmi) {
        if (bmi == null) {
            mTvDate.setText("----年--月--日");
            mTvTime.setText("--:--:--");
            mTvBmiValue.setText("--");
            mUtvHeight.setTvText("--");
            mUtvWeight.setTvText("--");
            mTvTypeBmi.setVisibility(View.GONE);
        } else {
            mTvTypeBmi.setVisibility(View.VISIBLE);
            // recordTime is parsed as "yyyy-MM-dd HH:mm:ss" and split into a date line and a time
            // line; for example, a time part of "08:05:09" shows as "08:05:09".
            long time = TimeUtils.time2Stamp(bmi.recordTime, "yyyy-MM-dd HH:mm:ss");
            mTvDate.setText(TimeUtils.stamp2Time(time, "yyyy年MM月dd日"));
            mTvTime.setText(TimeUtils.stamp2Time(time, "HH:mm:ss"));
            mTvBmiValue.setText(UserUtils.convertValueStr(bmi.bmi, 1));//保留一位小数点
            mUtvHeight.setTvText(UserUtils.convertValueStr(bmi.height, 1));
            mUtvWeight.setTvText(UserUtils.convertValueStr(bmi.weight, 1));
            // Badge text and background are both derived from the BMI value, so they always
            // describe the same category.
            mTvTypeBmi.setText(UserUtils.bmiLevel(bmi.bmi));
            mTvTypeBmi.setBackground(UserUtils.bmiDrawable(mActivity, bmi.bmi));
        }
    }

    /**
     * Rebuilds everything from storage, so it is safe to call again after records change.
     */
    private void reloadData() {
        List<BarDataBean> list = new ArrayList<>();
        List<BrzDbBmi> result = BrzDbBmi.loadAllAsc(mActivity);
        for (int i = 0; i < result.size(); i++) {
            BrzDbBmi brzDbBmi = result.get(i);
            // The x label is the position in the ascending list, so bar 0 is the oldest record.
            list.add(new BarDataBean(brzDbBmi.bmi, String.valueOf(i), brzDbBmi.recId));
        }

        if (!list.isEmpty()) {
            // The list is ascending, so the last element is the newest record; with no records the
            // panel keeps its current text.
            refresh(result.get(result.size() - 1));
        }
        Logger.d(">>>", "bmi size =" + list.size());
        // Shows seven bars per screen with zooming allowed, a left axis only, no legend or grid,
        // and values drawn above bars, animated over 1200 ms.
        BarChartHelper.Builder build = new BarChartHelper.Builder()
                .setContext(mActivity)
                .setBarChart(mBarChart)
                .setBarData(list)
                .setDisplayCount(7)
                .setLegendEnable(false)
                .setyAxisRightEnable(false)
                .setyAxisRLeftEnable(true)
                .setDrawXGridLines(false)
                .setDrawYGridLines(false)
                .setScaleEnabled(true)
                .setDoubleTapToZoomEnabled(false)
                .setDescriptionEnable(false)
                .setDrawValueAboveBar(true)
                .setPinchZoom(true)
                .setBarWidth(0.6f)
                .setXMinValue(0)
                .setXValueInt(false)
                .setDurationMillis(1200)
                .setEasing(Easing.EaseInOutExpo)
                .setBarColor(Color.parseColor("#5b8cff"))
                .setXValueEnable(false);
        // Applies the configuration and data to mBarChart.
        build.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBmi eventBmi) {
        if (eventBmi.type == EventBmi.TYPE_DEL) {
            reloadData();
        }
    }
}
