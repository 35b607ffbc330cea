/*
 * Shows the user's lung-function test history for a date range, both as four curve charts
 * (FEV1/FVC ratio, FEV1, FVC, PEF) and as a list grouped by day, with delete and a calendar range
 * picker. doBusiness sets a default range ending today and starting at CalendarUtils.nextDay(-6),
 * wires the listeners, then fills both views. fev1Chart reads the records day by day on the
 * calling thread into lst_dbfev1, whose index i is chart point i; validFlag holds their count, and
 * setMotionEvent relies on both to move one shared cursor and date label across all four charts.
 * fev1Data loads the grouped list on a disk IO thread and swaps it into the adapter's list on the
 * main thread. Both loaders run again after onRestart, after a confirmed range and after a delete.
 */
package custom.wbr.com.funclibselftesting;

import adapter.UIFgnyAdapter;
import adapter.UIFgnyCategoryAdapter;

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
import android.widget.ScrollView;
import android.widget.TextView;

import bean.SelfTest;
import bean.UIFev1Category;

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
import custom.wbr.com.libdb.BrzDbFev1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * @use 肺功能仪检测历史
 */
public class SelfTestFev1HistoryActivity extends BaseActivity implements UIFgnyAdapter.DelListener {

    private ImageView imgv_right;
    private LinearLayout linear_chart;
    private View view_chart;
    private LinearLayout linear_list;
    private View view_list;
    /**
     * All four charts get the same points count and the same cursor position, so touching any one
     * of them moves the cursor on every chart.
     */
    private CurveChartView curveChartView_fev1_fvc, curveChartView_fev1, curveChartView_fvc, curveChartView_pef;
    private View clTime;
    private LinearLayout linear_feve1;
    private TextView tv_time, tvDatePic;
    private ListView lsv_fev1;
    private ScrollView linear_fev1_chart;

    private PopupWindow popupWindowSelect;

    /**
     * The chosen range, inclusive at both ends. Both are null while the calendar dialog is open
     * and no new range has been picked yet; getShowDate and doBusiness put back a default when
     * they find null.
     */
    private CalendarDay startCalendarDay;
    private CalendarDay endCalendarDay;

    /**
     * Records in the same order as the chart points: index i here is the record drawn at X
     * position i of the charts, which is how a touch position becomes a creation-time label.
     */
    private final List<BrzDbFev1> lst_dbfev1 = new ArrayList<>();
    /**
     * The adapter is built over this same list object, so it is changed in place (clear then
     * addAll) rather than replaced, and only on the main thread.
     */
    private final List<UIFev1Category> lst_fev1Category = new ArrayList<>();

    /**
     * Callers start this screen with the returned Intent; it carries no extras.
     */
    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, SelfTestFev1HistoryActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_fev1_history;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能仪");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgv_right = findViewById(R.id.title_right);
        imgv_right.setImageDrawable(getResources().getDrawable(R.drawable.s_s_44_20000_20));
        imgv_right.setVisibility(View.VISIBLE);

        linear_chart = findViewById(R.id.linear_chart);
        view_chart = findViewById(R.id.view_chart);

        linear_list = findViewById(R.id.linear_fev1_list);
        view_list = findViewById(R.id.view_list);

        linear_fev1_chart = findViewById(R.id.linear_fev1_chart);

        curveChartView_fev1_fvc = findViewById(R.id.curveChartView_fev1_fvc);
        curveChartView_fev1 = findViewById(R.id.curveChartView_fev1);
        curveChartView_fvc = findViewById(R.id.curveChartView_fvc);
        curveChartView_pef = findViewById(R.id.curveChartView_pef);

        clTime = findViewById(R.id.cl_time);
        view_list = findViewById(R.id.view_list);
        lsv_fev1 = findViewById(R.id.lsv_fev1);
        linear_feve1 = findViewById(R.id.linear_feve1);

        tv_time = findViewById(R.id.tv_date);
        tvDatePic = findViewById(R.id.tv_date_pic);

        //默认显示折线图界面
        linear_fev1_chart.setVisibility(View.VISIBLE);

        // Eleven labels from 0 to 100 in steps of 10 for the ratio chart; fev1Chart caps its
        // values at 100 to stay on this axis.
        List<String> listY_bilv = new ArrayList<>();
        listY_bilv.add("0");
        listY_bilv.add("10");
        listY_bilv.add("20");
        listY_bilv.add("30");
        listY_bilv.add("40");
        listY_bilv.add("50");
        listY_bilv.add("60");
        listY_bilv.add("70");
        listY_bilv.add("80");
        listY_bilv.add("90");
        listY_bilv.add("100");
        curveChartView_fev1_fvc.setYNumber(listY_bilv);

        // The 0 to 10 axis is shared by the FEV1 and FVC charts, matching the cap of 10 that
        // fev1Chart applies to both values.
        List<String> listY_value = new ArrayList<>();
        listY_value.add("0");
        listY_value.add("1");
        listY_value.add("2");
        listY_value.add("3");
        listY_value.add("4");
        listY_value.add("5");
        listY_value.add("6");
        listY_value.add("7");
        listY_value.add("8");
        listY_value.add("9");
        listY_value.add("10");
        curveChartView_fev1.setYNumber(listY_value);

        curveChartView_fvc.setYNumber(listY_value);

        // PEF gets its own axis, 0 to 15 in steps of 1.5, and fev1Chart caps PEF values at 15 to
        // match.
        List<String> listY_pef = new ArrayList<>();
        listY_pef.add("0");
        listY_pef.add("1.5");
        listY_pef.add("3");
        listY_pef.add("4.5");
        listY_pef.add("6");
        listY_pef.add("7.5");
        listY_pef.add("9");
        listY_pef.add("10.5");
        listY_pef.add("12");
        listY_pef.add("13.5");
        listY_pef.add("15");
        curveChartView_pef.setYNumber(listY_pef);

    }

    @Override
    public void doBusiness() {

        // Keeps a range already set earlier and only fills in the default for a field that is
        // still null.
        if (endCalendarDay == null) {
            endCalendarDay = CalendarUtils.getToday();
        }
        if (startCalendarDay == null) {
            startCalendarDay = CalendarUtils.nextDay(-6);
        }

        // The date badge shows only the day of the month of the range end.
        tvDatePic.setText(String.valueOf(endCalendarDay.day));
        tv_time.setText(getShowDate());

        setListener();
        // The adapter is created after setListener and before the first fev1Data call, since
        // fev1Data's main-thread step calls notifyDataSetChanged on it.
        uiFgnyAdapter = new UIFgnyCategoryAdapter(this, lst_fev1Category, this);

        lsv_fev1.setAdapter(uiFgnyAdapter);
        // With no categories the list shows linear_feve1 instead, which setListener makes open the
        // manual input screen.
        lsv_fev1.setEmptyView(linear_feve1);

        fev1Chart();
        fev1Data();
    }

    /**
     * Reloads when the user comes back from another screen, such as manual input or settings, so
     * new or changed records show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        fev1Chart();
        fev1Data();
    }

    //    删除肺功能仪检测记录
    private void delFev1(Context context, Map<String, Object> params, final BrzDbFev1 dbFev1) {
        // Posts the params map as a JSON body to the base URL plus the delete path; the callback
        // runs whether or not the server accepts.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "fev1/delfev1")
                .upJson(params)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // The local record is updated for the network step only when the server accepts
                // the delete. The list and the charts are reloaded either way, so they reflect
                // whatever the database now holds.
                if (result.isSuccess()) {
                    dbFev1.netOperation(getApplicationContext());
                }
                fev1Data();
                fev1Chart();
            }
        });
    }

    /**
     * Number of records plotted by the last fev1Chart run, equal to lst_dbfev1.size(); validFlag -
     * 1 is the index of the last point and its record.
     */
    private int validFlag = 0;

    /**
     * Runs its database reads on the calling thread, which is the main thread for every caller
     * shown here, and rebuilds lst_dbfev1 from scratch each time.
     */
    private void fev1Chart() {
        // One string per day from start to end; the records of each day are appended in the order
        // loadByTestDay returns them, which sets the point order.
        List<String> dayList = CalendarUtils.getRangerDayList(startCalendarDay, endCalendarDay);
        List<Integer> lst_fev1Test = new ArrayList<>();
        List<Integer> lst_fvcTest = new ArrayList<>();
        List<Integer> lst_pefTest = new ArrayList<>();
        List<Integer> lst_showProgress = new ArrayList<>();
        lst_dbfev1.clear();

        for (String day : dayList) {
            List<BrzDbFev1> list = BrzDbFev1.loadByTestDay(this, day);
            for (int index = 0; index < list.size(); index++) {
                BrzDbFev1 bean = list.get(index);
                // The (int) cast drops the fraction before the cap, so a reading of 3.8 plots as 3
                // and 12.4 plots as 10.
                lst_fev1Test.add(Math.min(10, (int) bean.fev1Test));
                lst_fvcTest.add(Math.min(10, (int) bean.fvcTest));
                lst_pefTest.add(Math.min(15, (int) bean.pefTest));
                // The ratio value comes from getShowProgress and is capped at 100, the top of the
                // ratio axis.
                lst_showProgress.add(Math.min(bean.getShowProgress(), 100));

                lst_dbfev1.add(bean);
            }
        }

        //有效点
        validFlag = lst_dbfev1.size();

        // Each chart is told how many of its points are real data before the points themselves are
        // set.
        curveChartView_fev1_fvc.setValidFlag(validFlag);
        curveChartView_fev1.setValidFlag(validFlag);
        curveChartView_fvc.setValidFlag(validFlag);
        curveChartView_pef.setValidFlag(validFlag);

        curveChartView_fev1.setPointsY(lst_fev1Test, 1);
        curveChartView_fvc.setPointsY(lst_fvcTest, 1);
        curveChartView_pef.setPointsY(lst_pefTest, 1);
        curveChartView_fev1_fvc.setPointsY(lst_showProgress, 1);

        //确定曲线类型
        curveChartView_fev1.setShowModel(CurveChartView.SHOW_MODEL_MONTH);
        curveChartView_fvc.setShowModel(CurveChartView.SHOW_MODEL_MONTH);
        curveChartView_pef.setShowModel(CurveChartView.SHOW_MODEL_MONTH);
        curveChartView_fev1_fvc.setShowModel(CurveChartView.SHOW_MODEL_MONTH);

        // With no records validFlag is 0 and get(-1) throws; the catch leaves the cursor unset so
        // an empty range simply draws no cursor.
        try {
            // The FEV1 chart's X positions are used for all four charts, here and in
            // setMotionEvent.
            List<Integer> lst_pointX = curveChartView_fev1.getPointX();

            // The cursor starts on the newest point, the last one in lst_dbfev1, with that
            // record's creation time as its label.
            curveChartView_fev1_fvc.setCurX(lst_pointX.get(validFlag - 1));
            curveChartView_fev1.setCurX(lst_pointX.get(validFlag - 1));
            curveChartView_fvc.setCurX(lst_pointX.get(validFlag - 1));
            curveChartView_pef.setCurX(lst_pointX.get(validFlag - 1));

            curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_fev1.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_pef.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private UIFgnyCategoryAdapter uiFgnyAdapter;

    /**
     * Loads the grouped list on the disk IO thread and then refreshes the adapter on the main
     * thread. lst_fev1Category is cleared and refilled on the main thread, since the adapter holds
     * the same list.
     */
    private void fev1Data() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // Built off the main thread as a separate list so the adapter's list is never
                // touched from the IO thread.
                final List<UIFev1Category> loaded = new ArrayList<>();

                // Both range ends go through TimeUtils.stampDayMin before the query, so the bounds
                // are computed from the day and not the time of day of the CalendarDay values.
                long startTime = TimeUtils.stampDayMin(startCalendarDay.getDate().getTime());
                long endTime = TimeUtils.stampDayMin(endCalendarDay.getDate().getTime());

                BrzDbFev1.loadValidByDate(mActivity, startTime, endTime);

                // Each pair becomes one category: pair.first is its header string and pair.second
                // its records.
                List<Pair<String, List<BrzDbFev1>>> listPair = BrzDbFev1.loadGroupBbFev1ByDay(mActivity);
                for (Pair<String, List<BrzDbFev1>> pair : listPair) {
                    UIFev1Category category = new UIFev1Category(pair.first);
                    category.setCategoryItem(pair.second);
                    loaded.add(category);
                }

                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and refill happen together in one main-thread task, so the adapter
                        // never sees a half-filled list.
                        lst_fev1Category.clear();
                        lst_fev1Category.addAll(loaded);
                        uiFgnyAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void setListener() {

        // The title bar's right icon opens the popup that switches to the other self-test history
        // screens.
        imgv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindowSelect(v);
            }
        });

        // Chart tab: white backdrop, chart indicator and charts shown, list hidden and the date
        // bar shown again; the charts are rebuilt from the database.
        linear_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                view_chart.setVisibility(View.VISIBLE);
                view_list.setVisibility(View.INVISIBLE);
                linear_fev1_chart.setVisibility(View.VISIBLE);
                lsv_fev1.setVisibility(View.GONE);
                clTime.setVisibility(View.VISIBLE);

                fev1Chart();
            }
        });

        // List tab: grey backdrop, list shown, and the date bar and charts hidden; the list keeps
        // what fev1Data last loaded.
        linear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                view_chart.setVisibility(View.INVISIBLE);
                view_list.setVisibility(View.VISIBLE);
                lsv_fev1.setVisibility(View.VISIBLE);
                clTime.setVisibility(View.GONE);
                linear_fev1_chart.setVisibility(View.GONE);
            }
        });

        linear_feve1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1ManualInputActivity.jumpIntent(SelfTestFev1HistoryActivity.this));
            }
        });

        // Returning true consumes every event, so the chart keeps receiving the MOVE and UP events
        // that follow a DOWN and all of them go to setMotionEvent.
        curveChartView_fev1_fvc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMotionEvent(event);
                return true;
            }
        });

        curveChartView_fev1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMotionEvent(event);
                return true;
            }
        });

        curveChartView_fvc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMotionEvent(event);
                return true;
            }
        });

        curveChartView_pef.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMotionEvent(event);
                return true;
            }
        });

        // All four info icons open the same settings screen.
        findViewById(R.id.imgv_fev1_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1SettingsActivity.jumpIntent(SelfTestFev1HistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_fvc_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1SettingsActivity.jumpIntent(SelfTestFev1HistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_pef_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1SettingsActivity.jumpIntent(SelfTestFev1HistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_xy_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1SettingsActivity.jumpIntent(SelfTestFev1HistoryActivity.this));
            }
        });

        // Tapping the date bar opens the range picker dialog.
        clTime.setOnClickListener(v -> showAlertDialog());
    }


    /**
     * Maps one touch X coordinate onto the cursor of all four charts. DOWN puts the cursor under
     * the finger, MOVE also picks the nearest point's date as the label, and UP snaps the cursor
     * to the nearest point. In every case an X at or right of the last point is pinned to that
     * point. With validFlag 0 the loops do not run and no record is read, so an empty chart only
     * moves the cursor.
     */
    private void setMotionEvent(MotionEvent event) {
        int xPos = (int) event.getX();
        List<Integer> lst_pointX = curveChartView_fev1.getPointX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The validFlag check comes first so lst_pointX.get(-1) is never evaluated on an
                // empty chart.
                if (validFlag >= 1 && xPos >= lst_pointX.get(validFlag - 1)) {
                    curveChartView_fev1_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_pointX.get(validFlag - 1));

                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_pef.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                } else {
                    curveChartView_fev1_fvc.setCurX(xPos);
                    curveChartView_fev1.setCurX(xPos);
                    curveChartView_fvc.setCurX(xPos);
                    curveChartView_pef.setCurX(xPos);

                    // The loop stops at the first point right of the finger, so that point and the
                    // one before it decide the label.
                    for (int index = 0; index <= validFlag - 1; index++) {
                        // Worked example with points at X 100, 200 and 300 and the finger at 240:
                        // index 0 labels record 0; index 1 compares 140 with -40 and labels record
                        // 1; index 2 compares 40 with 60, keeps record 1 and breaks since 240 <
                        // 300. At 260 the last step compares 60 with 40 and picks record 2. A tie
                        // goes to the earlier point.
                        if (index >= 1) {
                            int qtPosX = xPos - lst_pointX.get(index - 1);
                            int zhPosX = lst_pointX.get(index) - xPos;
                            if (qtPosX > zhPosX) {
                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                            } else {
                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                            }
                        } else {
                            curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_fev1.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_pef.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                        }
                        if (xPos < lst_pointX.get(index)) {
                            break;
                        }
                    }

                }
                // postInvalidate on each chart makes it redraw with the new cursor.
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // DOWN moves the cursor only; the label keeps whatever value it already had until
                // a MOVE or UP sets it.
                if (validFlag >= 1 && xPos >= lst_pointX.get(validFlag - 1)) {
                    curveChartView_fev1_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_pointX.get(validFlag - 1));
                } else {
                    curveChartView_fev1_fvc.setCurX(xPos);
                    curveChartView_fev1.setCurX(xPos);
                    curveChartView_fvc.setCurX(xPos);
                    curveChartView_pef.setCurX(xPos);
                }
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Same bound as the other branches, written with the operands swapped.
                if (validFlag >= 1 && lst_pointX.get(validFlag - 1) <= xPos) {

                    curveChartView_fev1_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_pointX.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_pointX.get(validFlag - 1));

                } else {

                    // Finds the first point right of the finger and snaps to whichever of it and
                    // the point before is closer. With points at 100, 200 and 300, a lift at 240
                    // compares 40 with 60 and snaps to 200 with record 1; a lift at 50 is left of
                    // the first point and snaps to 100 with record 0.
                    for (int index = 0; index <= validFlag - 1; index++) {
                        if (xPos < lst_pointX.get(index)) {
                            if (index >= 1 && index < validFlag) {
                                int qtPosX = xPos - lst_pointX.get(index - 1);
                                int zhPosX = lst_pointX.get(index) - xPos;
                                if (qtPosX > zhPosX) {
                                    curveChartView_fev1_fvc.setCurX(lst_pointX.get(index));
                                    curveChartView_fev1.setCurX(lst_pointX.get(index));
                                    curveChartView_fvc.setCurX(lst_pointX.get(index));
                                    curveChartView_pef.setCurX(lst_pointX.get(index));

                                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                    curveChartView_pef.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                                } else {

                                    curveChartView_fev1_fvc.setCurX(lst_pointX.get(index - 1));
                                    curveChartView_fev1.setCurX(lst_pointX.get(index - 1));
                                    curveChartView_fvc.setCurX(lst_pointX.get(index - 1));
                                    curveChartView_pef.setCurX(lst_pointX.get(index - 1));

                                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                    curveChartView_pef.setCurXValue(lst_dbfev1.get(index - 1).getCreateTime());
                                }
                                break;

                            } else {

                                curveChartView_fev1_fvc.setCurX(lst_pointX.get(0));
                                curveChartView_fev1.setCurX(lst_pointX.get(0));
                                curveChartView_fvc.setCurX(lst_pointX.get(0));
                                curveChartView_pef.setCurX(lst_pointX.get(0));

                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(0).getCreateTime());

                                break;
                            }
                        } else if (xPos > lst_pointX.get(validFlag - 1)) {
                            xPos = validFlag - 1;

                            curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                            curveChartView_fev1.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                            curveChartView_fvc.setCurXValue(lst_dbfev1.get(index).getCreateTime());
                            curveChartView_pef.setCurXValue(lst_dbfev1.get(index).getCreateTime());

                            curveChartView_fev1_fvc.setCurX(lst_pointX.get(index));
                            curveChartView_fev1.setCurX(lst_pointX.get(index));
                            curveChartView_fvc.setCurX(lst_pointX.get(index));
                            curveChartView_pef.setCurX(lst_pointX.get(index));
                        }
                    }
                }
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();

                break;
        }
    }

    @Override
    public void delItem(int pos, int position) {
        new BaseDialog.Builder(this)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm, "删除")
                .setText(R.id.dialog_message, "是否删除")
                .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // The dialog closes before the delete runs, whatever its result.
                        dialog.dismiss();

                        BrzDbFev1 dbFv1 = lst_fev1Category.get(pos).getItem(position + 1);
                        // The local change comes first; only when it returns true is the success
                        // toast shown and the server asked to delete the same record.
                        boolean r = dbFv1.localOperation(SelfTestFev1HistoryActivity.this, -1);
                        if (r) {
                            ToastUtils.showToast(view.getContext(), "删除成功");
                            Map<String, Object> map = new HashMap<>();
                            map.put("token", SpfUser.getInstance().getCurrUserToken());
                            // The update time is the current moment formatted as "yyyy-MM-dd
                            // HH:mm:ss".
                            map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                            // fev1Id identifies the record to the server; the token identifies the
                            // current user.
                            map.put("fev1Id", dbFv1.fev1Id);

                            delFev1(SelfTestFev1HistoryActivity.this, map, dbFv1);
                        }
                    }
                })
                .create().show();

    }

    /**
     * Builds a new popup on each tap, listing the other self-test history screens; each entry
     * closes the popup and starts its screen. Any exception while building it is printed and no
     * popup appears.
     */
    private void showWindowSelect(View v) {
        try {
            LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE);
            View popupWindow = mLayoutInflater.inflate(R.layout.layout_popupwindow_selftest, null);

            RelativeLayout rl_fev1 = popupWindow.findViewById(R.id.rl_fev1);
            RelativeLayout rl_oxygen = popupWindow.findViewById(R.id.rl_oxygen);
            RelativeLayout rl_mmrc = popupWindow.findViewById(R.id.rl_mmrc);
            RelativeLayout rl_cat = popupWindow.findViewById(R.id.rl_cat);
            RelativeLayout rl_copd = popupWindow.findViewById(R.id.rl_copd);
            RelativeLayout rl_walk = popupWindow.findViewById(R.id.rl_6mwt);

            // Sized for five 45dp rows, one for each entry made visible below.
            int height = DpSpPxUtils.dip2px(this, 45) * 5;
            popupWindowSelect = new PopupWindow(
                    popupWindow, DpSpPxUtils.dip2px(this, 180), height);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so a tap outside the
            // popup dismisses it.
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            v.getLocationInWindow(location);
            // Places the popup just under the anchor: the anchor's window Y plus its height plus
            // 10dp. For an anchor at Y 60px, 120px tall, on a screen where 10dp is 30px, the popup
            // top lands at 210px, 10dp in from the right edge.
            int yOffset = location[1] + v.getHeight() + DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(v, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(this, 10), yOffset);

            rl_oxygen.setVisibility(View.VISIBLE);
            rl_oxygen.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(this));
            });

            rl_mmrc.setVisibility(View.VISIBLE);
            rl_mmrc.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_mMRC));
            });

            rl_cat.setVisibility(View.VISIBLE);
            rl_cat.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_CAT));
            });

            rl_copd.setVisibility(View.VISIBLE);
            rl_copd.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                startActivity(SelfTestPublicHistoryActivity.jumpIntent(this, SelfTest.TYPE_COPD));
            });

            rl_walk.setVisibility(View.VISIBLE);
            rl_walk.setOnClickListener(view -> {
                popupWindowSelect.dismiss();
                ActivityJump.jumpSelfTest6mwtHistory(this);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for the analytics library; onPause ends the same page name, so both must
        // use the same string resource.
        MobclickAgent.onPageStart(getString(R.string.UIFgnyHistoryActivity)); //统计页面
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIFgnyHistoryActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * The range is nulled before the dialog opens, so a range must be picked anew. If the dialog
     * is closed without confirming, the previous range is restored.
     */
    private void showAlertDialog() {

        // Copies of the current range, put back if the user leaves through the back icon.
        final CalendarDay lastStartDay = startCalendarDay;
        final CalendarDay lastEndDay = endCalendarDay;
        startCalendarDay = null;
        endCalendarDay = null;

        // setCancelable(false) blocks the back key and outside taps, so the dialog is meant to
        // close through the two toolbar buttons below, each of which either restores the range or
        // sets a new one.
        BaseDialog baseDialog = new BaseDialog.Builder(mActivity).fullWidth()
                .setCancelable(false).setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar).create();
        baseDialog.show();

        PreNextView preNextView = (PreNextView) baseDialog.findViewById(R.id.pre_next_view);
        final SmartCalendarView smartCalendarView = (SmartCalendarView) baseDialog.findViewById(R.id.smartCalendar);


        // Picking a single day only updates the month title; startCalendarDay and endCalendarDay
        // are set only by a completed range.
        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay calendarDay) {
                Logger.d(">>>", "onDayOfMonthSelected:" + calendarDay.toString());
                String dateStr = calendarDay.toYearMonthString();
                preNextView.setTvTitle(dateStr);
            }

            @Override
            public void onDayRangedSelected(CalendarDay startDay, CalendarDay endDay) {
                Logger.d(">>>", "onDayRangedSelected:" + startDay.toString() + "~" + endDay.toString());
                startCalendarDay = startDay;
                endCalendarDay = endDay;
            }
        });
        // Keeps the month title and the previous and next arrows in step with the calendar as it
        // first shows and after each scroll stops.
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onInitShowCalendar(CalendarDay initDay) {
                Logger.d(">>>", "onInitShowCalendar:" + initDay.toString());
                String dateStr = initDay.toYearMonthString();
                preNextView.setTvTitle(dateStr);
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
            public void onScrollingDateRanger(int startYear, int startMonth, int endYear, int endMonth) {
            }

            @Override
            public void onScrollIdelDateRanger(int startYear, int startMonth, int endYear, int endMonth) {
                CalendarDay centerDate = smartCalendarView.getCurrentDay();
                String dateStr = centerDate.toYearMonthString();
                preNextView.setTvTitle(dateStr);
                preNextView.refreshState();
            }
        });
        // The calendar itself limits a range to 30 days; the confirm button checks the span again
        // before accepting it.
        smartCalendarView.getSelectedController().setMaxRanger(30);

        TextView tvToolbarRight = (TextView) baseDialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivToolbarLeft = (ImageView) baseDialog.findViewById(R.id.iv_toolbar_left);

        // Confirm needs both ends picked and a span of at most 30 by timeDelat; on success it
        // updates the date text, closes the dialog and reloads the charts and the list for the new
        // range.
        tvToolbarRight.setOnClickListener(view -> {
            if (startCalendarDay != null && endCalendarDay != null) {
                if (startCalendarDay.timeDelat(endCalendarDay) > 30) {
                    ToastUtils.showToast(mActivity, "抱歉，时间跨度不能大于30天！");
                    return;
                }
            } else {
                ToastUtils.showToast(mActivity, "请点击日历选择起始时间和截止时间");
                return;
            }

            tv_time.setText(getShowDate());
            baseDialog.dismiss();
            fev1Chart();
            fev1Data();
        });

        // Back icon: puts back the range saved on entry, so nothing is reloaded.
        ivToolbarLeft.setOnClickListener(view -> {
            startCalendarDay = lastStartDay;
            endCalendarDay = lastEndDay;
            baseDialog.dismiss();
        });
    }

    /**
     * Formats the range for the date bar. When either end is null it first writes the default
     * range back into both fields, so calling it can change the range. If both ends share a year
     * the year is printed once, before the start; otherwise both ends carry their year.
     */
    private String getShowDate() {
        StringBuilder sb = new StringBuilder();

        if (startCalendarDay == null || endCalendarDay == null) {
            endCalendarDay = CalendarUtils.getToday();
            startCalendarDay = CalendarUtils.nextDay(-6);

        }

        if (startCalendarDay.year == endCalendarDay.year) {
            String start = TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日");
            String end = TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "M月d日");

            sb.append(start).append("~").append(end);
        } else {
            String start = TimeUtils.stamp2Time(startCalendarDay.getDate().getTime(), "yyyy年M月d日");
            String end = TimeUtils.stamp2Time(endCalendarDay.getDate().getTime(), "yyyy年M月d日");
            sb.append(start).append("~").append(end);
        }

        return sb.toString();
    }
}
