/*
 * Shows stored FEV1 records from the local database in two tabs: four linked curve charts over one
 * week or one month, and a list grouped by day. The range is kept as "begin~end" text in tv_time.
 * The week/month buttons and the arrows change currentWeek or currentMonth, rewrite that text, and
 * call fev1Chart, which parses the text, loads each day's records and fills the charts.
 * setMotionEvent then moves one cursor across all four charts, using the validFlag and lst_dbfev1
 * left by the last fev1Chart. Deleting a list item removes the record locally, calls the server,
 * and reloads both the list (fev1Data) and the chart.
 */
package custom.wbr.com.funclibselftesting;

import adapter.UIFgnyAdapter;
import adapter.UIFgnyCategoryAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.SelfTest;
import bean.UIFev1Category;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CurveChartView;
import wbr.com.libbase.utils.DpSpPxUtils;
import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.LogUtil;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * Serves as the list adapter's DelListener, so delete taps on list rows come back to delItem with
 * a category index and a position.
 */
public class UIFgnyHistoryActivity extends AppCompatActivity implements UIFgnyAdapter.DelListener {
    private LinearLayout linear_chart;
    private View view_chart;
    private LinearLayout linear_list;
    private View view_list;

    private ListView lsv_fev1;
    private LinearLayout linear_feve1;
    private ScrollView linear_fev1_chart;
    private CurveChartView curveChartView_fev1_fvc;
    private CurveChartView curveChartView_fev1;
    private CurveChartView curveChartView_fvc;
    private CurveChartView curveChartView_pef;

    private ImageView imgv_pre;
    private ImageView imgv_next;

    private TextView tv_time;
    private LinearLayout linear_date;
    private LinearLayout linear_time;

    private ImageView imgv_right;
    private PopupWindow popupWindowSelect;
    private LinearLayout linear_fgny;
    private LinearLayout linear_heart;
    private LinearLayout linear_mrc;
    private LinearLayout linear_cat;
    private LinearLayout linear_copd;
    private UIFgnyCategoryAdapter uiFgnyAdapter;
    /**
     * Shared with uiFgnyAdapter: fev1Data swaps its contents on the main thread and delItem reads
     * records from it by index.
     */
    private List<UIFev1Category> lst_fev1Category;
    /**
     * Parallel to the chart points. Index i holds the record drawn at point i, and blank records
     * pad the end. setMotionEvent reads labels from it.
     */
    private List<BrzDbFev1> lst_dbfev1;
    private Calendar calendar;

    private int year;//当前年份
    private int month;//当前月份
    /**
     * Offset in months from the month captured in onCreate. It is 0 for the current month and
     * drops by one per previous tap.
     */
    int currentMonth = 0; //当前月份
    /**
     * Offset in weeks from the current week. The next arrow never lets it rise above 0.
     */
    int currentWeek = 0; //当前周
    int dateModel = 0; //显示模式，0-周，1-整月
    /**
     * Count of real records in the current chart range. Indexes 0 to validFlag - 1 of lst_dbfev1
     * and of the chart's point X list are real records, and the rest is padding.
     */
    private int validFlag = 0;

    /**
     * Builds a plain launch intent with no extras.
     */
    public static Intent jumpIntent(Activity act) {
        Intent intent = new Intent(act, UIFgnyHistoryActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_fgny_list);
        // Must be set before any delete request, because both delete callbacks call dismissAll on
        // it.
        commonUtils = new LoadingUtils(this);
        calendar = Calendar.getInstance();
        // year and month are read only once here. Later month navigation moves month +
        // currentMonth and passes year unchanged.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//因为JAVA中月份的实现是用0-11表示1-12月
        bindView();

        // tv_time must hold a "begin~end" range before initData runs, because fev1Chart splits
        // this text to find the days to load.
        tv_time.setText(CommonUtils.getWeekDays(0));
        setListener();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen (for example after manual entry) rebuilds the adapter and
        // reloads both the chart and the list from the database.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens analytics page tracking under the same page name that onPause closes, so each
        // resume is paired with one pause.
        MobclickAgent.onPageStart(getString(R.string.UIFgnyHistoryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIFgnyHistoryActivity));
        MobclickAgent.onPause(this);
    }

    private void bindView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("肺功能仪");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIFgnyHistoryActivity.this.finish();
            }
        });
        // The title bar's right icon opens the popup built in showWindowSelect.
        imgv_right = (ImageView) findViewById(R.id.title_right);
        imgv_right.setImageDrawable(getResources().getDrawable(R.drawable.ui_wo_doctor_history));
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

        view_list = findViewById(R.id.view_list);
        lsv_fev1 = findViewById(R.id.lsv_fev1);
        linear_feve1 = findViewById(R.id.linear_feve1);

        linear_date = findViewById(R.id.linear_date);
        linear_time = findViewById(R.id.linear_time);
        imgv_pre = findViewById(R.id.imgv_pre);
        imgv_next = findViewById(R.id.imgv_next);
        tv_time = findViewById(R.id.tv_time);

        // The chart tab is visible first; the list view stays in whatever state the layout gives
        // it until a tab is tapped.
        linear_fev1_chart.setVisibility(View.VISIBLE);
        linear_date.setVisibility(View.VISIBLE);
        linear_time.setVisibility(View.VISIBLE);
        // The progress chart gets eleven labels from 0 to 100 in steps of 10.
        List<String> ynumber_fev1_fvc = new ArrayList<>();
        ynumber_fev1_fvc.add("0");
        ynumber_fev1_fvc.add("10");
        ynumber_fev1_fvc.add("20");
        ynumber_fev1_fvc.add("30");
        ynumber_fev1_fvc.add("40");
        ynumber_fev1_fvc.add("50");
        ynumber_fev1_fvc.add("60");
        ynumber_fev1_fvc.add("70");
        ynumber_fev1_fvc.add("80");
        ynumber_fev1_fvc.add("90");
        ynumber_fev1_fvc.add("100");
        curveChartView_fev1_fvc.setYNumber(ynumber_fev1_fvc);

        // FEV1 and FVC share this one label list, eleven labels from 0 to 10.
        List<String> ynumber_fev1 = new ArrayList<>();
        ynumber_fev1.add("0");
        ynumber_fev1.add("1");
        ynumber_fev1.add("2");
        ynumber_fev1.add("3");
        ynumber_fev1.add("4");
        ynumber_fev1.add("5");
        ynumber_fev1.add("6");
        ynumber_fev1.add("7");
        ynumber_fev1.add("8");
        ynumber_fev1.add("9");
        ynumber_fev1.add("10");
        curveChartView_fev1.setYNumber(ynumber_fev1);
        curveChartView_fvc.setYNumber(ynumber_fev1);

        // The PEF axis labels rise in even steps of 1.5 from 0 to 15.
        List<String> ynumber_pef = new ArrayList<>();
        ynumber_pef.add("0");
        ynumber_pef.add("1.5");
        ynumber_pef.add("3");
        ynumber_pef.add("4.5");
        ynumber_pef.add("6");
        ynumber_pef.add("7.5");
        ynumber_pef.add("9");
        ynumber_pef.add("10.5");
        ynumber_pef.add("12");
        ynumber_pef.add("13.5");
        ynumber_pef.add("15");
        curveChartView_pef.setYNumber(ynumber_pef);
    }

    @Override
    public void delItem(int category, int pos) {
        // Deletion only runs when the user confirms. Cancel just closes the dialog.
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        BaseDialog dialog = builder.setContentView(R.layout.dialog_custom)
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
                        // The row position from the adapter is moved up by one before it is looked
                        // up in the day's category, so pos 0 reads item 1.
                        BrzDbFev1 fev1 = lst_fev1Category.get(category).getItem(pos + 1);
                        // The local result decides everything after it. If it returns false, no
                        // request is sent and the list and chart are not reloaded.
                        boolean res = fev1.localOperation(UIFgnyHistoryActivity.this, -1);
                        if (res) {
                            ToastUtils.showLength(view.getContext(), "删除成功");
                            Map<String, Object> params = new HashMap<>();
                            params.put("token", SpfUser.getInstance().getCurrUserToken());
                            // The current time in milliseconds is formatted as "yyyy-MM-dd
                            // HH:mm:ss" for the request.
                            params.put("updateTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            params.put("fev1Id", fev1.fev1Id);
                            delFev1(UIFgnyHistoryActivity.this, params, fev1);
                        }
                    }
                }).create();
        dialog.show();
    }

    private LoadingUtils commonUtils;

    /**
     * Both callbacks hide the loading view and reload the list and the chart, so both are rebuilt
     * whether the server call fails, succeeds or returns a non-1 code.
     */
    private void delFev1(Context context, Map<String, Object> param, final BrzDbFev1 fev1) {
        // A new service instance is created for each call, and the parameter map is sent as the
        // request body.
        SelfTestingIHttpRequest http = HttpUtils.getRetrofit(context).create(SelfTestingIHttpRequest.class);
        http.delfev1(HttpUtils.getRequestBody(param)).enqueue(new Callback<selfTestBaseData<Map<String, Long>>>() {
            @Override
            public void onFailure(Call<selfTestBaseData<Map<String, Long>>> call, Throwable t) {
                // A failed request still reloads, so the locally deleted record disappears from
                // the list and the chart.
                commonUtils.dismissAll();
                fev1Data();
                fev1Chart(dateModel);
            }

            @Override
            public void onResponse(Call<selfTestBaseData<Map<String, Long>>> call, Response<selfTestBaseData<Map<String, Long>>> response) {
                commonUtils.dismissAll();
                try {
                    selfTestBaseData<Map<String, Long>> data = new selfTestBaseData<>();
                    // Retrofit gives a null body for unsuccessful HTTP codes. getCode then throws,
                    // the catch absorbs it, and the reload below still runs.
                    data = response.body();
                    if (1 == data.getCode()) {
                        // netOperation on the record runs only when the server reports code 1. The
                        // server message is toasted whatever the code is.
                        fev1.netOperation(UIFgnyHistoryActivity.this);
                    }
                    ToastUtils.showLength(UIFgnyHistoryActivity.this, data.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fev1Data();
                fev1Chart(dateModel);
            }
        });
    }

    /**
     * 获取图标数据
     *
     * @param dateModel 数据模式；0-按周显示，1-按月显示
     */
    private void fev1Chart(final int dateModel) {
        // Precondition: tv_time holds two dates joined by "~". Without a "~", index 1 throws
        // ArrayIndexOutOfBoundsException.
        String begin = tv_time.getText().toString().split("~")[0];
        String end = tv_time.getText().toString().split("~")[1];
        List<Integer> lst_fev1 = new ArrayList<>();
        List<Integer> lst_fvc = new ArrayList<>();
        List<Integer> lst_pef = new ArrayList<>();
        List<Integer> lst_progress = new ArrayList<>();

        int size = 0;
        // Week mode always uses 7 days. Month mode takes the day count from the last two
        // characters of the end date, so an end date ending in "30" gives 30 days.
        if (dateModel == 0) {
            size = 7;
        } else {
            String tmp_day = end.substring(end.length() - 2);
            size = Integer.parseInt(tmp_day);
        }
        // Rebuilt on each call, so setMotionEvent always sees the records of the range currently
        // shown.
        lst_dbfev1 = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Day i starts at the parsed begin time plus i days of 86,400,000 ms. The 1000L makes
            // the product a long, because i = 30 gives 2,592,000,000, which is more than the int
            // maximum.
            long millis = TelCheck.getTime(begin) + 24 * 60 * 60 * 1000L * i;
            String stampStr = TimeUtils.stamp2Time(millis, "yyyy-MM-dd");
            List<BrzDbFev1> lstTmp = BrzDbFev1.loadByTestDay(UIFgnyHistoryActivity.this, stampStr);
            LogUtil.d("logger.fev1", "stampStr=" + stampStr + ",size=" + lstTmp.size());
            // Every record of the day becomes a point. A day with three tests adds three points
            // and an empty day adds none, so the points are records, not days.
            for (int ii = 0; ii < lstTmp.size(); ii++) {
                BrzDbFev1 tmp = lstTmp.get(ii);
                lst_fev1.add((int) tmp.fev1Test);
                lst_fvc.add((int) tmp.fvcTest);
                lst_pef.add((int) tmp.pefTest);
                lst_progress.add(tmp.getShowProgress());
                lst_dbfev1.add(tmp);
            }
        }
        // Taken before padding, so it counts only real records. Three records in a week give
        // validFlag 3.
        validFlag = lst_dbfev1.size();

        curveChartView_fev1.setValidFlag(validFlag);
        curveChartView_fvc.setValidFlag(validFlag);
        curveChartView_pef.setValidFlag(validFlag);
        curveChartView_fev1_fvc.setValidFlag(validFlag);

        //需要补充空白的点
        if (size > lst_fev1.size()) {
            // The gap is read once before the loop, so one blank is added per missing point.
            int gap = size - lst_fev1.size();
            for (int i = 0; i < gap; i++) {
                BrzDbFev1 tmp = new BrzDbFev1();
                lst_fev1.add(0);
                lst_fvc.add(0);
                lst_pef.add(0);
                lst_progress.add(0);
                tmp.createTime = "";
                lst_dbfev1.add(tmp);
            }
        }
        //设置数据
        curveChartView_fev1.setPointsY(lst_fev1, 1);
        curveChartView_fvc.setPointsY(lst_fvc, 1);
        curveChartView_pef.setPointsY(lst_pef, 1);
        curveChartView_fev1_fvc.setPointsY(lst_progress, 1);

        curveChartView_fev1.setShowModel(dateModel);
        curveChartView_fvc.setShowModel(dateModel);
        curveChartView_pef.setShowModel(dateModel);
        curveChartView_fev1_fvc.setShowModel(dateModel);
        try {
            //默认显示最后一个有效点的X值，手指触摸移动的情况会变更
            List<Integer> listX = curveChartView_fev1.getPointX();
            // The cursor starts on the last real record. With no records, validFlag - 1 is -1, get
            // throws, and the catch leaves the cursors and labels as they were.
            curveChartView_fev1_fvc.setCurX(listX.get(validFlag - 1));
            curveChartView_fev1.setCurX(listX.get(validFlag - 1));
            curveChartView_fvc.setCurX(listX.get(validFlag - 1));
            curveChartView_pef.setCurX(listX.get(validFlag - 1));

            curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_fev1.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
            curveChartView_pef.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fev1Data() {
        // Database reads run on the disk I/O executor, and the adapter is updated only on the main
        // thread.
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // A new list is built off the main thread; the shared list held by the adapter is
                // only replaced on the main thread just before the notify below.
                final List<UIFev1Category> lst_new = new ArrayList<>();
                // Each pair holds a day key and that day's records, and becomes one category for
                // the list.
                List<Pair<String, List<BrzDbFev1>>> lst_group = BrzDbFev1.loadGroupBbFev1ByDay(UIFgnyHistoryActivity.this);
                for (int i = 0; i < lst_group.size(); i++) {
                    UIFev1Category data = new UIFev1Category(lst_group.get(i).first);
                    data.setCategoryItem(lst_group.get(i).second);
                    lst_new.add(data);
                }
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling the same list object keeps the adapter's
                        // reference valid, so notifyDataSetChanged sees the new data.
                        lst_fev1Category.clear();
                        lst_fev1Category.addAll(lst_new);
                        uiFgnyAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initData() {
        // A new list and adapter are made on each call, so after onRestart the list view shows the
        // reloaded data and nothing is left over from before.
        lst_fev1Category = new ArrayList<>();
        uiFgnyAdapter = new UIFgnyCategoryAdapter(this, lst_fev1Category, this);
        lsv_fev1.setAdapter(uiFgnyAdapter);
        lsv_fev1.setEmptyView(linear_feve1);

        // The chart is redrawn in the mode that dateModel currently holds.
        fev1Chart(dateModel);
        // Runs after the adapter is set, because its main-thread step writes into lst_fev1Category
        // and notifies uiFgnyAdapter.
        fev1Data();
    }

    private void setListener() {
        imgv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindowSelect(v);
            }
        });

        // Chart tab: shows the charts and the date bar, hides the list, and redraws the chart from
        // the database.
        linear_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                view_chart.setVisibility(View.VISIBLE);
                view_list.setVisibility(View.INVISIBLE);

                linear_date.setVisibility(View.VISIBLE);
                linear_time.setVisibility(View.VISIBLE);
                linear_fev1_chart.setVisibility(View.VISIBLE);
                lsv_fev1.setVisibility(View.GONE);
                fev1Chart(dateModel);
            }
        });

        // List tab: hides the charts and the date controls, so week/month navigation has no effect
        // on the list, which always shows every day.
        linear_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linear_back).setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
                view_chart.setVisibility(View.INVISIBLE);
                view_list.setVisibility(View.VISIBLE);

                lsv_fev1.setVisibility(View.VISIBLE);
                linear_fev1_chart.setVisibility(View.GONE);
                linear_date.setVisibility(View.GONE);
                linear_time.setVisibility(View.GONE);
            }
        });

        // linear_feve1 is the list's empty view, so tapping it when no records exist opens manual
        // entry. onRestart reloads on return.
        linear_feve1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelfTestFev1ManualInputActivity.jumpIntent(UIFgnyHistoryActivity.this));
            }
        });

        // Each chart returns true so it consumes the gesture. Android sends MOVE and UP only to a
        // view that took the DOWN event, and setMotionEvent needs all three.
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

        //按周
        findViewById(R.id.tv_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_5b8cff));
                ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.color_ffffff));
                ((TextView) findViewById(R.id.tv_month)).setTextColor(getResources().getColor(R.color.color_666666));
                findViewById(R.id.tv_month).setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_ffffff));

                // Both offsets are reset, so the range shown is always the current week. The
                // argument passed is the just-zeroed currentMonth, which is 0.
                dateModel = 0;
                currentMonth = 0;
                currentWeek = 0;
                tv_time.setText(CommonUtils.getWeekDays(currentMonth));
                fev1Chart(dateModel);
            }
        });
        //按月
        findViewById(R.id.tv_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_right_bottom_5b8cff));
                ((TextView) findViewById(R.id.tv_week)).setTextColor(getResources().getColor(R.color.color_666666));
                ((TextView) findViewById(R.id.tv_month)).setTextColor(getResources().getColor(R.color.color_ffffff));
                findViewById(R.id.tv_week).setBackground(getResources().getDrawable(R.drawable.ui_shape_rectangle_left_bottom_ffffff));

                // currentWeek is not reset here. The week button resets it when week mode is
                // chosen again.
                dateModel = 1;
                currentMonth = 0;
                // Always opens on the month captured in onCreate, not on the month last browsed.
                tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month) + "~" + CommonUtils.getSupportEndDayofMonth(year, month));
                fev1Chart(dateModel);
            }
        });

        // 向前
        imgv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back has no lower bound. Each tap moves one more week or month into the
                // past.
                if (dateModel == 0) {
                    currentWeek--;
                    tv_time.setText(CommonUtils.getWeekDays(currentWeek));
                }
                if (dateModel == 1) {
                    currentMonth--;
                    // Only the month argument moves (for example month 3 with offset -1 passes 2).
                    // year is passed unchanged.
                    tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month + currentMonth) + "~" + CommonUtils.getSupportEndDayofMonth(year, month + currentMonth));
                }
                fev1Chart(dateModel);
            }
        });
        // 向后
        imgv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateModel == 0) {
                    // Forward is clamped at the present. An offset of -2 goes to -1, then 0, then
                    // stays at 0, so no future range is shown.
                    if (currentWeek >= 0) {
                        currentWeek = 0;
                    } else {
                        currentWeek++;
                    }
                    tv_time.setText(CommonUtils.getWeekDays(currentWeek));
                }
                if (dateModel == 1) {
                    if (currentMonth >= 0) {
                        currentMonth = 0;
                    } else {
                        currentMonth++;
                    }
                    tv_time.setText(CommonUtils.getSupportBeginDayofMonth(year, month + currentMonth) + "~" + CommonUtils.getSupportEndDayofMonth(year, month + currentMonth));
                }
                fev1Chart(dateModel);
            }
        });

        // All four info icons open the same info screen.
        findViewById(R.id.imgv_fev1_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIFGNYInfoActivity.jumpIntent(UIFgnyHistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_fvc_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIFGNYInfoActivity.jumpIntent(UIFgnyHistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_pef_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIFGNYInfoActivity.jumpIntent(UIFgnyHistoryActivity.this));
            }
        });

        findViewById(R.id.imgv_xy_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UIFGNYInfoActivity.jumpIntent(UIFgnyHistoryActivity.this));
            }
        });
    }

    /**
     * Moves one shared cursor across all four charts. It uses the point X positions of the FEV1
     * chart, and the validFlag and lst_dbfev1 from the last fev1Chart, so it depends on fev1Chart
     * having run for the current range.
     */
    private void setMotionEvent(MotionEvent event) {
        int x = (int) event.getX();
        List<Integer> lst_x = curveChartView_fev1.getPointX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The validFlag < 1 test comes first so that get(-1) is never evaluated. With no
                // records the cursor just follows the finger, and to the right of the last real
                // point it stops on that point.
                if (validFlag < 1 || x < lst_x.get(validFlag - 1)) {
                    curveChartView_fev1_fvc.setCurX(x);
                    curveChartView_fev1.setCurX(x);
                    curveChartView_fvc.setCurX(x);
                    curveChartView_pef.setCurX(x);
                } else {
                    curveChartView_fev1_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_x.get(validFlag - 1));
                }
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same clamp as DOWN, but the label is also updated here. With no records the loop
                // below does not run and the label stays unchanged.
                if (validFlag < 1 || x < lst_x.get(validFlag - 1)) {
                    curveChartView_fev1_fvc.setCurX(x);
                    curveChartView_fev1.setCurX(x);
                    curveChartView_fvc.setCurX(x);
                    curveChartView_pef.setCurX(x);
                    // This loop stops at the first point right of the finger, so the label comes
                    // from the pair of real points around the finger.
                    for (int i = 0; i <= validFlag - 1; i++) {
                        if (i >= 1) {
                            // Chooses the nearer of the two neighbours. With points at 100 and 200
                            // and x = 170, 70 > 30, so point i's time is shown. With x = 130, 30 >
                            // 70 fails, so point i - 1's time is shown.
                            if (x - lst_x.get(i - 1) > lst_x.get(i) - x) {
                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                            } else {
                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                            }
                        } else {
                            // When i is 0 (the finger is left of the first point), the first
                            // record's time is shown.
                            curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_fev1.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            curveChartView_pef.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                        }
                        if (x < lst_x.get(i)) {
                            break;
                        }
                    }

                } else {
                    // Past the last real record, the cursor and label stay on it and never reach
                    // the blank padding points.
                    curveChartView_fev1_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_x.get(validFlag - 1));

                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                    curveChartView_pef.setCurXValue(lst_dbfev1.get(validFlag - 1).getCreateTime());
                }
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // When the finger is lifted at or beyond the last real point, the cursor snaps to
                // that point. The label already set by MOVE or fev1Chart is kept.
                if (validFlag >= 1 && lst_x.get(validFlag - 1) <= x) {
                    curveChartView_fev1_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fev1.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_fvc.setCurX(lst_x.get(validFlag - 1));
                    curveChartView_pef.setCurX(lst_x.get(validFlag - 1));
                } else {
                    // Snaps the cursor onto the nearer real point. With points at 100, 200 and 300
                    // and x = 140, i is 1 and 40 > 60 fails, so the cursor snaps to 100 and shows
                    // record 0's time.
                    for (int i = 0; i <= validFlag - 1; i++) {
                        if (x < lst_x.get(i)) {
                            if (i >= 1 && i < validFlag) {
                                if (x - lst_x.get(i - 1) > lst_x.get(i) - x) {
                                    curveChartView_fev1_fvc.setCurX(lst_x.get(i));
                                    curveChartView_fev1.setCurX(lst_x.get(i));
                                    curveChartView_fvc.setCurX(lst_x.get(i));
                                    curveChartView_pef.setCurX(lst_x.get(i));

                                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                    curveChartView_pef.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                } else {
                                    curveChartView_fev1_fvc.setCurX(lst_x.get(i - 1));
                                    curveChartView_fev1.setCurX(lst_x.get(i - 1));
                                    curveChartView_fvc.setCurX(lst_x.get(i - 1));
                                    curveChartView_pef.setCurX(lst_x.get(i - 1));

                                    curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                    curveChartView_fev1.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                    curveChartView_fvc.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                    curveChartView_pef.setCurXValue(lst_dbfev1.get(i - 1).getCreateTime());
                                }
                            } else {
                                // This branch runs when x is left of the first point (i is 0), and
                                // the cursor snaps to the first record.
                                curveChartView_fev1_fvc.setCurX(lst_x.get(0));
                                curveChartView_fev1.setCurX(lst_x.get(0));
                                curveChartView_fvc.setCurX(lst_x.get(0));
                                curveChartView_pef.setCurX(lst_x.get(0));

                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(0).getCreateTime());
                            }
                            // Stops at the first point right of the finger, so only that pair
                            // decides where the cursor snaps.
                            break;
                        } else {
                            if (x > lst_x.get(validFlag - 1)) {
                                x = validFlag - 1;
                                curveChartView_fev1_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_fev1.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_fvc.setCurXValue(lst_dbfev1.get(i).getCreateTime());
                                curveChartView_pef.setCurXValue(lst_dbfev1.get(i).getCreateTime());

                                curveChartView_fev1_fvc.setCurX(lst_x.get(i));
                                curveChartView_fev1.setCurX(lst_x.get(i));
                                curveChartView_fvc.setCurX(lst_x.get(i));
                                curveChartView_pef.setCurX(lst_x.get(i));
                            }
                        }
                    }
                }
                // postInvalidate asks all four charts to redraw with the new cursor.
                curveChartView_fev1_fvc.postInvalidate();
                curveChartView_fev1.postInvalidate();
                curveChartView_fvc.postInvalidate();
                curveChartView_pef.postInvalidate();
                break;

            default:
                break;
        }
    }

    private void showWindowSelect(View view) {
        try {
            // A new popup and view are built on every tap. The fields below are overwritten each
            // time and point to the latest popup.
            View mPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_popup_ceshi, null);
            // The popup is 180dp wide and four 45dp rows tall. Of the five rows, linear_fgny is
            // hidden below, which leaves four rows that fill that height.
            int height = DpSpPxUtils.dip2px(UIFgnyHistoryActivity.this, 45) * 4;
            popupWindowSelect = new PopupWindow(mPopView, DpSpPxUtils.dip2px(UIFgnyHistoryActivity.this, 180), height);
            popupWindowSelect.setFocusable(true); // 取得焦点
            //注意    要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            view.getLocationInWindow(location); //获得锚点view控件的坐标
            // The popup's top is set 10dp below the bottom of the title-bar icon, measured in
            // window coordinates.
            int y = location[1] + view.getHeight() + DpSpPxUtils.dip2px(UIFgnyHistoryActivity.this, 10); //获取到view控件的底部的y坐标
            // With TOP | END gravity, the 5dp offset places the popup 5dp in from the window's end
            // edge.
            popupWindowSelect.showAtLocation(view, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(UIFgnyHistoryActivity.this, 5), y);

            linear_fgny = mPopView.findViewById(R.id.linear_fgny);
            linear_heart = mPopView.findViewById(R.id.linear_heart);
            linear_mrc = mPopView.findViewById(R.id.linear_mMRC);
            linear_cat = mPopView.findViewById(R.id.linear_cat);
            linear_copd = mPopView.findViewById(R.id.linear_zhpg);

            // The row for this screen is hidden, and its listener only closes the popup.
            linear_fgny.setVisibility(View.GONE);
            linear_fgny.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
            });

            // Each row closes the popup before starting its screen, so the popup does not stay
            // attached to this activity.
            linear_heart.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(UIBloodHistoryActivity.jumpIntent(UIFgnyHistoryActivity.this));
            });

            linear_mrc.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                // The three self-test history rows open the same screen and differ only in the
                // type constant they pass.
                startActivity(ZiCeHistoryActivity.jumpIntent(UIFgnyHistoryActivity.this, SelfTest.TYPE_mMRC));
            });

            linear_cat.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(UIFgnyHistoryActivity.this, SelfTest.TYPE_CAT));
            });

            linear_copd.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(ZiCeHistoryActivity.jumpIntent(UIFgnyHistoryActivity.this, SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
