/*
 * Shows a user's blood-oxygen history in two views: a curve chart of one reading per day over a
 * week or a month, and a list of records grouped by day that supports deleting. onCreate binds the
 * views, wires the listeners, builds the list adapter and draws the chart, then clicks the "all"
 * toggle after a delay. xyChart rebuilds the chart from the date range written in tv_time. The
 * week/month tabs and the previous/next arrows keep that text and the offset counters in step, and
 * touches on the chart move a cursor across its points. A delete removes the record locally, tells
 * the server, and reloads both views through xyData and xyChart. A popup from the title-bar icon
 * opens the other self-test histories.
 */
package custom.wbr.com.funclibselftesting;

import adapter.UIXYAdapter;
import adapter.UIXYCategoryAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.SelfTest;
import bean.UIXYCategory;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CurveChartView;
import wbr.com.libbase.utils.DpSpPxUtils;
import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.LogUtil;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * The list adapter calls delItem through DelListener when the user asks to delete a record.
 */
public class UIBloodHistoryActivity extends AppCompatActivity implements UIXYAdapter.DelListener {
    private LoadingUtils commonUtils;

    private ImageView imgv_right;

    private LinearLayout linear_all;
    private LinearLayout linear_cat;
    private LinearLayout linear_chart;
    private LinearLayout linear_copd;
    private LinearLayout linear_date;
    private LinearLayout linear_fgny;
    private LinearLayout linear_heart;
    private LinearLayout linear_list;
    private LinearLayout linear_max;
    private LinearLayout linear_min;
    private LinearLayout linear_mrc;
    private LinearLayout linear_time;
    private LinearLayout linear_xy;
    private ListView lsv_xy;
    private TextView tv_max, tv_min, tv_all;


    private ImageView imgv_max, imgv_min, imgv_all;
    private PopupWindow popupWindowSelect;

    private View view_chart, view_list;

    public static Intent jumpIntent(Activity context) {
        Intent intent = new Intent(context, UIBloodHistoryActivity.class);
        return intent;
    }

    private List<UIXYCategory> lst_xyCategory;
    private UIXYCategoryAdapter uiXYAdapter;

    private ImageView imgv_pre, imgv_next;
    private TextView tv_time;
    /**
     * Offsets from the current week or month, each zero or negative: the previous arrow decrements
     * them, the next arrow raises them back towards 0, and the tabs reset them.
     */
    int currentMonth = 0, currentWeek = 0;
    /**
     * year and month are read once in onCreate, and month is 1-based (Calendar.MONTH + 1). The
     * month view adds currentMonth to this month.
     */
    int dateModel = 0, year, month;//0-周，1-月

    private CurveChartView curveChartView;
    /**
     * These run parallel to lst_dbBlood, one value per plotted day. A value is 0 when the stored
     * reading is under 50 or the slot is padding.
     */
    private List<Integer> lst_min, lst_max;
    /**
     * Holds the days that have a record, oldest first, followed by blank padding entries. Index i
     * here matches index i of the chart's point x list.
     */
    private List<BrzDbBloodOxygen> lst_dbBlood;
    private Calendar calendar;
    private int selPos = 0;//选择的是0最高 1最低 2全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_xyy_list);

        // The calendar is read once, so the month view stays anchored to the month the screen was
        // opened in.
        commonUtils = new LoadingUtils(this);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        lst_dbBlood = new ArrayList<>();
        bindView();
        // tv_time has to hold a "…~end" range before initData, because xyChart splits this text on
        // "~" to find the end day.
        tv_time.setText(CommonUtils.getWeekDays(0));
        // The chart starts in "all" mode, drawing the max and the min series, before any toggle
        // has been restyled.
        selPos = 2;
        setListener();
        initData();
        view_chart.setVisibility(View.VISIBLE);
        view_list.setVisibility(View.INVISIBLE);
        linear_date.setVisibility(View.VISIBLE);
        linear_time.setVisibility(View.VISIBLE);
        findViewById(R.id.linear_baifenbi).setVisibility(View.VISIBLE);
        //最后手动触发按钮点击
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linear_all.performClick();
                        timer.cancel();
                    }
                });
            }
        }, 500, 200);//执行间隔时间
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking: onResume starts the page, and onPause ends it under the same
        // string resource.
        MobclickAgent.onPageStart(getString(R.string.UIBloodHistoryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIBloodHistoryActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * pos indexes the day category and position the row inside it. The record read from the
     * category is at position + 1, not at position.
     */
    @Override
    public void delItem(int pos, int position) {
        new BaseDialog.Builder(this).setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm, "删除")
                .setText(R.id.dialog_message, "是否删除")
                .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                dialog.dismiss();
                final BrzDbBloodOxygen dbBlood = lst_xyCategory.get(pos).getItem(position + 1);
                // The server request is sent only when the local operation with -1 returns true.
                // Otherwise nothing more happens and the views are not reloaded.
                if (dbBlood.localOperation(UIBloodHistoryActivity.this, -1)) {
                    ToastUtils.showLength(view.getContext(), "删除成功");
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("token", SpfUser.getInstance().getCurrUserToken());
                    // updateTime is the current time in "yyyy-MM-dd HH:mm:ss", and oxId is the
                    // record's ox field.
                    hashMap.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                    hashMap.put("oxId", dbBlood.ox);
                    delOx(UIBloodHistoryActivity.this, hashMap, dbBlood);
                }
            }
        }).create().show();
    }

    /**
     * Caches the views and sets up the title bar. It hides the date and time rows, which onCreate
     * shows again straight after for the default chart tab.
     */
    private void bindView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("血氧测试");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgv_right = findViewById(R.id.title_right);
        Drawable draDel = getResources().getDrawable(R.drawable.ui_wo_doctor_history);
        imgv_right.setImageDrawable(draDel);
        imgv_right.setVisibility(View.VISIBLE);


        imgv_pre = findViewById(R.id.imgv_pre);
        imgv_next = findViewById(R.id.imgv_next);
        tv_time = findViewById(R.id.tv_time);
        curveChartView = findViewById(R.id.curveRectangleChartView);
        linear_chart = findViewById(R.id.linear_xy_chart);
        view_chart = findViewById(R.id.view_chart);
        linear_list = findViewById(R.id.linear_xy_list);
        view_list = findViewById(R.id.view_list);
        view_list = findViewById(R.id.view_list);
        lsv_xy = findViewById(R.id.lsv_xy);
        linear_xy = findViewById(R.id.linear_xy);
        // An empty list shows linear_xy instead. A click on it opens manual entry (see
        // setListener).
        lsv_xy.setEmptyView(linear_xy);
        linear_date = findViewById(R.id.linear_date);
        linear_time = findViewById(R.id.linear_time);
        linear_date.setVisibility(View.GONE);
        linear_time.setVisibility(View.GONE);

        linear_max = findViewById(R.id.linear_max);
        imgv_max = findViewById(R.id.imgv_max);
        tv_max = findViewById(R.id.tv_max);
        linear_min = findViewById(R.id.linear_min);
        imgv_min = findViewById(R.id.imgv_min);
        tv_min = findViewById(R.id.tv_min);
        linear_all = findViewById(R.id.linear_all);
        imgv_all = findViewById(R.id.imgv_all);
        tv_all = findViewById(R.id.tv_all);
    }


    /**
     * Asks the server to delete the record. If the reply code is 1, the local row is passed to
     * netOperation. The list and the chart reload whether the call succeeds or fails.
     */
    private void delOx(final Context context, Map<String, Object> map, final BrzDbBloodOxygen dbBlood) {
        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest updateRequest = retrofit.create(SelfTestingIHttpRequest.class);
        Call<selfTestBaseData<Map<String, Long>>> call = updateRequest.delox(HttpUtils.getRequestBody(map));
        call.enqueue(new Callback<selfTestBaseData<Map<String, Long>>>() {
            @Override
            public void onFailure(Call<selfTestBaseData<Map<String, Long>>> call, Throwable t) {
                // Fires when the request could not be made or no response arrived. The views still
                // reload to show the local delete.
                commonUtils.dismissAll();
                xyData();
                xyChart(dateModel);
            }

            @Override
            public void onResponse(Call<selfTestBaseData<Map<String, Long>>> call, Response<selfTestBaseData<Map<String, Long>>> response) {
                commonUtils.dismissAll();
                try {
                    selfTestBaseData<Map<String, Long>> bloodSpo2Base = new selfTestBaseData<>();
                    // A null body throws inside the try and is swallowed, so the toast is skipped
                    // but the reload below still runs.
                    bloodSpo2Base = response.body();
                    if (1 == bloodSpo2Base.getCode()) {
                        dbBlood.netOperation(context);
                    }
                    ToastUtils.showLength(UIBloodHistoryActivity.this, bloodSpo2Base.getMsg());
                } catch (Exception e) {
                }
                xyData();
                xyChart(dateModel);
            }
        });
    }

    /**
     * Runs after selPos = 2 and with dateModel 0, so the first chart is the current week in "all"
     * mode. The list then loads in the background.
     */
    private void initData() {
        curveChartView.setYNumber(CurveChartView.Y_NUMBER_SPO2);
        lst_xyCategory = new ArrayList<>();
        uiXYAdapter = new UIXYCategoryAdapter(this, lst_xyCategory, this);
        lsv_xy.setAdapter(uiXYAdapter);
        xyChart(dateModel);
        xyData();
    }

    //0最高 1最低 2全部
    private void maxMinAll(int pos) {
        imgv_max.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_max.setTextColor(getResources().getColor(R.color.color_999999));
        imgv_min.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_min.setTextColor(getResources().getColor(R.color.color_999999));
        imgv_all.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
        tv_all.setTextColor(getResources().getColor(R.color.color_999999));
        switch (pos) {
            case 0:
                imgv_max.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_max.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 0;
                xyChart(dateModel);
                break;

            case 1:
                imgv_min.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_min.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 1;
                xyChart(dateModel);
                break;
            case 2:
                imgv_all.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
                tv_all.setTextColor(getResources().getColor(R.color.color_333333));
                selPos = 2;
                xyChart(dateModel);
                break;
        }
    }

    private void setListener() {
        imgv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindowSelect(v);
            }
        });
        // Chart tab: a white background, and the chart area, the date and time rows and the
        // percent row are shown.
        linear_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                view_chart.setVisibility(View.VISIBLE);
                view_list.setVisibility(View.INVISIBLE);
                linear_date.setVisibility(View.VISIBLE);
                linear_time.setVisibility(View.VISIBLE);
                findViewById(R.id.linear_chart).setVisibility(View.VISIBLE);
                findViewById(R.id.linear_baifenbi).setVisibility(View.VISIBLE);
            }
        });
        // List tab: a grey background, and the chart-only rows are hidden so the list takes their
        // space.
        linear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                view_chart.setVisibility(View.INVISIBLE);
                view_list.setVisibility(View.VISIBLE);
                findViewById(R.id.linear_chart).setVisibility(View.GONE);
                findViewById(R.id.linear_baifenbi).setVisibility(View.GONE);
                linear_date.setVisibility(View.GONE);
                linear_time.setVisibility(View.GONE);
            }
        });

        // Returning true consumes every event, so the chart receives the whole gesture (down,
        // move, up) through setMotionEvent.
        curveChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMotionEvent(event);
                return true;
            }
        });

        linear_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestBloodOxygenManualInputActivity.jumpIntent(UIBloodHistoryActivity.this));
            }
        });
        // Week tab: returns to the current week (offset 0), keeps the max/min/all choice, and
        // redraws in week mode.
        findViewById(R.id.tv_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_5b8cff));
                ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.color_ffffff));
                ((TextView) findViewById(R.id.tv_month)).setTextColor(getResources().getColor(R.color.color_666666));
                findViewById(R.id.tv_month).setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_ffffff));
                dateModel = 0;
                currentWeek = 0;
                tv_time.setText(CommonUtils.getWeekDays(0));
                xyChart(0);
            }
        });
        // Month tab: returns to the current month, showing its first to last day, and redraws in
        // month mode.
        findViewById(R.id.tv_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_5b8cff));
                ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.color_666666));
                ((TextView) findViewById(R.id.tv_month)).setTextColor(getResources().getColor(R.color.color_ffffff));
                findViewById(R.id.tv_week).setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_ffffff));
                dateModel = 1;
                currentMonth = 0;
                tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month) + "~" + CommonUtils.getSupportEndDayofMonth(year, month));
                xyChart(1);
            }
        });

        // There is no lower bound. For example, with month 3 and currentMonth -1, the range is
        // built for year and month 2, and the month value passed to CommonUtils can go below 1.
        imgv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateModel == 0) {
                    currentWeek--;
                    tv_time.setText(CommonUtils.getWeekDays(currentWeek));
                } else {
                    currentMonth--;
                    tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month + currentMonth) + "~" + CommonUtils.getSupportEndDayofMonth(year, month + currentMonth));
                }
                xyChart(dateModel);
            }
        });
        // Clamped at the present. For example, currentWeek -2 becomes -1, and at 0 it stays 0, so
        // pressing next on the current period only redraws it.
        imgv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateModel == 0) {
                    if (currentWeek >= 0) {
                        currentWeek = 0;
                    } else {
                        currentWeek += 1;
                    }
                    tv_time.setText(CommonUtils.getWeekDays(currentWeek));
                } else {
                    if (currentMonth >= 0) {
                        currentMonth = 0;
                    } else {
                        currentMonth += 1;
                    }
                    tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month + currentMonth) + "~" + CommonUtils.getSupportEndDayofMonth(year, month + currentMonth));
                }
                xyChart(dateModel);
            }
        });
        findViewById(R.id.imgv_xy_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIBloodInfoActivity.jumpIntent(UIBloodHistoryActivity.this));
            }
        });
        linear_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxMinAll(0);
            }
        });
        linear_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxMinAll(1);
            }
        });
        linear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxMinAll(2);
            }
        });
    }

    /**
     * The number of days in the current range that have a record, set by xyChart. Points with an
     * index below it are real, and the rest are padding.
     */
    private int validFlag = 0;

    /**
     * Moves the chart cursor to follow the finger. It uses the chart's point x positions, indexed
     * like lst_dbBlood, and never goes past the last real point, xList[validFlag - 1].
     */
    private void setMotionEvent(MotionEvent event) {
        int x = (int) event.getX();
        List<Integer> xList = curveChartView.getPointX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When validFlag is 0 there is no real point to snap to, so the cursor simply
                // follows the finger.
                if (validFlag >= 1 && x >= xList.get(validFlag - 1)) {
                    curveChartView.setCurX(xList.get(validFlag - 1));
                } else {
                    curveChartView.setCurX(x);
                }
                curveChartView.postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // To the right of the last real point, the cursor snaps to it and shows that day's
                // time.
                if (validFlag >= 1 && x >= xList.get(validFlag - 1)) {
                    curveChartView.setCurX(xList.get(validFlag - 1));
                    curveChartView.setCurXValue(lst_dbBlood.get(validFlag - 1).createTime);
                } else {
                    curveChartView.setCurX(x);
                    // The loop stops at the first point right of the finger, so the label comes
                    // from the pair of neighbouring points around the finger.
                    for (int i = 0; i <= validFlag - 1; i++) {
                        if (i >= 1) {
                            if (x - xList.get(i - 1) > xList.get(i) - x) {
                                curveChartView.setCurXValue(lst_dbBlood.get(i).createTime);
                            } else {
                                curveChartView.setCurXValue(lst_dbBlood.get(i - 1).createTime);
                            }
                        } else {
                            curveChartView.setCurXValue(lst_dbBlood.get(0).createTime);
                        }
                        if (x < xList.get(i)) {
                            break;
                        }
                    }
                }
                curveChartView.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // On release, both the cursor and the label snap to a real point.
                if (validFlag >= 1 && xList.get(validFlag - 1) <= x) {
                    curveChartView.setCurX(xList.get(validFlag - 1));
                } else {
                    for (int i = 0; i <= validFlag - 1; i++) {
                        // Example: points at 100 and 200 and the finger at 140. At i=1, 140-100=40
                        // is not more than 200-140=60, so the cursor snaps to 100 and day 0. A
                        // finger left of the first point (i=0) snaps to point 0.
                        if (x < xList.get(i)) {
                            if (i >= 1 && i < validFlag) {
                                if (x - xList.get(i - 1) > xList.get(i) - x) {
                                    curveChartView.setCurX(xList.get(i));
                                    curveChartView.setCurXValue(lst_dbBlood.get(i).createTime);
                                } else {
                                    curveChartView.setCurX(xList.get(i - 1));
                                    curveChartView.setCurXValue(lst_dbBlood.get(i - 1).createTime);
                                }
                            } else {
                                curveChartView.setCurX(xList.get(0));
                                curveChartView.setCurXValue(lst_dbBlood.get(0).createTime);
                            }
                            break;
                        } else if (x > xList.get(validFlag - 1)) {
                            x = validFlag - 1;
                            curveChartView.setCurXValue(lst_dbBlood.get(i).createTime);
                            curveChartView.setCurX(xList.get(i));
                        }
                    }
                }
                curveChartView.postInvalidate();
                break;
        }
    }

    /**
     * Builds a new popup on each click. It is 180dp wide and four 45dp rows tall, anchored to the
     * top-end of the window 5dp from the edge and 10dp below the clicked icon.
     */
    private void showWindowSelect(View view) {
        try {
            // 一个自定义的布局，作为显示的内容
            View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ui_popup_ceshi, null);
            int pop_h = DpSpPxUtils.dip2px(this, 45) * 4;

            popupWindowSelect = new PopupWindow(contentView, DpSpPxUtils.dip2px(this, 180), pop_h);


            // Focusable and touchable outside, with a background drawable set, so a tap outside
            // dismisses it.
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            view.getLocationInWindow(location);
            int y = location[1] + view.getHeight() + DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(view, Gravity.END | Gravity.TOP, DpSpPxUtils.dip2px(this, 5), y);


            linear_fgny = contentView.findViewById(R.id.linear_fgny);
            linear_heart = contentView.findViewById(R.id.linear_heart);
            linear_mrc = contentView.findViewById(R.id.linear_mMRC);
            linear_cat = contentView.findViewById(R.id.linear_cat);
            linear_copd = contentView.findViewById(R.id.linear_zhpg);
            // The heart row is hidden, so its listener below can never fire.
            linear_heart.setVisibility(View.GONE);

            // Each remaining row closes the popup before it opens its history screen. The three
            // self-test rows share ZiCeHistoryActivity and differ only by type.
            linear_fgny.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(UIFgnyHistoryActivity.jumpIntent(UIBloodHistoryActivity.this));
            });
            linear_heart.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
            });
            linear_mrc.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(UIBloodHistoryActivity.this, SelfTest.TYPE_mMRC));
            });
            linear_cat.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(UIBloodHistoryActivity.this, SelfTest.TYPE_CAT));
            });
            linear_copd.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(UIBloodHistoryActivity.this, SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the chart data for the range shown in tv_time. model 0 draws 7 days, and model 1
     * draws the days of the month. The last day in the range is the text after "~".
     */
    private void xyChart(int model) {
        lst_dbBlood.clear();
        String dataStr = tv_time.getText().toString().split("~")[1];
        final int nextDate;
        if (model == 0) nextDate = 7;
        else
            nextDate = Integer.parseInt(dataStr.substring(dataStr.length() - 2));
        lst_max = new ArrayList<>();
        lst_min = new ArrayList<>();

        BrzDbBloodOxygen dbBlood;
        int max, min;
        // Walks from the oldest day (nextDate - 1 days before the end) up to the end day. In week
        // mode i runs from 6 to 0.
        for (int i = nextDate - 1; i >= 0; i--) {
            // Each day's timestamp is the end date's time minus i whole days in milliseconds, with
            // the long literal keeping the product in long range.
            long data = TelCheck.getTime(dataStr) - i * 24 * 60 * 60 * 1000L;
            dbBlood = BrzDbBloodOxygen.loadLastByDay(this, data);
            LogUtil.d("BrzDbBloodOxygen", data + "," + TimeUtils.stamp2Time(data, "yyyy-MM-dd") + dbBlood);
            // The returned array holds the min at index 0 and the max at index 1.
            int[] maxMin = BrzDbBloodOxygen.loadMaxMinOxygen(this, data);
            max = maxMin[1];
            min = maxMin[0];
            if (min >= 50 == false) min = 0;
            if (max >= 50 == false) max = 0;
            // A day without a last record is skipped, along with its max and min. The kept days
            // are therefore packed to the left of the chart rather than placed at their own date.
            if (dbBlood != null) {
                lst_dbBlood.add(dbBlood);
                lst_min.add(min);
                lst_max.add(max);
            }
        }
        // The chart is told how many leading points are real before the padding is added.
        validFlag = lst_dbBlood.size();
        curveChartView.setValidFlag(validFlag);
        // Pads the lists to one entry per day in the range. For example, a week with 3 recorded
        // days gets 4 blank entries with an empty time and 0 values, so all lists have 7 entries.
        if (nextDate > lst_dbBlood.size()) {
            // pad with empty entries up to the number of days shown
            int padding = nextDate - lst_dbBlood.size();
            for (int i = 0; i < padding; i++) {
                dbBlood = new BrzDbBloodOxygen();
                dbBlood.createTime = "";
                lst_dbBlood.add(dbBlood);
                lst_min.add(0);
                lst_max.add(0);
            }
        }
        // selPos picks the series: "all" passes max and min, "min" passes the min list with 2, and
        // "max" passes the max list with 1.
        if (selPos == 2) {
            curveChartView.setPointsY(lst_max, lst_min, 1);
        }
        if (selPos == 1) {
            curveChartView.setPointsY(lst_min, 2);
        }
        if (selPos == 0) {
            curveChartView.setPointsY(lst_max, 1);
        }
        curveChartView.setShowModel(model);
        curveChartView.postInvalidate();
        // Places the cursor on the last real point. When validFlag is 0, get(-1) throws, and the
        // exception is caught and printed, so no cursor position is set.
        try {
            List<Integer> xList = curveChartView.getPointX();
            curveChartView.setCurX(xList.get(validFlag - 1));
            curveChartView.setCurXValue(lst_dbBlood.get(validFlag - 1).createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the day-grouped list on the disk IO thread and then notifies the adapter on the
     * main thread. lst_xyCategory is cleared and filled on the main thread.
     */
    private void xyData() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                final List<UIXYCategory> loaded = new ArrayList<>();
                // Each pair is a day label and that day's records, and each pair becomes one
                // category row.
                List<Pair<String, List<BrzDbBloodOxygen>>> dbBuds = BrzDbBloodOxygen.loadGroupDBBloodByDay(UIBloodHistoryActivity.this);
                for (Pair<String, List<BrzDbBloodOxygen>> pair : dbBuds) {
                    UIXYCategory pdfCategory = new UIXYCategory(pair.first);
                    pdfCategory.setCategoryItem(pair.second);
                    loaded.add(pdfCategory);
                }
                // The shared list is swapped in one step on the main thread, so the adapter is
                // only told about a fully loaded list.
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        lst_xyCategory.clear();
                        lst_xyCategory.addAll(loaded);
                        uiXYAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
