/*
 * Shows medication use over a date range: per-day bars of planned versus actual doses, range
 * totals for planned, actual and urgent use, a strip with one cell per day, and a list for one
 * selected day. refreshSum does the range work on the disk IO thread, reading local records, plans
 * and urgent medicines, then posts the totals, chart data and day cells to the main thread.
 * refreshData builds the list for the day picked in the strip, and the chart's bar selection moves
 * the strip's selection. Pull-to-refresh downloads records, urgent medicines and plans into the
 * local database and then recomputes. List rows either replace a day's count with a manual entry
 * or start a Bluetooth sync, and every path reads the shared start, end and current day fields.
 */
package com.dranotra.dell.brz002.medcin;

import adapter.CalendarCheck;
import adapter.MedicineRecordHisAdapter;
import adapter.SingleCalendarCheckAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.MedHisBean;

import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;

import custom.wbr.com.funclibselftesting.BarChartHelper;
import custom.wbr.com.funclibselftesting.BarDataBean;
import custom.wbr.com.funclibselftesting.IBarData;
import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.optionspicker.ItemInfo;
import custom.wbr.com.libcommonview.optionspicker.builder.OptionPickerBuilder;
import custom.wbr.com.libcommonview.optionspicker.view.OptionPicker;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DBUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import utils.SyncRecordUtils;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Several fields are written on background threads and read on the main thread: the range and
 * current day fields in refreshSum, and the chart delta from gesture callbacks.
 */
public class UIUseMedcinRecordActivity extends BaseActivity {
    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarTitle;
    private TextView mTvDate;
    private TextView mTvDatePic;
    private RecyclerView mRecyclerView;
    private MedicineRecordHisAdapter hisAdapter;
    private LinearLayout mLlValue;
    private UnitTextView mUtvPlan;
    private UnitTextView mUtvReal;
    private UnitTextView mUtvUrgent;
    private BarChart barChart;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set when a requested position lies past the last visible item; the scroll listener then
     * makes a second move to mToPosition once scrolling goes idle.
     */
    private boolean mShouldScroll;
    /**
     * Target index kept for that second move. It is only meaningful while mShouldScroll is true.
     */
    private int mToPosition;
    private SingleCalendarCheckAdapter calendarCheckAdapter;
    private RecyclerView mRecyclerCal;
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Builds the intent that opens this screen. It adds no extras, so the screen always starts on
     * the default seven-day range.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, UIUseMedcinRecordActivity.class);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_med_record;
    }

    /**
     * Binds the views, sets up both RecyclerViews and the pull-to-refresh handler. Click handling
     * and the first data load happen later, in doBusiness.
     */
    @Override
    public void initView(@Nullable Bundle savedInstanceState, View contentView) {
        mTvDate = findViewById(R.id.tv_date);
        mTvDatePic = findViewById(R.id.tv_date_pic);
        mLlValue = findViewById(R.id.ll_value);
        mUtvPlan = findViewById(R.id.utv_plan);
        mUtvReal = findViewById(R.id.utv_real);
        mUtvUrgent = findViewById(R.id.utv_urgent);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mRecyclerView = findViewById(R.id.recyclerView);
        barChart = findViewById(R.id.barChart);

        // Created here, not in doBusiness, so that the sync button handler and onDestroy can
        // always use it.
        syncRecordUtils = new SyncRecordUtils(mActivity);
        mRecyclerCal = findViewById(R.id.recyclerCal);
        smartRefreshLayout = findViewById(R.id.refreshLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Adds the divider only when the list has no decoration yet, so running this setup a
        // second time does not stack dividers.
        if (mRecyclerView.getItemDecorationCount() == 0){
            mRecyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
                    .setDividerColor(Color.parseColor("#f1f1f1"))
                    .setVerticalDividerHeight(DpSpPxUtils.dip2px(mActivity,5)));
        }

        hisAdapter = new MedicineRecordHisAdapter();
        mRecyclerView.setAdapter(hisAdapter);
        // Only these child views reach the child-click listener set in doBusiness; any other tap
        // inside a row is ignored.
        hisAdapter.addChildClickViewIds(R.id.tv_manul_record,R.id.utv_manul_record,R.id.tv_sync,R.id.iv_arrow);


        // Horizontal manager for the day strip with user scrolling turned off. The strip's
        // position is set only from code: by refreshSum, and by chart gestures through
        // smoothMoveToPosition.
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerCal.setLayoutManager(linearLayoutManager);
        calendarCheckAdapter = new SingleCalendarCheckAdapter(mActivity);
        mRecyclerCal.setAdapter(calendarCheckAdapter);

        // The three downloads run one after another on one disk IO thread, and each blocks until
        // it finishes. Only after all three are done is refreshSum posted to the main thread and
        // the spinner stopped. isValidContext skips both steps if the screen has already gone
        // away.
        smartRefreshLayout.setOnRefreshListener(layout -> {
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                downloadMedRecord();
                downloadMedUrgent();
                downloadPlan();
                ArchTaskExecutor.getInstance().postToMainThread(() -> {
                    if (isValidContext()) {
                        refreshSum();
                        smartRefreshLayout.finishRefresh();
                    }
                });
            });
        });

    }

    /**
     * Blocking POST that fetches medication records and hands each one to netOperation to apply to
     * the local store. This must not run on the main thread. A failed call or a missing recordList
     * leaves both the local data and the saved sync time unchanged.
     */
    private void downloadMedRecord() {
        Logger.d(">>>", "start download MedRecord");
        String url = SpfUser.getBaseUrl() + "medrecord/downloadrecord";
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("token", SpfUser.getInstance().getCurrUserToken());
        // The same constant lastSync goes out on every refresh. The sync time the server returns
        // is still saved in the user preferences below.
        postMap.put("lastSync", "1514736000000");  //2018/1/1

        BaseResult baseResult = OkNet.post().url(url).upJson(postMap).build().executeBaseResult();
        if (baseResult.isSuccess()) {
            Type type = new TypeToken<List<BrzDbMedRecord>>() {
            }.getType();
            List<BrzDbMedRecord> recordList = (List<BrzDbMedRecord>) baseResult.convert("recordList", type);
            if (recordList != null) {
                Logger.d(">>>", "download MedRecord success " + recordList.size() + "条");
                for (BrzDbMedRecord dbMedRecord : recordList) {
                    dbMedRecord.netOperation(getApplicationContext());
                }
                // Saved only after every record in the list has been applied.
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedRecord(baseResult.getLastSync());
            }
        }
    }

    /**
     * Like downloadMedRecord, but for urgent medicines. The body sets urgentType to true and sends
     * no token field, and the list is read from userMedList.
     */
    private void downloadMedUrgent() {
        String url = SpfUser.getBaseUrl() + "usermed/downloadusermed";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson("urgentType", true)
                .upJson("lastSync", "1514736000000")
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            Type type = new TypeToken<List<BrzDbUrgentMed>>() {
            }.getType();
            List<BrzDbUrgentMed> medList = (List<BrzDbUrgentMed>) baseResult.convert("userMedList", type);
            if (medList != null) {
                for (BrzDbUrgentMed dbMedRecord : medList) {
                    dbMedRecord.netOperation(getApplicationContext());
                }

                DBUser.getInstance().getCurrentUserPref().setLastSyncMedUrgent(baseResult.getLastSync());
            }
        }
    }

    /**
     * Like downloadMedRecord, but for medication plans, read from planList. The returned sync time
     * is saved as the plan sync time.
     */
    private void downloadPlan() {
        String url = SpfUser.getBaseUrl() + "medplan/downloadplan";
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("token", SpfUser.getInstance().getCurrUserToken());
        postMap.put("lastSync", "1514736000000");  //2018/1/1

        BaseResult baseResult = OkNet.post().url(url).upJson(postMap).build().executeBaseResult();

        if (baseResult.isSuccess()) {
            Type type = new TypeToken<List<BrzDbMedicinePlan>>() {
            }.getType();
            List<BrzDbMedicinePlan> recordList = (List<BrzDbMedicinePlan>) baseResult.convert("planList", type);
            if (recordList != null) {
                for (BrzDbMedicinePlan dbMedRecord : recordList) {
                    dbMedRecord.netOperation(getApplicationContext());
                }
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(baseResult.getLastSync());
            }
        }
    }

    SyncRecordUtils syncRecordUtils;


    /**
     * Sets up the toolbar, the default range, and every click, selection, scroll and gesture
     * listener, then starts the first refreshSum. The default range has seven days: today and the
     * six days before it.
     */
    @Override
    public void doBusiness() {
        mTvToolbarTitle.setText("用药历史");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(v -> {
            finish();
        });

        endCalendarDay = CalendarUtils.getToday();
        startCalendarDay = CalendarUtils.nextDay(-6);
        // getShowDate builds the label from the fields set just above. For example, a range inside
        // one year shows the full start date followed by the end month and day only.
        mTvDate.setText(getShowDate());

        mTvDate.setOnClickListener(v -> {
            showAlertDialog();
        });
        mTvDatePic.setOnClickListener(v -> {
            showAlertDialog();
        });


        // Row clicks split into two paths: the manual-entry views open a count picker, and the
        // sync view starts a Bluetooth sync for the row's bound device.
        hisAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            MedHisBean hisBean = hisAdapter.getItem(position);
            if (view.getId() == R.id.tv_manul_record || view.getId() == R.id.utv_manul_record || view.getId()==R.id.iv_arrow) {
                List<ItemInfo> items = new ArrayList<>();
                // Offers the counts 0 to 8. The picker index equals the count, so index 3 parses
                // to 3 times.
                for (int i = 0; i < 9; i++) {
                    items.add(new ItemInfo(String.valueOf(i)));
                }

                OptionPickerBuilder optionPickerBuilder = new OptionPickerBuilder(mActivity,
                        (options1, options2, options3, optionView) -> {
                            ItemInfo selectItem = items.get(options1);
                            int times = Integer.parseInt(selectItem.name);
                            // The 300 ms delay lets the picker close before the progress dialog
                            // shows. The database write runs on the disk IO thread. After that,
                            // both the range totals and the current day's list are rebuilt on the
                            // main thread, because a manual entry changes both.
                            mRecyclerView.postDelayed(()->{
                                mDialog.show();
                                ArchTaskExecutor.getInstance().executeOnDiskIO(()->{
                                    manualInputRecord(hisBean, times);
                                    ArchTaskExecutor.getInstance().postToMainThread(() -> {
                                        refreshSum();
                                        refreshData(currentCalendarDay);
                                        mDialog.hide();
                                    });
                                });
                            },300);
        });
                OptionPicker optionPicker = optionPickerBuilder.build();
                optionPicker.setPicker(items);
                optionPicker.setTitleText("请选择录入次数");
                optionPicker.show();
            } else if (view.getId() == R.id.tv_sync) {
                // The checks run in a fixed order, and each failure stops the sync with a toast:
                // the device needs a saved address, Bluetooth must be on (250 is the request code
                // passed to enableBluetooth), and on Android N and later location must be on. Only
                // then is location permission requested.
                BrzDbDevice dbDevice = hisBean.dbDevice;
                if (TextUtils.isEmpty(dbDevice.getAndroidMacAddress())) {
                    ToastUtils.showToast(this, "蓝牙设备地址为空");
                    return;
                }
                if (!BleManager.isBleEnable()) {
                    ToastUtils.showToast(this, "请开启蓝牙");
                    BleManager.enableBluetooth(this, 250);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!syncRecordUtils.isGpsOn()) {
                        ToastUtils.showToast(this, "请打开手机定位");
                        return;
                    }
                }

                LocationUtils locationUtils = new LocationUtils(this);

                locationUtils.requestPermission(new LocationUtils.OnGranted() {
                    @Override
                    public void onGranted() {
                        // Once permission is granted, scans for this row's device and passes the
                        // records it returns to syncMedRecord.
                        syncRecordUtils.startScan(dbDevice, records -> syncRecordUtils.syncMedRecord(records));
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        // Picking a day in the strip is the path that rebuilds the list, through refreshData.
        calendarCheckAdapter.setOnCalSelectListener(calendarDay -> {
            Logger.d(">>>", "onCalSelect:" + calendarDay.toString());
            refreshData(calendarDay);
        });

        refreshSum();

        // Bar entries carry a BarDataBean whose label is a yyyy-MM-dd day string. That string is
        // turned back into a CalendarDay in the same way refreshSum builds the strip cells, so
        // toString matches the key used in setSelected.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                BarDataBean barDataBean = (BarDataBean)e.getData();
                if (barDataBean!=null){
                    String labelName = barDataBean.getLabelName();
                    Logger.d(">>>","选中："+labelName);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(TimeUtils.time2Stamp(labelName,"yyyy-MM-dd")));
                    // Calendar.MONTH counts from zero, and it is passed on as-is, just as
                    // refreshSum does when it creates the strip's days.
                    currentCalendarDay = new CalendarDay(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                    calendarCheckAdapter.setSelected(currentCalendarDay.toString());
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        mRecyclerCal.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second step of a move to an item that was off screen: when scrolling stops with
                // a move still pending, the flag is cleared and mRecyclerView is moved to
                // mToPosition.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(mRecyclerView, mToPosition);
                }
            }
        });


        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                //获取现在X轴的刻度
                float highestVisibleX = barChart.getHighestVisibleX();
                // The visible x range is made of whole day indices. Casting to int truncates, so a
                // left edge at 2.6 maps to strip item 2.
                float lowestVisibleX = barChart.getLowestVisibleX();
                // chartDx holds the sign of the last translate step. A positive value moves the
                // strip to the leftmost visible day; zero or a negative value moves it to the
                // rightmost.
                if (chartDx>0){
                    smoothMoveToPosition(mRecyclerCal, (int) lowestVisibleX);
                }else{
                    smoothMoveToPosition(mRecyclerCal, (int) highestVisibleX);
                }
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                // Only the latest translate delta is kept; onChartGestureEnd reads it to choose a
                // direction.
                chartDx = dX;
                chartDY = dY;
            }
        });
    }

    private float chartDY;
    private float chartDx;


    /**
     * Chooses the scroll method by where position falls among the attached children. Before the
     * first visible item, it scrolls there directly. Within the visible range, it scrolls by the
     * child's top offset. Past the last visible item, it starts a scroll and records a pending
     * second move for the idle callback.
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, final int position) {
        // 第一个可见位置
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(
                recyclerView.getChildCount() - 1));

        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Guards the getChildAt lookup. For example, with the first visible item at 4 and a
            // target of 6, the child index is 2, which must be below getChildCount.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            recyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Draws two bar sets, in the order the lists appear in barData: the first in the first colour
     * with the planned label, the second in the second colour with the actual label. refreshSum
     * adds the planned list first to match. The chart shows seven groups at a time.
     */
    private void refreshBarChart(List<List<IBarData>> barData) {
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#ffa763"));
        colors.add(Color.parseColor("#5b8cff"));
        List<String> labels = new ArrayList<>();
        labels.add("当日计划用药");
        labels.add("当日实际用药");

        new BarChartHelper.Builder()
                .setContext(mActivity)
                .setBarChart(barChart)
                .setBarSetData(barData)
                .setLabels(labels)
                .setDisplayCount(7)
                .setLegendEnable(true)
                .setLegendTextSize(10)
                .setyAxisRightEnable(false)
                .setyAxisRLeftEnable(true)
                .setDrawXGridLines(true)
                .setDrawYGridLines(false)
                .setScaleEnabled(true)
                .setDoubleTapToZoomEnabled(false)
                .setDescriptionEnable(false)
                .setDrawValueAboveBar(true)
                .setPinchZoom(true)
                .setGroupSpace(0.4f)
                .setXValueInt(true)
                .setDurationMillis(1200)
                .setEasing(Easing.EaseInOutExpo)
                .setBarColors(colors)
                .setXMinValue(0.1f)
                .setXValueEnable(false)
                .build();
    }

    /**
     * Range bounds and the selected day. A null bound stands for the default seven-day range;
     * refreshSum and getShowDate both replace null with that range.
     */
    private CalendarDay startCalendarDay;
    private CalendarDay endCalendarDay;
    private CalendarDay currentCalendarDay;

    /**
     * For each day in the range, sums planned doses from the plans active that day. It counts that
     * day's non-urgent records whose medicine matches a plan, and that day's urgent records whose
     * medicine matches a valid urgent medicine. The day totals are added to the range totals, and
     * everything is posted to the views in one main-thread task.
     */
    private void refreshSum() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            String userUUID = DBUser.getInstance().getUserId();
            if (endCalendarDay == null) {
                endCalendarDay = CalendarUtils.getToday();
            }

            if (startCalendarDay == null) {
                startCalendarDay = CalendarUtils.nextDay(-6);
            }

            // The selected day defaults to the end of the range, so after a new range the strip
            // highlights its last day.
            if (currentCalendarDay == null) {
                currentCalendarDay = endCalendarDay;
            }

            List<String> rangerDayList = CalendarUtils.getRangerDayList(startCalendarDay, endCalendarDay);
            // Urgent medicines are loaded once for the whole range and are not filtered by date.
            List<BrzDbUrgentMed> brzDbUrgentMeds = BrzDbUrgentMed.loadAllValid(getApplicationContext(), BrzDbUrgentMed.class);

            int usePlanNum = 0;
            int useRealNum = 0;
            int useUrgent = 0;

            List<IBarData> barDataPlan = new ArrayList<>();
            List<IBarData> barDataReal = new ArrayList<>();
            List<CalendarCheck> calendarChecks = new ArrayList<>();

            for (int i = 0; i < rangerDayList.size(); i++) {
                int dayPlanNum = 0;
                int dayRealNum = 0;

                String s = rangerDayList.get(i);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(TimeUtils.time2Stamp(s, "yyyy-MM-dd")));
                CalendarDay calendarDay = new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                calendarChecks.add(new CalendarCheck(calendarDay));

                // dayStampStart and dayStampEnd bound the day. The record query matches useDay to
                // the day's start stamp exactly, so it relies on records being stored with
                // day-start stamps.
                long dayStampStart = TimeUtils.stampDayMin(TimeUtils.time2Stamp(s, "yyyy-MM-dd"));
                long dayStampEnd = TimeUtils.stampDayMax(dayStampStart);
                List<BrzDbMedRecord> dbMedRecords = DataSupport.where("localUserId = ? and useDay == ? and localStatus >= 0", String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(dayStampStart))
                        .find(BrzDbMedRecord.class);


                List<BrzDbMedicinePlan> brzDbMedicinePlans = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?", userUUID,
                        String.valueOf(dayStampStart), String.valueOf(dayStampEnd)).find(BrzDbMedicinePlan.class);
                for (BrzDbMedicinePlan plan : brzDbMedicinePlans) {   //当日的计划
                    // These skips drop plans that start after this day's start or end before it. A
                    // plan that starts partway through the day is therefore not counted for that
                    // day.
                    if (plan.startDay > dayStampStart) {
                        Logger.d(">>>","未来计划："+plan.medName);
                        continue;
                    }
                    if (plan.endDay < dayStampStart) {
                        Logger.d(">>>","过期计划："+plan.medName);
                        continue;
                    }
                    Log.d(">>>", s + " 计划："+plan.medName+" "+ plan.dayCount + " " +
                            TimeUtils.stamp2Time(plan.startDay, "yyyy-MM-dd") + "~" + TimeUtils.stamp2Time(plan.endDay, "yyyy-MM-dd"));
                    // dayCount is added once per plan. A non-urgent record is counted once for
                    // each plan that shares its medId. For example, plans with dayCount 2 and 1,
                    // and one matching record, give a planned count of 3 and an actual count of 1.
                    dayPlanNum += plan.dayCount;
                    //计划用药的记录
                    for (BrzDbMedRecord dbMedRecord : dbMedRecords) {
                        if (TimeUtils.stampDayMin(dbMedRecord.useDay) == dayStampStart) {
                            if (!dbMedRecord.urgentType && dbMedRecord.medId == plan.medId) {
                                dayRealNum++;
                            }
                        }
                    }
                }
                //急救药实用的记录
                for (BrzDbUrgentMed urgentMed : brzDbUrgentMeds) {
                    for (BrzDbMedRecord dbMedRecord : dbMedRecords) {
                        if (TimeUtils.stampDayMin(dbMedRecord.useDay) == dayStampStart) {
                            if (dbMedRecord.urgentType && dbMedRecord.medId == urgentMed.medId) {
                                useUrgent += 1;
                                dayRealNum += 1;
                            }
                        }
                    }
                }

                useRealNum += dayRealNum;
                usePlanNum += dayPlanNum;
                // A zero day is plotted as 0.1 rather than 0, so its bar still has a small nonzero
                // height and a BarDataBean that the selection listener can read.
                if (dayRealNum == 0) {
                    barDataReal.add(new BarDataBean(0.1, rangerDayList.get(i)));
                } else {
                    barDataReal.add(new BarDataBean(dayRealNum, rangerDayList.get(i)));
                }

                if (dayPlanNum == 0) {
                    barDataPlan.add(new BarDataBean(0.1, rangerDayList.get(i)));
                } else {
                    barDataPlan.add(new BarDataBean(dayPlanNum, rangerDayList.get(i)));
                }
            }

            List<List<IBarData>> barDataSet = new ArrayList<>();
            barDataSet.add(barDataPlan);
            barDataSet.add(barDataReal);

            // Effectively final copies are needed because the loop counters are changed inside the
            // lambda that posts to the main thread.
            int finalUsePlanNum = usePlanNum;
            int finalUseRealNum = useRealNum;
            int finalUseUrgent = useUrgent;
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (isValidContext()) {
                    mUtvPlan.setTvText(String.valueOf(finalUsePlanNum));
                    mUtvReal.setTvText(String.valueOf(finalUseRealNum));
                    mUtvUrgent.setTvText(String.valueOf(finalUseUrgent));
                    refreshBarChart(barDataSet);
                    // The strip gets one cell per day in range order, with the current day
                    // selected by its toString key. The post makes scrollToPosition run after the
                    // new cells are laid out, so the last day ends up in view.
                    calendarCheckAdapter.setData(calendarChecks, currentCalendarDay.toString());
                    mRecyclerCal.post(() -> {
                        mRecyclerCal.scrollToPosition(calendarChecks.size() - 1);
                    });
                }
            });
        });
    }

    /**
     * Builds the list for one day and runs its database queries on the calling thread. The calls
     * here come from the strip's selection listener, and from the main-thread task posted after a
     * manual entry.
     */
    private void refreshData(CalendarDay day) {
        currentCalendarDay = day;
        long dayStampStart = TimeUtils.stampDayMin(TimeUtils.time2Stamp(currentCalendarDay.toString(), "yyyy-MM-dd"));
        mTvDatePic.setText(String.valueOf(currentCalendarDay.day));
        Logger.d(">>>", "refreshData:" + day.toString());

        String userUUid = DBUser.getInstance().getUserId();
        long dayMinStart = TimeUtils.stampDayMin(day.getDate().getTime());
        long dayMinEnd = TimeUtils.stampDayMin(day.getDate().getTime());

        // dayMinStart and dayMinEnd are the same stamp, so the query selects plans whose start to
        // end range covers that day's start.
        List<BrzDbMedicinePlan> brzDbPlans = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?", userUUid,
                String.valueOf(dayMinStart), String.valueOf(dayMinEnd)).find(BrzDbMedicinePlan.class);

        List<BrzDbUrgentMed> brzDbUrgentMeds = BrzDbUrgentMed.loadAllValid(getApplicationContext(), BrzDbUrgentMed.class);

        List<MedHisBean> medicineHisBeans = new ArrayList<>();

        for (BrzDbMedicinePlan plan : brzDbPlans) {
            DBMedcin dbMedcin = DBMedcin.getMedicineById(plan.medId);
            // A plan whose medicine cannot be found in the medicine table gets no row.
            if (dbMedcin == null) {
                continue;
            }

            int realCount = 0;
            int deviceCount = 0;
            int manulCount = 0;

            // realCount counts all of the day's non-urgent records for this medicine. manulCount
            // counts the subset with sourceType 1. The rest are treated as device records: with 5
            // records, 2 of them manual, the row shows 5 actual, 3 device and 2 manual.
            realCount = DataSupport.where("localUserId = ? and useDay = ? and urgentType = 0 and medId = ? and localStatus >= 0",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(dayStampStart), dbMedcin.medId + "").count(BrzDbMedRecord.class);

            manulCount = DataSupport.where("localUserId = ? and useDay = ? and urgentType = 0 and medId = ? and localStatus >= 0 and sourceType = 1",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(dayStampStart), dbMedcin.medId + "").count(BrzDbMedRecord.class);

            //设备真实用药
            deviceCount = realCount-manulCount;

            BrzDbDevice bindDevice = plan.getBindDevice(mActivity);
            medicineHisBeans.add(new MedHisBean(currentCalendarDay, dbMedcin, plan, bindDevice, realCount,deviceCount,manulCount));
        }

        // Every valid urgent medicine with a bound medicine gets a row, whatever the date. Its
        // counts use the same pattern but match urgentType 1.
        for (BrzDbUrgentMed brzDbUrgentMed : brzDbUrgentMeds) {
            DBMedcin dbMedcin = brzDbUrgentMed.getBindMed();
            if (dbMedcin == null) {
                continue;
            }

            int realCount = 0;
            int deviceCount = 0;
            int manulCount = 0;

            realCount = DataSupport.where("localUserId = ? and useDay = ? and urgentType = 1 and medId = ? and localStatus >= 0",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(dayStampStart), dbMedcin.medId + "").count(BrzDbMedRecord.class);


            manulCount = DataSupport.where("localUserId = ? and useDay = ? and urgentType = 1 and medId = ? and localStatus >= 0 and sourceType = 1",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(dayStampStart), dbMedcin.medId + "").count(BrzDbMedRecord.class);

            //设备真实用药
            deviceCount = realCount-manulCount;

            BrzDbDevice bindDevice = brzDbUrgentMed.getBindDevice(mActivity);

            medicineHisBeans.add(new MedHisBean(currentCalendarDay, dbMedcin, brzDbUrgentMed, bindDevice, realCount,deviceCount,manulCount));
        }

        // Replaces the whole list, so rows from the previous day do not remain.
        hisAdapter.setNewInstance(medicineHisBeans);
    }

    /**
     * Runs on the disk IO thread. It replaces the day's count for one medicine and type instead of
     * adding to it. Existing records for that medicine, user, day and type are marked deleted, and
     * then times new records are added. Choosing 3 when 2 exist leaves 3; choosing 0 leaves none.
     */
    private void manualInputRecord(MedHisBean bean, int times) {
        List<BrzDbMedRecord> medRecords = DataSupport.where("medId = ? and localUserId = ? and useDay = ? and urgentType = ? and localStatus >= 0",
                String.valueOf(bean.dbMedcin.getMedId()), String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(TimeUtils.stampDayMin(bean.calendarDay.getDate().getTime())),
                String.valueOf(bean.urgentType ? 1 : 0)).find(BrzDbMedRecord.class);

        delMedRecord(medRecords);  //手动清除记录

        if (times != 0) {
            // The new records are stamped with the day's start, matching what refreshData and
            // refreshSum query. A row without a bound device uses device id 0.
            Pair<List<BrzDbMedRecord>, String> pair = BrzDbMedRecord.addRecord(
                    bean.dbMedcin.getMedId(),
                    bean.dbDevice == null ? 0 : bean.dbDevice.devId,
                    TimeUtils.stampDayMin(bean.calendarDay.getDate().getTime()),
                    false,
                    bean.urgentType,
                    times
            );
            // The created records, together with the string addRecord returned, go to
            // syncRecordUtils.addMedRecord.
            syncRecordUtils.addMedRecord(pair.first, pair.second);
        }

        // The toast is posted to the main thread because this method runs on a background thread.
        // It is shown in every case, including a count of 0.
        ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(this, "保存成功"));
    }

    /**
     * Soft-deletes each record: it stamps the current time into updateTime and passes -1 to
     * localOperation. All record queries here filter on localStatus >= 0, so these records drop
     * out of the counts.
     */
    private void delMedRecord(List<BrzDbMedRecord> medRecords) {
        String time = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        for (BrzDbMedRecord brzDbMedRecord : medRecords) {
            brzDbMedRecord.updateTime = time;
            brzDbMedRecord.localOperation(getApplicationContext(), -1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sync helper created in initView, which the Bluetooth sync path uses.
        syncRecordUtils.destroy();
    }

    /**
     * Clears the range first, so that confirming requires a fresh start and end selection in the
     * calendar. Closing with the left icon leaves both fields null, and later refreshSum calls
     * then fall back to the default seven days.
     */
    private void showAlertDialog() {
        startCalendarDay = null;
        endCalendarDay = null;
        final BaseDialog baseDialog = new BaseDialog.Builder(mActivity)
                .fullWidth()
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar)
                .create();
        baseDialog.show();

        PreNextView preNextView = baseDialog.findViewById(R.id.pre_next_view);
        SmartCalendarView smartCalendarView = baseDialog.findViewById(R.id.smartCalendar);
        //选择监听
        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay calendarDay) {
                Logger.d(">>>", "onDayOfMonthSelected:" + calendarDay.toString());
                preNextView.setTvTitle(calendarDay.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay startDay, CalendarDay endDay) {
                Logger.d(">>>", "onDayRangedSelected:" + startDay.toString() + "~" + endDay.toString());
                // Stores the range as soon as it is picked. Nothing is recomputed until the
                // confirm button is pressed.
                startCalendarDay = startDay;
                endCalendarDay = endDay;
            }
        });

        //月切换监听
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onInitShowCalendar(CalendarDay currentDay) {
                Logger.d(">>>", "onInitShowCalendar:" + currentDay.toString());
                preNextView.setTvTitle(currentDay.toYearMonthString());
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
            public void onScrollingDateRanger(int firstDateIndex, int lastDateIndex, int firstPosition, int lastPosition) {
            }

            @Override
            public void onScrollIdelDateRanger(int firstDateIndex, int lastDateIndex, int firstPosition, int lastPosition) {
                CalendarDay day = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(day.toYearMonthString());
                preNextView.refreshState();
            }

        });

        //设置最大时间跨度
        smartCalendarView.getSelectedController().setMaxRanger(30);

        TextView tvRight = baseDialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivLeft = baseDialog.findViewById(R.id.iv_toolbar_left);
        tvRight.setOnClickListener(v -> {
            // With both ends set and the span within 30, the label is updated and the dialog
            // closed. The current day is moved to the range end, and refreshSum is called to
            // rebuild the totals, chart and strip.
            if (startCalendarDay != null && endCalendarDay != null) {
                if (startCalendarDay.timeDelat(endCalendarDay) > 30) {
                    ToastUtils.showToast(mActivity, "抱歉，时间跨度不能大于30天！");
                    return;
                }
                mTvDate.setText(getShowDate());
                baseDialog.dismiss();
                currentCalendarDay = endCalendarDay;
                refreshSum();
            } else {
                ToastUtils.showToast(mActivity, "请点击日历选择起始时间和截止时间");
            }
        });

        ivLeft.setOnClickListener(v -> baseDialog.dismiss());
    }

    /**
     * Formats the range label, first filling in the default seven-day range if either bound is
     * null. When both ends fall in the same year, the year is written only once, on the start
     * date; otherwise both dates carry a year.
     */
    private String getShowDate() {
        StringBuilder stringBuilder = new StringBuilder();
        if (startCalendarDay == null || endCalendarDay == null) {
            endCalendarDay = CalendarUtils.getToday();
            startCalendarDay = CalendarUtils.nextDay(-6);
        }

        if (startCalendarDay.year == endCalendarDay.year) {
            stringBuilder.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日"));
            stringBuilder.append("~");
            stringBuilder.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "M月d日"));
        } else {
            stringBuilder.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日"));
            stringBuilder.append("~");
            stringBuilder.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "yyyy年M月d日"));
        }
        return stringBuilder.toString();
    }
}
