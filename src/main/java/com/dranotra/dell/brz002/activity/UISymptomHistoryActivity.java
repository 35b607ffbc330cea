/*
 * Shows the days in a date range that have a valid symptom record or temperature readings,
 * starting with the seven days that end today. doBusiness sets up the toolbar and list and fills
 * startCalendarDay and endCalendarDay with that default range. It then hands the StateLayout a
 * loading callback that runs currentSymptom over every day in the range. Tapping the range label
 * or the day number opens a calendar dialog that clears both fields and lets the calendar's range
 * callback fill them again. Confirming the dialog reloads the list, and getShowDate formats
 * whatever range the two fields hold.
 */
package com.dranotra.dell.brz002.activity;

import adapter.UISymptomHistoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.HistoryBean;

import com.dranotra.dell.brz002.R;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 功能描述：症状历史 Activity
 */
public class UISymptomHistoryActivity extends BaseActivity {

    private TextView mTvCalendar, mTvToolbarTitle, mTvDateInfo;
    private ImageView mIvToolbarLeft;
    private RecyclerView mRvHistory;
    private UISymptomHistoryAdapter mHistoryAdapter;
    /**
     * Current query range, shared by the dialog callbacks, getShowDate and the reload; both fields
     * stay null while the picker is open until a range is selected.
     */
    private CalendarDay startCalendarDay, endCalendarDay;
    private StateLayout mStateLayout;

    public static Intent jumpIntent(Activity context) {
        Intent intent = new Intent(context, UISymptomHistoryActivity.class);
        return intent;
    }


    @Override
    public int getLayoutId() {
        return R.layout.ui_activity_symptom_history;
    }


    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mIvToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        mTvCalendar = (TextView) findViewById(R.id.tv_calendar);
        mRvHistory = (RecyclerView) findViewById(R.id.rv_history);
        mStateLayout = (StateLayout) findViewById(R.id.state_layout);
        mTvDateInfo = (TextView) findViewById(R.id.tv_date_info);

    }

    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("症状历史");
        mIvToolbarLeft.setImageResource(R.drawable.ic_baseline_arrow_left);
        mIvToolbarLeft.setColorFilter(Color.parseColor("#333333"));
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> finish());

        mHistoryAdapter = new UISymptomHistoryAdapter();
        mRvHistory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRvHistory.setAdapter(mHistoryAdapter);


        endCalendarDay = CalendarUtils.getToday();
        // nextDay(-6) is six days before today, so together with today the default range covers
        // seven calendar days, for example the 4th through the 10th when today is the 10th.
        startCalendarDay = CalendarUtils.nextDay(-6);

        // This label is set only here, so it keeps showing today's day of month even after another
        // range is chosen.
        mTvDateInfo.setText(String.valueOf(endCalendarDay.day));
        mTvCalendar.setText(getShowDate());

        // The query runs inside the callback given to onLoading, so it reads the range fields when
        // the callback fires, not when it is registered.
        mStateLayout.onLoading(view -> {
            currentSymptom(CalendarUtils.getRangerDayList(startCalendarDay, endCalendarDay));
        }).showLoading();


        mTvCalendar.setOnClickListener(view -> {
            showAlertDialog();
        });
        mTvDateInfo.setOnClickListener(view -> {
            showAlertDialog();
        });
    }

    /**
     * Runs two database lookups per day on the calling thread and keeps a day only if it has a
     * valid symptom record or at least one temperature, so the list can be shorter than the range.
     * For example, a seven-day range where only two days have data gives the adapter two rows.
     * Each day string must match "yyyy-MM-dd", because it is parsed with that pattern for the
     * symptom lookup.
     */
    private void currentSymptom(List<String> list) {
        List<HistoryBean> allHistoryList = new ArrayList<>();
        for (String symDay : list) {
            List<BrzDbTemp> mTemperatureList = BrzDbTemp.loadAllByDay(symDay);
            // Temperatures are looked up by the day string, while the symptom record is looked up
            // by the timestamp parsed from that same string.
            BrzDbSymptom mDBUserSymptom = BrzDbSymptom.loadValidBySymDay(this, TimeUtils.time2Stamp(symDay, "yyyy-MM-dd"));
            if (mDBUserSymptom == null && mTemperatureList.isEmpty()) {
                continue;
            }
            HistoryBean historyBean = new HistoryBean();
            historyBean.symDay = symDay;
            historyBean.mDBUserSymptom = mDBUserSymptom;
            historyBean.mTemperatureList = mTemperatureList;
            allHistoryList.add(historyBean);
        }

        // The adapter is always given the new list, even an empty one, so rows from an earlier
        // range do not remain on screen; the state layout then switches to empty or content.
        mHistoryAdapter.setNewData(allHistoryList);
        if(allHistoryList.isEmpty()){
            mStateLayout.showEmpty();
        }
        else{
            mStateLayout.showContent();
        }
    }

    private void showAlertDialog() {
        // Clearing the range first means that confirming without a fresh range selection fails the
        // null check in the confirm handler.
        startCalendarDay = null;
        endCalendarDay = null;
        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .fullWidth()
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar)
                .create();
        dialog.show();

        PreNextView preNextView = dialog.findViewById(R.id.pre_next_view);
        SmartCalendarView smartCalendarView = dialog.findViewById(R.id.smartCalendar);

        // Tapping a single day only updates the month title; only a completed range selection
        // writes the two range fields.
        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay day) {
                Logger.d(">>>", "onDayOfMonthSelected:" + day.toString());
                preNextView.setTvTitle(day.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay day, CalendarDay endDay) {
                Logger.d(">>>", "onDayRangedSelected:" + day.toString() + "~" + endDay.toString());
                startCalendarDay = day;
                endCalendarDay = endDay;
            }
        });
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onInitShowCalendar(CalendarDay day) {
                Logger.d(">>>", "onInitShowCalendar:" + day.toString());
                preNextView.setTvTitle(day.toYearMonthString());

                // The previous and next arrows are wired only after the calendar reports its first
                // shown month; they ask the calendar whether it can move, and refreshState applies
                // those answers.
                preNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
                    @Override
                    public boolean canGoNext() {
                        return smartCalendarView.canGoNext();
                    }

                    @Override
                    public boolean canGoPre() {
                        return smartCalendarView.canGoPrevious();
                    }

                    @Override
                    public void onNexClick() {
                        smartCalendarView.goNext();
                    }

                    @Override
                    public void onPreClick() {
                        smartCalendarView.goPrevious();
                    }
                });
                preNextView.refreshState();

            }

            @Override
            public void onScrollIdelDateRanger(int fYear, int fMonth, int endYear, int endMonth) {
                // Once scrolling stops, the title follows the calendar's current day rather than
                // the year and month passed to this callback.
                CalendarDay currentDay = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(currentDay.toYearMonthString());
                preNextView.refreshState();
            }

            @Override
            public void onScrollingDateRanger(int fYear, int fMonth, int endYear, int endMonth) {
            }
        });
        // The calendar caps a selection at 30; the confirm handler still rejects any timeDelat
        // above 30 before reloading.
        smartCalendarView.getSelectedController().setMaxRanger(30);

        TextView tvToolbarRight = dialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivToolbarLeft = dialog.findViewById(R.id.iv_toolbar_left);

        // Confirm requires both ends of the range and a span of at most 30, then updates the
        // label, dismisses the dialog and reloads the list for the new range.
        tvToolbarRight.setOnClickListener(view -> {
            if(startCalendarDay==null||endCalendarDay==null){
                ToastUtils.showToast(mActivity,"请点击日历选择起始时间和截止时间");
                return;
            }

            long timeDelat= startCalendarDay.timeDelat(endCalendarDay);
            if(timeDelat>30){
                ToastUtils.showToast(mActivity,"抱歉，时间跨度不能大于30天！");
                return;
            }

            // Both fields are non-null here, so getShowDate formats the chosen range instead of
            // falling back to the default.
            mTvCalendar.setText(getShowDate());
            dialog.dismiss();

           currentSymptom(CalendarUtils.getRangerDayList(startCalendarDay, endCalendarDay));
        });

        // Closing with the left icon dismisses without reloading, so the list keeps the previous
        // range's rows.
        ivToolbarLeft.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * When either field is null, fills both with the default seven-day range as a side effect
     * before formatting. A range within one year prints the year only on the start date, as
     * "yyyy年M月d日~M月d日"; a range across years prints the year on both ends.
     */
    private String getShowDate() {
        StringBuilder result = new StringBuilder();
        if(startCalendarDay==null||endCalendarDay==null){
            endCalendarDay = CalendarUtils.getToday();
            startCalendarDay = CalendarUtils.nextDay(-6);
        }
        if (startCalendarDay.year == endCalendarDay.year) {
            result.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日"));
            result.append("~");
            result.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "M月d日"));
        } else {
            result.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日"));
            result.append("~");
            result.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "yyyy年M月d日"));
        }

        return result.toString();
    }
}
