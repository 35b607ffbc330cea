/*
 * Shows a user's blood-oxygen self-test history for a date range, as a curve chart and as a list
 * grouped by day. doBusiness sets a default range ending today. It then runs xyChart, which fills
 * lst_dbBlood, lst_max and lst_min from the local database on the main thread, and xyData, which
 * loads the day groups for the list on the disk IO thread. The range dialog, the max/min/all
 * toggles and a confirmed delete each run these loaders again. Touch handling moves the chart
 * cursor using validFlag and lst_dbBlood, which must stay index-aligned with the chart's point x
 * positions.
 */
package custom.wbr.com.funclibselftesting;

import adapter.UIXYAdapter;
import adapter.UIXYCategoryAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.SelfTest;
import bean.UIXYCategory;

import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CurveChartView;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Also acts as the delete callback of the list adapter, which is why it is passed as the listener
 * in doBusiness.
 */
public class SelfTestBloodOxygenHistoryActivity extends BaseActivity implements UIXYAdapter.DelListener{
    private ImageView imgv_right;

    private TextView tv_time,tvDatePic;
    private LinearLayout linear_chart, linear_list,linear_xy;
    private View view_chart, view_list;

    private LinearLayout linear_max, linear_min, linear_all;
    private ImageView imgv_max, imgv_min, imgv_all;
    private TextView tv_max, tv_min, tv_all;

    private CurveChartView curveChartView;
    /**
     * Per-day maximum and minimum readings, one entry per day that has a record, in the same order
     * as lst_dbBlood. Readings below 50 are stored as 0. Both lists are rebuilt by every xyChart
     * call.
     */
    private List<Integer> lst_max, lst_min;

    private View cl_time;

    private ListView lsv_xy;
    private UIXYCategoryAdapter uiXYAdapter;
    /**
     * 血氧数据
     */
    private List<UIXYCategory> lst_xyCategory;
    /**
     * Last record of each day in the range, only for days that have one. Index k here matches
     * chart point k, so touch handling reads createTime from it to label the cursor.
     */
    private List<BrzDbBloodOxygen> lst_dbBlood;

    /**
     * Builds a plain explicit intent with no extras. The date range always starts from the default
     * here, because it is not carried in the intent.
     */
    public static Intent jumpIntent(Activity activity){
        Intent intent = new Intent(activity,SelfTestBloodOxygenHistoryActivity.class);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_blood_oxygen_history;
    }

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        ((TextView)findViewById(R.id.tv_title)).setText("血氧测试");
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        imgv_right = findViewById(R.id.title_right);
        imgv_right.setImageDrawable(getResources().getDrawable(R.drawable.s_s_44_20000_20));
        imgv_right.setVisibility(View.VISIBLE);

        tv_time = findViewById(R.id.tv_date);

        curveChartView = findViewById(R.id.curveRectangleChartView);

        linear_chart = findViewById(R.id.linear_xy_chart);
        view_chart = findViewById(R.id.view_chart);
        linear_list= findViewById(R.id.linear_xy_list);
        view_list = findViewById(R.id.view_list);
        lsv_xy= findViewById(R.id.lsv_xy);
        linear_xy= findViewById(R.id.linear_xy);
        // With no day groups in the adapter, the list shows linear_xy instead. Tapping it opens
        // manual input.
        lsv_xy.setEmptyView(linear_xy);

        cl_time = findViewById(R.id.cl_time);

        linear_max = findViewById(R.id.linear_max);
        imgv_max = findViewById(R.id.imgv_max);
        tv_max = findViewById(R.id.tv_max);

        linear_min = findViewById(R.id.linear_min);
        imgv_min = findViewById(R.id.imgv_min);
        tv_min = findViewById(R.id.tv_min);

        linear_all = findViewById(R.id.linear_all);
        imgv_all = findViewById(R.id.imgv_all);
        tv_all = findViewById(R.id.tv_all);
        tvDatePic = findViewById(R.id.tv_date_pic);
    }

    @Override
    public void doBusiness() {
        lst_dbBlood = new ArrayList<>();
        // Starts in "all" mode, so the first xyChart draws both the max and the min series.
        selPos = 2;
        setListener();
        curveChartView.setYNumber(CurveChartView.Y_NUMBER_SPO2);
        lst_xyCategory = new ArrayList<>();
        uiXYAdapter = new UIXYCategoryAdapter(this, lst_xyCategory,this);
        lsv_xy.setAdapter(uiXYAdapter);

        // These fields stay null until this point, so the default range is computed here: today
        // back to the day given by CalendarUtils.nextDay(-6). getShowDate uses the same default.
        if(null == endCalendarDay){
            endCalendarDay = CalendarUtils.getToday();
        }
        if(null == startCalendarDay){
            startCalendarDay = CalendarUtils.nextDay(-6);
        }
        // The date badge shows only the day-of-month number of the range end.
        tvDatePic.setText(String.valueOf(endCalendarDay.day));
        tv_time.setText(getShowDate());

        // xyChart finishes before this returns. xyData only schedules its work, so the list fills
        // in later on the main thread.
        xyChart();
        xyData();
        view_chart.setVisibility(View.VISIBLE);
        view_list.setVisibility(View.INVISIBLE);
        findViewById(R.id.linear_baifenbi).setVisibility(View.VISIBLE);

        // After 500 ms the first run posts a click on the "all" toggle to the UI thread and
        // cancels the timer there. The click goes through maxMinAll(2), which ticks the "all" box
        // and runs xyChart again.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() ->{
                    //设置默认数据范围
                    linear_all.performClick();
                    timer.cancel();
                });
            }
        }, 500, 200);

    }
    /**
     * Start and end of the shown range, both inclusive. They are null only while the range dialog
     * is open and no new range has been picked.
     */
    private CalendarDay endCalendarDay;
    private CalendarDay startCalendarDay;
    /**
     * 日期范围选择器
     */
    private void showAlertDialog() {
        // Both dates are cleared before the dialog opens, so confirming requires a new range to be
        // picked. If the dialog is closed with the left icon, the previous range is restored.
        // xyChart and xyData are not run again at that point.
        final CalendarDay oldStartCalendarDay = startCalendarDay;
        final CalendarDay oldEndCalendarDay = endCalendarDay;
        startCalendarDay = null;
        endCalendarDay = null;

        BaseDialog baseDialog = new BaseDialog
                .Builder(mActivity)
                .fullWidth()
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar)
                .create();
        baseDialog.show();

        // The dialog's views are looked up after show(), once its content view exists.
        PreNextView preNextView = baseDialog.findViewById(R.id.pre_next_view);
        SmartCalendarView smartCalendarView = baseDialog.findViewById(R.id.smartCalendar);
        // Single-day taps only update the month title. A completed range writes both fields
        // straight away, before the user confirms with the right toolbar button.
        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay calendarDay) {
                Logger.d(">>>","onDayOfMonthSelected:"+calendarDay.toString());
                preNextView.setTvTitle(calendarDay.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay startCalendarDay, CalendarDay endCalendarDay) {
                Logger.d(">>>","onDayRangedSelected:"+startCalendarDay.toString()+"~"+endCalendarDay.toString());
                // The callback's parameters have the same names as the fields, so the activity's
                // fields are reached through the qualified this.
                SelfTestBloodOxygenHistoryActivity.this.startCalendarDay = startCalendarDay;
                SelfTestBloodOxygenHistoryActivity.this.endCalendarDay = endCalendarDay;
            }
        });

        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onScrollingDateRanger(int firstVisibleItemPosition, int lastVisibleItemPosition, int centerPosition, int distance) {

            }

            // The pre/next arrows are wired only once the calendar reports its first shown month.
            // refreshState then enables or disables each arrow from canGoPrevious and canGoNext.
            @Override
            public void onInitShowCalendar(CalendarDay calendarDay) {
                Logger.d(">>>","onInitShowCalendar:"+calendarDay.toString());
                preNextView.setTvTitle(calendarDay.toYearMonthString());
                //向前、向后滚动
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

            // When scrolling stops, the title follows the calendar's current month and the arrow
            // states are recomputed.
            @Override
            public void onScrollIdelDateRanger(int firstVisibleItemPosition, int lastVisibleItemPosition, int firstVisibleItemPositionY, int centerPosition) {
                CalendarDay currentDay = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(currentDay.toYearMonthString());
                preNextView.refreshState();
            }
        });

        // The calendar limits a selection to 30 days. The confirm handler below checks the span
        // again with timeDelat.
        smartCalendarView.getSelectedController().setMaxRanger(30);

        TextView tvRight = baseDialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivLeft = baseDialog.findViewById(R.id.iv_toolbar_left);


        tvRight.setOnClickListener(v->{
            // Confirming before a full range is picked only shows a toast, and the dialog stays
            // open.
            if(null == startCalendarDay || null == endCalendarDay){
                ToastUtils.showToast(mActivity,"请点击日历选择起始时间和截止时间");
                return;
            }
            // The span comes from CalendarDay.timeDelat. Anything over 30 is rejected, and the
            // dialog stays open with the new dates kept.
            long timeDelat = startCalendarDay.timeDelat(endCalendarDay);
            if(timeDelat > 30){
                ToastUtils.showToast(mActivity,"抱歉，时间跨度不能大于30天！");
                return;
            }

            // The label is updated from the new fields before the dialog closes. Chart and list
            // are then reloaded for the new range.
            tv_time.setText(getShowDate());
            baseDialog.dismiss();

            xyChart();
            xyData();

        });

        ivLeft.setOnClickListener(v->{
            startCalendarDay = oldStartCalendarDay;
            endCalendarDay = oldEndCalendarDay;
            baseDialog.dismiss();
        });
    }

    @Override
    public void delItem(int categoryPos, int currentItem) {
        BaseDialog baseDialog = new BaseDialog.Builder(this)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm,"删除")
                .setText(R.id.dialog_message,"是否删除")
                .setOnClickListener(R.id.dialog_cancel, (dialog, view) -> {
                    dialog.dismiss();
                })
                .setOnClickListener(R.id.dialog_confirm, (dialog, view) -> {
                    dialog.dismiss();
                    //删除数据
                    UIXYCategory uixyCategory = lst_xyCategory.get(categoryPos);
                    BrzDbBloodOxygen brzDbBloodHp = uixyCategory.getItem(currentItem + 1);
                    if (brzDbBloodHp.localOperation(this, -1)) {
                        ToastUtils.showToast(view.getContext(), "删除成功");
                        // Request body for the server delete: the current user's token, the
                        // current time formatted as yyyy-MM-dd HH:mm:ss, and the record's oxId.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("token", SpfUser.getInstance().getCurrUserToken());
                        map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                        map.put("oxId", brzDbBloodHp.oxId);
                        // Chart and list reload only inside delOx's completion callback, so the
                        // deleted row stays visible until the server replies.
                        delOx(this, map, brzDbBloodHp);
                    }
                }).create();
        baseDialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page timing is paired with onResume. Both use the same string resource as the page name.
        MobclickAgent.onPageEnd(getString(R.string.UIBloodHistoryActivity)); // 必须返回值与 onPageStart 传入的 viewName 一致
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.UIBloodHistoryActivity)); // 必须返回值与 onPageStart 传入的 viewName 一致
        MobclickAgent.onResume(this);
    }

    /**
     * When the server reports success, the local record is updated again through netOperation. The
     * list and the chart reload whether the request succeeds or fails.
     */
    private void delOx(Context context, Map<String, Object> param, BrzDbBloodOxygen dbBlood) {
        // Posts the JSON body to the user's base URL plus ox/delox. The callback does not inspect
        // why a failed request failed.
        OkNet.post().url(SpfUser.getBaseUrl()+"ox/delox")
                .upJson(param)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    dbBlood.netOperation(context);
                }
                // The reload reads the current range fields, so it uses whatever range is set when
                // the reply arrives.
                xyData();
                xyChart();
            }
        });
    }


    /**
     * Resets all three toggles to unchecked grey, then checks the one given by pos and redraws the
     * chart in that mode. A pos outside 0 to 2 leaves all three unchecked and does not redraw.
     */
    private void maxMinAll(int pos) {
        imgv_max.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_max.setTextColor(getResources().getColor(R.color.color_999999));
        imgv_min.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_min.setTextColor(getResources().getColor(R.color.color_999999));
        imgv_all.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_all.setTextColor(getResources().getColor(R.color.color_999999));

        switch (pos) {
            case 0:
                // 最大值
                imgv_max.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_max.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 0;
                xyChart();
                break;
            case 1:
                // 最小值
                imgv_min.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_min.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 1;
                xyChart();
                break;
            case 2:
                // 全部
                imgv_all.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_all.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 2;
                xyChart();
                break;
        }
    }

    /**
     * Wires every click and touch handler once, from doBusiness, after the views have been found
     * in initView.
     */
    private void setListener() {
        imgv_right.setOnClickListener(view -> showWindowSelect(view));


        // The chart tab shows the chart, the percent header and the range bar on a white
        // background.
        linear_chart.setOnClickListener(view -> {
            findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            view_chart.setVisibility(View.VISIBLE);
            view_list.setVisibility(View.INVISIBLE);
            findViewById(R.id.linear_chart).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_baifenbi).setVisibility(View.VISIBLE);

            cl_time.setVisibility(View.VISIBLE);
        });
        // The list tab hides the chart, the percent header and the range bar, so the range cannot
        // be changed while the list is showing.
        linear_list.setOnClickListener(view -> {
            findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
            view_chart.setVisibility(View.INVISIBLE);
            view_list.setVisibility(View.VISIBLE);
            findViewById(R.id.linear_chart).setVisibility(View.GONE);
            findViewById(R.id.linear_baifenbi).setVisibility(View.GONE);


            cl_time.setVisibility(View.GONE);
        });

        // Returning true consumes every touch on the chart, so it keeps receiving the move and up
        // events of the same gesture.
        curveChartView.setOnTouchListener((View v, MotionEvent motionEvent) -> {
            setMotionEvent(motionEvent);
            return true;
        });

        linear_xy.setOnClickListener(view -> startActivity(SelfTestBloodOxygenManualInputActivity.jumpIntent(this)));
        findViewById(R.id.imgv_xy_info).setOnClickListener(view -> startActivity(SelfTestBloodOxygenSettingsActivity.jumpIntent(this)));


        linear_max.setOnClickListener(view -> {
            // 最大值
            maxMinAll(0);
        });

        linear_min.setOnClickListener(view -> {
            // 最小值
            maxMinAll(1);

        });

        linear_all.setOnClickListener(view -> {
            // 全部
            maxMinAll(2);

        });

        cl_time.setOnClickListener(view -> {
            showAlertDialog();
        });
    }

    /**
     * touch事件
     */
    private void setMotionEvent(MotionEvent event) {

        int x = (int) event.getX();


        List<Integer> lst_x = curveChartView.getPointX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The last point's x is the right edge. A finger at or past it pins the cursor to
                // that point.
                if (validFlag >= 1) {
                    if (x >= lst_x.get(validFlag - 1)) {
                        // 已经超出右侧
                        curveChartView.setCurX(lst_x.get(validFlag - 1));
                    } else {
                        curveChartView.setCurX(x);
                    }
                } else {
                    curveChartView.setCurX(x);
                }

                curveChartView.postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // On move, the cursor is pinned and labelled with the last record's time when the
                // finger is past the last point.
                if (validFlag >= 1 && x >= lst_x.get(validFlag - 1)) {
                    // 已经超出右侧
                    curveChartView.setCurX(lst_x.get(validFlag - 1));
                    curveChartView.setCurXValue(lst_dbBlood.get(validFlag - 1).createTime);
                } else {
                    curveChartView.setCurX(x);
                    // The loop stops at the first point to the right of the finger, so that point
                    // and the one before it decide the label. With points at
                    // 100 and 200 and the finger at 160, 160 - 100 = 60 is greater than 200 - 160
                    // = 40, so index 1 is picked.
                    for (int k = 0; k <= validFlag - 1; k++) {
                        if (k >= 1) {
                            if (x - lst_x.get(k - 1) > lst_x.get(k) - x) {
                                curveChartView.setCurXValue(lst_dbBlood.get(k).createTime);
                            } else {
                                curveChartView.setCurXValue(lst_dbBlood.get(k - 1).createTime);
                            }
                        } else {
                            curveChartView.setCurXValue(lst_dbBlood.get(0).createTime);
                        }
                        if (x < lst_x.get(k)) {
                            break;
                        }
                    }
                }
                curveChartView.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Example of the snap on release: with points at 100 and 200 and the finger at
                // 130, the loop stops at l = 1. Because 130 - 100 = 30 is not greater than 200 -
                // 130 = 70, the cursor lands on 100 and takes the time of record 0.
                if (validFlag >= 1 && lst_x.get(validFlag - 1) <= x) {
                    // 已经超出右侧
                    curveChartView.setCurX(lst_x.get(validFlag - 1));
                } else {
                    // 松手时吸附到距离最近的数据点
                    for (int l = 0; l <= validFlag - 1; l++) {
                        if (x < lst_x.get(l)) {
                            // l is 0 only when the finger is left of the first point, and then the
                            // cursor snaps to the first point.
                            if (l >= 1 && l < validFlag) {
                                if (x - lst_x.get(l - 1) > lst_x.get(l) - x) {
                                    curveChartView.setCurX(lst_x.get(l));
                                    curveChartView.setCurXValue(lst_dbBlood.get(l).createTime);
                                } else {
                                    curveChartView.setCurX(lst_x.get(l - 1));
                                    curveChartView.setCurXValue(lst_dbBlood.get(l - 1).createTime);
                                }
                            } else {
                                curveChartView.setCurX(lst_x.get(0));
                                curveChartView.setCurXValue(lst_dbBlood.get(0).createTime);
                            }
                            break;
                        } else {
                            if (x > lst_x.get(validFlag - 1)) {
                                x = validFlag - 1;
                                curveChartView.setCurXValue(lst_dbBlood.get(l).createTime);
                                curveChartView.setCurX(lst_x.get(l));
                            }
                        }
                    }
                }

                curveChartView.postInvalidate();
                break;
        }
    }



    private PopupWindow popupWindowSelect;
    /**
     * The popup is 180 dp wide and five rows of 45 dp tall, which is 225 dp. Its top edge sits 10
     * dp below the title icon's bottom, and it is inset 10 dp from the window's end edge.
     */
    private void showWindowSelect(View parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.layout_popupwindow_selftest, null);
            RelativeLayout rl_XY = contentView.findViewById(R.id.rl_fev1);
            RelativeLayout rl_xt = contentView.findViewById(R.id.rl_oxygen);
            RelativeLayout rl_temp = contentView.findViewById(R.id.rl_mmrc);
            RelativeLayout rl_heart = contentView.findViewById(R.id.rl_cat);
            RelativeLayout rl_CAT = contentView.findViewById(R.id.rl_copd);
            RelativeLayout rl_6mwt = contentView.findViewById(R.id.rl_6mwt);

            int dip2px = DpSpPxUtils.dip2px(this, 45) * 5;
            popupWindowSelect = new PopupWindow(contentView, DpSpPxUtils.dip2px(this, 180), dip2px);
            // Focusable and outside-touchable, with a background drawable set, so a tap outside
            // the popup closes it.
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.setClippingEnabled(true);
            int[] location = new int[2];
            parent.getLocationInWindow(location);

            int y = location[1] + parent.getHeight() + DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(parent, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(this, 10), y);

            // Each visible row first dismisses the popup and then opens another self-test history.
            // Three rows go through SelfTestPublicHistoryActivity with a different SelfTest type.
            rl_temp.setVisibility(View.VISIBLE);
            rl_temp.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_mMRC));
            });
            rl_heart.setVisibility(View.VISIBLE);
            rl_heart.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_CAT));
            });
            rl_CAT.setVisibility(View.VISIBLE);
            rl_CAT.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_COPD));
            });
            rl_6mwt.setVisibility(View.VISIBLE);
            rl_6mwt.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                ActivityJump.jumpSelfTest6mwtHistory(this);
            });
            rl_XY.setVisibility(View.VISIBLE);
            rl_XY.setOnClickListener(view ->{
                popupWindowSelect.dismiss();
                startActivity(SelfTestFev1HistoryActivity.jumpIntent(this));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chart mode: 0 draws the maxima, 1 the minima, 2 both. doBusiness sets it to 2 before the
     * first draw.
     */
    private int selPos = 0;

    /**血氧图表*/
    private void xyChart(){
        lst_dbBlood.clear();
        lst_max = new ArrayList<>();
        lst_min = new ArrayList<>();

        List<String> rangerDayList = CalendarUtils.getRangerDayList(startCalendarDay, endCalendarDay);
        for (String range : rangerDayList) {
            long l = TimeUtils.time2Stamp(range, "yyyy-MM-dd");
            long l1 = TimeUtils.stampDayMin(l);
            BrzDbBloodOxygen brzDbBloodOxygen = BrzDbBloodOxygen.loadLastByDay(this, l1);

            int[] oxygens = BrzDbBloodOxygen.loadMaxMinOxygen(this, l1);
            int max = oxygens[1];
            int min = oxygens[0];
            // Readings under 50 are drawn as 0. For example, a day with min 45 and max 97 becomes
            // min 0 and max 97.
            if(min<50){
                min = 0;
            }
            if(max<50){
                max = 0;
            }
            if(null !=  brzDbBloodOxygen){
                lst_dbBlood.add(brzDbBloodOxygen);
                lst_min.add(min);
                lst_max.add(max);
            }
        }

        // The chart is told how many points are valid. The same count bounds every index used in
        // setMotionEvent.
        validFlag = lst_dbBlood.size();
        curveChartView.setValidFlag(validFlag);
        // Only one branch runs for each selPos value. The trailing number passed with each series
        // goes unchanged to the chart.
        if (selPos == 2) {
            curveChartView.setPointsY(lst_max, lst_min, 1);
        }
        if (selPos == 1) {
            curveChartView.setPointsY(lst_min, 2);
        }
        if (selPos == 0) {
            curveChartView.setPointsY(lst_max, 1);
        }
        curveChartView.setShowModel(CurveChartView.SHOW_MODEL_MONTH);
        curveChartView.postInvalidate();

        // Puts the cursor on the most recent point after a redraw. With no data, validFlag - 1 is
        // -1, so get throws and the exception is caught and printed. The cursor then keeps
        // whatever position it had before.
        try {
            List<Integer> lst_x = curveChartView.getPointX();
            curveChartView.setCurX(lst_x.get(validFlag - 1));
            curveChartView.setCurXValue(lst_dbBlood.get(validFlag - 1).createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Number of entries in lst_dbBlood after the last xyChart run, which is also the number of
     * chart points with data.
     */
    private int validFlag;

    private void xyData(){
        // Loading runs on the disk IO thread into a separate list. The adapter's backing list is
        // replaced and notified on the main thread.
        ArchTaskExecutor.getInstance().executeOnDiskIO(()->{
            List<UIXYCategory> loaded = new ArrayList<>();
            // Both ends are turned into start-of-day stamps before the query, so the whole end day
            // is covered by loadValidByDate.
            long startTime = TimeUtils.stampDayMin(startCalendarDay.getDate().getTime());
            long endTime = TimeUtils.stampDayMin(endCalendarDay.getDate().getTime());
            BrzDbBloodOxygen.loadValidByDate(mActivity, startTime, endTime);

            // The grouped pairs come from loadGroupDBBloodByDay, called right after
            // loadValidByDate on the same thread. Each pair becomes one category, with the day
            // string as its header and that day's records as its items.
            List<Pair<String, List<BrzDbBloodOxygen>>> lst_pairs = BrzDbBloodOxygen.loadGroupDBBloodByDay(mActivity);
            for(Pair<String,List<BrzDbBloodOxygen>> pair :lst_pairs ){
                UIXYCategory uixyCategory = new UIXYCategory(pair.first);
                uixyCategory.setCategoryItem(pair.second);
                loaded.add(uixyCategory);
            }
            ArchTaskExecutor.getInstance().executeOnMainThread(()->{
                lst_xyCategory.clear();
                lst_xyCategory.addAll(loaded);
                uiXYAdapter.notifyDataSetChanged();
            });
        });
    }



    /**
     * Builds the range label for the date bar, and resets the range to its default first if either
     * end is null. When both ends fall in the same year, only the start carries the year;
     * otherwise both ends are written with year, month and day.
     */
    private String getShowDate(){
        StringBuilder stringBuilder = new StringBuilder();
        if ((null == startCalendarDay || null == endCalendarDay)) {
            //初始化
            endCalendarDay = CalendarUtils.getToday();
            startCalendarDay = CalendarUtils.nextDay(-6);
        }
        if (startCalendarDay.year == endCalendarDay.year) {
            stringBuilder.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(),"yyyy年M月d日"));
            stringBuilder.append("~");
            stringBuilder.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(),"M月d日"));
        } else {
            stringBuilder.append(TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(),"yyyy年M月d日"));
            stringBuilder.append("~");
            stringBuilder.append(TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(),"yyyy年M月d日"));
        }
        return stringBuilder.toString();
    }

}
