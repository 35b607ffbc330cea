/*
 * Shows a scrollable history of symptom records and temperature readings for one date range at a
 * time, newest day first. The range comes from NextDayUtils.getWeekDays for the offset in current.
 * initView sets the first range, and the previous and next arrows shift the offset and rebuild the
 * range before currentSymptom reloads the list. currentSymptom needs startTime, endTime and the
 * adapter to be set already, so initView must run first, as onCreate does.
 */
package custom.wbr.com.funclibsymptom.activity;

import adapter.UISymptomHistoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.HistoryBean;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.funclibsymptom.R;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wbr.com.libbase.LogUtil;
import wbr.com.libbase.NextDayUtils;
import wbr.com.libbase.TimeUtils;

public class UISymptomHistoryActivity extends Activity implements View.OnClickListener {

    private ImageView imgv_pre;
    private ImageView imgv_next;
    private TextView  tv_date;
    private RecyclerView mRecyclerView;
    private UISymptomHistoryAdapter mHistoryAdapter;
    /**
     * Offset handed to NextDayUtils.getWeekDays. It starts at 0, the previous arrow lowers it with
     * no floor, and the next arrow never raises it above 0.
     */
    private int current = 0;
    /**
     * Range bounds as yyyy-MM-dd strings, taken from the two halves of the '~'-separated text that
     * getWeekDays returns. Both currentSymptom and days read them.
     */
    private String startTime;
    private String endTime;
    private View ll_empty;

    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, UISymptomHistoryActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_symptom_history);
        initView();
        currentSymptom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking starts the same page name here and ends it in onPause, so each visit
        // is counted as one page view.
        MobclickAgent.onPageStart(getString(R.string.UISymptomHistoryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UISymptomHistoryActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.imgv_pre) {
            current--;
            tv_date.setText(NextDayUtils.getWeekDays(current));
            // The range must be recomputed before currentSymptom runs, because that method reads
            // startTime and endTime.
            startTime = NextDayUtils.getWeekDays(current, false, false).split("~")[0];
            endTime = NextDayUtils.getWeekDays(current, false, false).split("~")[1];
            currentSymptom();
            if (current != 0) {
                imgv_next.setImageResource(R.drawable.selectedright);
            }
        } else if (i == R.id.imgv_next) {
            // Moves forward only while the offset is negative. At 0 the click leaves the range
            // unchanged but still reloads the list below.
            if (current <= -1) {
                current++;
                tv_date.setText(NextDayUtils.getWeekDays(current));
                startTime = NextDayUtils.getWeekDays(current, false, false).split("~")[0];
                endTime = NextDayUtils.getWeekDays(current, false, false).split("~")[1];
            }
            if (current == 0) {
                imgv_next.setImageResource(R.drawable.unselectedright);
            }
            currentSymptom();
        }
    }

    private void currentSymptom() {
        // Only the size of this whole-range query is logged. The rows shown are built day by day
        // below.
        List<?> symptomList = BrzDbSymptom.loadValidBySymDay(this,
            TimeUtils.time2Stamp(startTime, "yyyy-MM-dd"),
            TimeUtils.time2Stamp(endTime, "yyyy-MM-dd"));
        LogUtil.d("logger.symptom", "currentSymptom size=" + symptomList.size());
        List<String> days = days();
        List<HistoryBean> historyBeans = new ArrayList<>();
        for (String day : days) {
            List temperatureList = BrzDbTemp.loadAllByDay(day);
            BrzDbSymptom symDay =
                BrzDbSymptom.loadValidBySymDay(this, TimeUtils.time2Stamp(day, "yyyy-MM-dd"));
            // A day gets a row only if it has a valid symptom record or at least one temperature
            // reading, so days with neither are left out.
            if (symDay == null && temperatureList.isEmpty()) continue;
            HistoryBean historyBean = new HistoryBean();
            historyBean.symDay = day;
            historyBean.mDBUserSymptom = symDay;
            historyBean.mTemperatureList = temperatureList;
            historyBeans.add(historyBean);
            LogUtil.d("logger.history",
                "day=" + day + ",dbUserSymptom=" + symDay + ",temperatureList size=" + temperatureList.size());
        }
        mHistoryAdapter.setNewData(historyBeans);
        // With no rows, for example a range with no data or a date that failed to parse, the empty
        // view replaces the list.
        ll_empty.setVisibility(historyBeans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists every date from startTime to endTime inclusive, latest first. The end is pushed one
     * day forward so the strict before() loop still adds it, and a seven-day range yields seven
     * strings. If either string fails to parse, the error is printed and an empty list is
     * returned.
     */
    private List<String> days() {
        List<String> lists = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date1 = format.parse(startTime);
            Date date2 = format.parse(endTime);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            cal2.add(Calendar.DAY_OF_MONTH, 1);
            while (cal1.before(cal2)) {
                lists.add(format.format(cal1.getTime()));
                cal1.add(Calendar.DAY_OF_YEAR, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Collections.reverse(lists);
        return lists;
    }

    private void initView() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("症状历史");
        imgv_pre = findViewById(R.id.imgv_pre);
        imgv_next = findViewById(R.id.imgv_next);
        tv_date = findViewById(R.id.tv_date);
        mRecyclerView = findViewById(R.id.rv_history);
        ll_empty = findViewById(R.id.ll_empty);
        tv_date.setText(NextDayUtils.getWeekDays(current));
        startTime = NextDayUtils.getWeekDays(current, false, false).split("~")[0];
        endTime = NextDayUtils.getWeekDays(current, false, false).split("~")[1];
        imgv_pre.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        if (current == 0) {
            imgv_next.setImageResource(R.drawable.unselectedright);
        }
        mHistoryAdapter = new UISymptomHistoryAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mHistoryAdapter);
        // The adapter has no data yet at this point, so the empty view starts visible until
        // currentSymptom fills the list.
        ll_empty.setVisibility(mHistoryAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
