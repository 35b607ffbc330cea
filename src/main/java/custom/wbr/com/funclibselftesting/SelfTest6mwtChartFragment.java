/*
 * Shows stored six-minute walk results as a bar chart of distances, with detail fields for one
 * record beside it. reloadData reads all records in ascending order, turns each into a bar
 * carrying its record id, fills the details with the last record and hands the bars to
 * BarChartHelper. Tapping a bar loads that record by id and passes it to refresh, which fills or
 * blanks the date, time, distance, target, oxygen and heart fields. The fragment registers with
 * EventManager in initView, unregisters in onDestroy, and rebuilds the chart when a delete event
 * arrives.
 */
package custom.wbr.com.funclibselftesting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDb6mwt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.UserUtils;

public class SelfTest6mwtChartFragment extends BaseFragment {

    private BarChart mBarChart;
    private TextView mTvDate;
    private TextView mTvTime;
    private UnitTextView mTvDistance;
    private UnitTextView mTvDistanceTarget;
    private UnitTextView mUtvOxygen0;
    private UnitTextView mUtvHeart0;
    private UnitTextView mUtvOxygen1;
    private UnitTextView mUtvHeart1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selftest_6mwt_chart;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, View mContentView) {
        mTvDate = findViewById(R.id.tv_date);
        mTvTime = findViewById(R.id.tv_time);
        mTvDistance = findViewById(R.id.tv_distance);
        mTvDistanceTarget = findViewById(R.id.tv_distance_target);
        mUtvOxygen0 = findViewById(R.id.utv_oxygen_0);
        mUtvHeart0 = findViewById(R.id.utv_heart_0);
        mUtvOxygen1 = findViewById(R.id.utv_oxygen_1);
        mUtvHeart1 = findViewById(R.id.utv_heart_1);

        mBarChart = findViewById(R.id.barchart);
        EventManager.register(this);
    }

    @Override
    public void doBusiness() {
        mBarChart.setNoDataText("暂无历史数据");
        mBarChart.setNoDataTextColor(Color.parseColor("#666666"));
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bars without attached data are ignored; otherwise the bar's id goes to
                // BrzDb6mwt.loadById and the result goes to refresh, which blanks every field if
                // the lookup yields null.
                Object data = e.getData();
                if (data != null) {
                    BarDataBean dataBean = (BarDataBean)data;
                    long id = dataBean.getId();
                    BrzDb6mwt historyDb = BrzDb6mwt.loadById(mActivity, id);
                    refresh(historyDb);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        reloadData();
    }

    private void reloadData() {
        List<BarDataBean> list = new ArrayList<>();
        List<BrzDb6mwt> listHistory = BrzDb6mwt.loadAllAsc(mActivity);
        for (int i = 0; i < listHistory.size(); i++) {
            BrzDb6mwt dbMwt = listHistory.get(i);
            // The bar label is the list position as text, so bar 0 is the oldest record; the
            // record id travels with the bar for the tap handler.
            list.add(new BarDataBean(dbMwt.distance, String.valueOf(i), dbMwt.recId));
        }
        // The newest record is the last one because the load is ascending; with no records the
        // detail fields are not touched here.
        if (!list.isEmpty()) {
            refresh(listHistory.get(listHistory.size() - 1));
        }
        Logger.d(">>>", "bmi size =" + list.size());

        // Example: a target distance of 450 gives a y maximum of 550 and a reference line at 450,
        // leaving 100 units of headroom above the target.
        double test6mwdDouble = UserUtils.test6mwdDouble();
        new BarChartHelper.Builder()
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
                .setYMaxValue((float) test6mwdDouble + 100)
                .setYLine((float) test6mwdDouble)
                .setXMinValue(20)
                .setXValueInt(true)
                .setDurationMillis(1200)
                .setEasing(Easing.EaseInOutExpo)
                .setBarColor(Color.parseColor("#5b8cff"))
                .setXValueEnable(false)
                .build();
    }

    /**
     * A null record puts placeholders in every field. Otherwise recordTime is parsed with the
     * yyyy-MM-dd HH:mm:ss pattern and split into separate date and time texts, and both distances
     * are formatted by convertValueStr with 1 as its second argument.
     */
    private void refresh(BrzDb6mwt db) {
        if (db == null) {
            mTvDate.setText("----年--月--日");
            mTvTime.setText("--:--:--");
            mTvDistance.setTvText("--");
            mTvDistanceTarget.setTvText("--");
            mUtvOxygen0.setTvText("--");
            mUtvOxygen1.setTvText("--");
            mUtvHeart0.setTvText("--");
            mUtvHeart1.setTvText("--");
        } else {
            long stampMillis = TimeUtils.time2Stamp(db.recordTime, "yyyy-MM-dd HH:mm:ss");
            mTvDate.setText(TimeUtils.stamp2Time(stampMillis, "yyyy年MM月dd日"));
            mTvTime.setText(TimeUtils.stamp2Time(stampMillis, "HH:mm:ss"));
            mTvDistance.setTvText(UserUtils.convertValueStr(db.distance, 1));
            mTvDistanceTarget.setTvText(UserUtils.convertValueStr(db.target, 1));
            mUtvOxygen0.setTvText(String.valueOf(db.bloodOxygen0));
            mUtvOxygen1.setTvText(String.valueOf(db.bloodOxygen1));
            mUtvHeart0.setTvText(String.valueOf(db.heart0));
            mUtvHeart1.setTvText(String.valueOf(db.heart1));
            // Zero readings show as "--": a heart value of 0 becomes the text "0", matches here
            // and is replaced. The checks run on the text already set, so they must follow the
            // setTvText calls above.
            if (TextUtils.equals(mUtvHeart0.getText(), "0"))
                mUtvHeart0.setTvText("--");
            if (TextUtils.equals(mUtvHeart1.getText(), "0"))
                mUtvHeart1.setTvText("--");
            if (TextUtils.equals(mUtvOxygen0.getText(), "0"))
                mUtvOxygen0.setTvText("--");
            if (TextUtils.equals(mUtvOxygen1.getText(), "0"))
                mUtvOxygen1.setTvText("--");
        }
    }

    /**
     * Runs on the main thread because reloadData touches views; only delete events trigger a
     * reload, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event6mwt event) {
        if (event.type == Event6mwt.TYPE_DEL) {
            reloadData();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }
}
