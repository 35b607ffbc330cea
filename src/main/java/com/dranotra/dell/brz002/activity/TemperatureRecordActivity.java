/*
 * Records body temperatures for one chosen day and lists that day's saved readings. The chosen day
 * is held in currentDay, which comes from the launching intent and can be changed through a top
 * calendar dialog. A save first checks the text field, then writes a row to the local database on
 * a background thread, then posts the row to the server and closes the screen on success. Deleting
 * works in the other order: local first, then server. When a reading reaches the warning
 * threshold, a fever symptom is also added for the day. loadCurrentTemp reloads the list and the
 * prefilled value from the database each time the screen is created or restarted.
 */
package com.dranotra.dell.brz002.activity;

import adapter.UISymptomTempAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.ResponseMonitorDownload;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.RecyclerItemClickListener;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.DBWarn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.PointLengthFilter;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class TemperatureRecordActivity extends AppCompatActivity {
    private TextView tv_title;
    private View title_left;
    private View btn_save;
    private EditText et_temp;
    private TextView tv_time;
    private View ll_time;
    private RecyclerView mRecyclerView;
    private UISymptomTempAdapter mUISymptomTempAdapter;
    private TextView mTvDate;
    private TextView mTvDatePic;
    /**
     * The day that entries are saved under and listed for. Its toString() output is used as the
     * day key for grouping and counting, and it is joined with a time to build strings parsed as
     * "yyyy-MM-dd HH:mm:ss".
     */
    private CalendarDay currentDay;

    /**
     * Cancelable spinner that is shown around the save and delete round trips and hidden in each
     * of their result paths.
     */
    private LoadingUtils mLoadingUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_record);
        mLoadingUtils = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(TemperatureRecordActivity.this)
                .build();
        // Registering here lets onMonitorDownloadEvent receive posted events. onDestroy
        // unregisters it.
        EventManager.register(this);
        tv_title = findViewById(R.id.tv_title);
        title_left = findViewById(R.id.title_left);
        btn_save = findViewById(R.id.btn_save);
        et_temp = findViewById(R.id.et_temp);
        tv_time = findViewById(R.id.tv_time);
        ll_time = findViewById(R.id.ll_time);
        mTvDate = findViewById(R.id.tv_date);
        mTvDatePic = findViewById(R.id.tv_date_pic);
        mRecyclerView = findViewById(R.id.rv_temperature);
        // With no "currentDay" extra, the screen falls back to today's date in milliseconds.
        long currentDays = getIntent().getLongExtra("currentDay", CalendarUtils.getToday().getDate().getTime());
        this.currentDay = new CalendarDay(currentDays);
        mTvDate.setText(TimeUtils.stamp2Time(currentDay.getDate().getTime(), "yyyy年MM月dd日"));
        mTvDatePic.setText(String.valueOf(currentDay.day));
        mTvDate.setOnClickListener(v -> showAlertDialog());
        mTvDatePic.setOnClickListener(v -> showAlertDialog());
        et_temp.setFilters(new InputFilter[]{new PointLengthFilter(2, 1, 3)});
        et_temp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is disabled first and turned back on only by a value that passes
                // every check. So any text that is partial, out of range or unparseable leaves
                // saving off. For example, "3" and "36." stay disabled, "43" shows the range
                // toast, and "36.5" enables it.
                btn_save.setEnabled(false);
                try {
                    if (!editable.toString().endsWith(".") && editable.length() >= 2) {
                        float temper = Float.parseFloat(editable.toString());
                        if (temper < 35f || temper > 42f) {
                            ToastUtils.showToast(TemperatureRecordActivity.this, "体温范围35~42℃");
                        } else {
                            btn_save.setEnabled(true);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        GradientDrawable enableDraw = new GradientDrawable();
        enableDraw.setShape(GradientDrawable.RECTANGLE); // 画框
        enableDraw.setCornerRadius(DpSpPxUtils.dip2px(this, 5f));
        enableDraw.setColor(Color.parseColor("#6a96ff"));

        GradientDrawable disableDraw = new GradientDrawable();
        disableDraw.setShape(GradientDrawable.RECTANGLE); // 画框
        disableDraw.setCornerRadius(DpSpPxUtils.dip2px(this, 5f));
        disableDraw.setColor(Color.parseColor("#e5e5e5"));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The enabled state has to be added before the empty state set. An empty set matches every
        // state, so if it came first the grey drawable would always win.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableDraw);
        stateListDrawable.addState(new int[]{}, disableDraw);

        et_temp.requestFocus();

        // The keyboard's Done key saves only when the watcher has enabled the button. It returns
        // true in both cases so the action is consumed.
        et_temp.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(et_temp);
                if (btn_save.isEnabled()) {
                    doSave();
                }
                return true;
            }
            return false;
        });
        btn_save.setEnabled(false);
        btn_save.setBackground(stateListDrawable);
        tv_title.setText("体温录入");
        title_left.setOnClickListener(v -> finish());
        tv_time.setText(TimeUtils.stamp2Time(System.currentTimeMillis(), "HH:mm"));
        //保存
        btn_save.setOnClickListener(v -> doSave());
        //选择时间
        ll_time.setOnClickListener(v -> {
            CardDatePickerDialog dialog = new CardDatePickerDialog.Builder(TemperatureRecordActivity.this)
                    .setDisplayType(DateTimePicker.HOUR, DateTimePicker.MIN)
                    .setModel(1)
                    .setDateLabel(true)
                    .setFocusDateInfo(false)
                    .setDefaultTime(System.currentTimeMillis())
                    .setMaxTime(System.currentTimeMillis())
                    .setOnChooseListener(time -> {
                        String stamp2Time = TimeUtils.stamp2Time(time, "HH:mm");
                        int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
                        String newMonitorTime = currentDay.toString() + " " + stamp2Time + ":" + currentSecond;
                        long timeStamp = TimeUtils.time2Stamp(newMonitorTime, "yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(timeStamp);
                        if(date.after(new Date())) {
                            ToastUtils.showToast(this, "选择时间不能大于当前");
                            return;
                        }
                        tv_time.setText(stamp2Time);
                    }).build();
            dialog.show();
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(TemperatureRecordActivity.this, RecyclerView.VERTICAL, false));
        mUISymptomTempAdapter = new UISymptomTempAdapter(this, R.layout.item_symptom_temperature_liner);
        mRecyclerView.setAdapter(mUISymptomTempAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider));
        dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);


        // A row tap opens a delete confirmation. The item is fetched again by position when the
        // dialog is confirmed, and a null result means nothing is deleted.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerItemClickListener(null, (position, view) -> {
            TemperatureRecordActivity context = TemperatureRecordActivity.this;
            new BaseDialog.Builder(context)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "是否删除该条体温记录")
                    .setOnClickListener(R.id.dialog_confirm, (dia, v) -> {
                        BrzDbTemp itemOrNull = mUISymptomTempAdapter.getItemOrNull(position);
                        if (itemOrNull != null) {
                            delTemperature(itemOrNull);
                        }
                        dia.dismiss();
                    }).setOnClickListener(R.id.dialog_cancel, (dia, v) -> dia.dismiss())
                    .create().show();
            // Returns false from the row handler.
            return false;
        }, mRecyclerView));
        loadCurrentTemp();
    }

    /**
     * Runs on the main thread. It hides the spinner, then handles the result code: 1 closes the
     * screen, 2 opens login, and any other value shows the message. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonitorDownloadEvent(ResponseMonitorDownload responseMonitorDownload) {
        mLoadingUtils.hide();
        if (responseMonitorDownload != null) {
            if (responseMonitorDownload.code == 1) {
                finish();
            } else if (responseMonitorDownload.code == 2) {
                startActivity(UserLoginActivity.jumpIntent(this));
            } else {
                ToastUtils.showToast(this, responseMonitorDownload.msg);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on return refreshes the list and the prefilled temperature from the database.
        loadCurrentTemp();
    }

    /**
     * The whole save runs on the disk-IO executor. The symptom check, the local insert and the
     * blocking upload all happen in order on that thread. Only the UI outcome is posted back to
     * the main thread, and the spinner is hidden there on both the success and failure paths.
     */
    private void add(Context context, double tempera, String monitorTime) {
        //保存最新的体温「请求接口，插入数据」
        mLoadingUtils.show("");
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            double tempNormal = DBWarn.getDbWarn(context).getTempNormal();
            // A reading equal to or above the stored normal limit adds the fever symptom before
            // the temperature row is inserted. This happens even if the insert later fails.
            if (tempera >= tempNormal) addSymptom(currentDay.toString());
            long currentTimeMillis = System.currentTimeMillis();
            BrzDbTemp brzDbTemp = new BrzDbTemp();
            brzDbTemp.localUserId = SpfUser.getInstance().getCurrUserId();
            brzDbTemp.temperature = tempera;
            brzDbTemp.monitorTime = monitorTime;
            brzDbTemp.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            brzDbTemp.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            brzDbTemp.monitorDay = TimeUtils.stampDayMin(currentDay.getDate().getTime());
            // One millisecond timestamp is both the local dataId and the id sent in the upload
            // map, which ties the two records together.
            brzDbTemp.dataId = currentTimeMillis;
            // 1 = insert
            boolean b = brzDbTemp.localOperation(context, 1);
            // The server is contacted only after the local insert reports success. Otherwise the
            // user gets a failure toast and the screen stays open.
            if (b) {
                //更新后台的数据
                Map<String, Object> addParams = BrzDbTemp.getUploadMap(currentDay.toString(), monitorTime, tempera, currentTimeMillis);
                // executeBaseResult runs on the caller's thread. That is why the result handling
                // is posted to the main thread below.
                BaseResult baseResult = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/add").upJson(addParams).build().executeBaseResult();
                ArchTaskExecutor.getInstance().postToMainThread(() -> {
                    mLoadingUtils.hide();
                    if (baseResult.isSuccess()) {
                        finish();
                    } else if (baseResult.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(this);
                    } else {
                        ToastUtils.showToast(TemperatureRecordActivity.this, baseResult.getResultMsg());
                    }
                });
            } else {
                ArchTaskExecutor.getInstance().postToMainThread(() -> {
                    mLoadingUtils.hide();
                    ToastUtils.showToast(TemperatureRecordActivity.this, "操作失败!");
                });
            }
        });
    }

    /**
     * 增加发热症状
     * @param day
     */
    private void addSymptom(String day) {
        Logger.d("temp", "增加发热症状");
        // The day string is turned into a day-start timestamp that is used as the symptom's day
        // key.
        long longTime = TimeUtils.time2Stamp(day, "yyyy-MM-dd");
        BrzDbSymptom symptom = BrzDbSymptom.loadValidBySymDay(this, longTime);
        // One current-time value serves as the id and creation time of a new symptom and as the
        // update time of either a new or an existing symptom.
        long symId = System.currentTimeMillis();
        if (symptom == null) {
            symptom = new BrzDbSymptom();
            // 1 = insert
            symptom.localStatus = 1;
            symptom.symId = symId;
            symptom.createTime = TimeUtils.stamp2Time(symId, "yyyy-MM-dd HH:mm:ss");
            symptom.symOther = "";
            symptom.sym = "";
            symptom.symDay = longTime;
        }else {
            // 2 = update
            symptom.localStatus = 2;
        }
        symptom.updateTime = TimeUtils.stamp2Time(symId, "yyyy-MM-dd HH:mm:ss");
        // When the day already has code "005", the method returns before any local write or
        // upload, so repeated high readings on one day do not add the code twice.
        if(symptom.containsSymptom("005")) return;
        symptom.addSymptom("005");
        Logger.d("logger.temp", "症状修改 sym=" + symptom.sym);
        symptom.localOperation(this, symptom.localStatus);
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("symId", symptom.symId);
        params.put("createTime", symptom.createTime);
        params.put("updateTime", symptom.updateTime);
        params.put("symDay", symptom.symDay);
        params.put("symType", "001");
        params.put("sym", symptom.sym);
        params.put("symOther", symptom.symOther);
        // The network result is not checked. The local symptom record has already been written by
        // this point.
        OkNet.post().url(SpfUser.getBaseUrl() + "symp/addsymp").upJson(params).build().execute();
    }

    private void delTemperature(BrzDbTemp brzDbTemp) {
        // -1 = delete
        brzDbTemp.localOperation(this, -1);
        mLoadingUtils.show("");
        OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/delete")//
                .upJson(brzDbTemp.getDelMap())//
                .build()//
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        mLoadingUtils.hide();
                        if (baseResult.isSuccess()) {
                            // Only after the server confirms is netOperation called on the record.
                            // Then the list is reloaded so the deleted row disappears.
                            brzDbTemp.netOperation(TemperatureRecordActivity.this);
                            loadCurrentTemp();
                        } else if (baseResult.isLogout()) {
                            ActivityJump.jumpUserLoginActivity(TemperatureRecordActivity.this);
                        } else {
                            // The error toast is posted to the main thread.
                            ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(TemperatureRecordActivity.this, baseResult.getResultMsg()));
                        }
                    }
                });
    }


    /**
     * Repeats the watcher's checks because this is also reached from the Done key. It adds
     * rounding and a limit of four readings per day. Rounding keeps two decimals, so 36.555
     * becomes round(3655.5) = 3656, which gives 36.56.
     */
    private void doSave() {
        String currentTime = tv_time.getText().toString();
        Editable tempEdit = et_temp.getText();
        try {
            if (!tempEdit.toString().endsWith(".") && tempEdit.length() >= 2) {
                double temperature = Math.round(Double.parseDouble(tempEdit.toString()) * 100) / 100.0;
                if (temperature < 35 || temperature > 42) {
                    ToastUtils.showToast(TemperatureRecordActivity.this, "体温范围35~42℃");
                } else {
                    // The count is taken for currentDay's key, so the limit applies to the chosen
                    // day, not to today.
                    int count = BrzDbTemp.currentCount(currentDay.toString());
                    if (count >= 4) {
                        KeyboardUtils.hideSoftInput(et_temp);
                        ToastUtils.showToast(TemperatureRecordActivity.this, "当天已经录入四次体温，不能再次录入");
                    } else {
                        // The seconds are added to the displayed HH:mm in the same unpadded way as
                        // the time picker.
                        int currentSecond = Calendar.getInstance(Locale.CHINA).get(Calendar.SECOND);
                        String newMonitorTime = currentDay.toString() + " " + currentTime + ":" + currentSecond;
                        add(TemperatureRecordActivity.this, temperature, newMonitorTime);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCurrentTemp() {
        // Redraws the date label from currentDay. That is how a day confirmed in the calendar
        // dialog shows up. The time label is also reset to the current minute.
        mTvDate.setText(TimeUtils.stamp2Time(currentDay.getDate().getTime(), "yyyy年MM月dd日"));
        tv_time.setText(TimeUtils.stamp2Time(System.currentTimeMillis(), "HH:mm"));
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // All records are grouped in a map keyed by day string, and the newest record overall
            // is loaded. Both reads run off the main thread.
            TreeMap<String, List<BrzDbTemp>> groupAll = BrzDbTemp.groupAll(TemperatureRecordActivity.this);
            BrzDbTemp brzDbTemp = BrzDbTemp.loadNewestOrNull();
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (brzDbTemp != null) {
                    // Prefilling with the newest reading from any day fires the text watcher. So a
                    // stored value between 35 and 42 enables saving straight away.
                    et_temp.setText("" + brzDbTemp.temperature);
                    et_temp.setSelection(et_temp.getText().length());
                }
                List<BrzDbTemp> brzDbs = groupAll.get(currentDay.toString());
                // A day with no records gets an empty list, so the adapter is cleared and not left
                // showing the previous day.
                if (null == brzDbs) {
                    brzDbs = new ArrayList<>();
                }
                if (!brzDbs.isEmpty()) {
                    // Sorts in descending order by comparing the monitorTime strings.
                    Collections.sort(brzDbs, (brzDbTemp1, temp11) -> temp11.monitorTime.compareTo(brzDbTemp1.monitorTime));
                }
                mUISymptomTempAdapter.setData(brzDbs);
            });
        });
    }


    /**
     * 顶部弹出 日历控件
     */
    private void showAlertDialog() {
        // Date picker shown at the top of the screen. Selecting a day or letting the calendar
        // settle after a scroll changes currentDay right away. Only the right toolbar button
        // reloads the list; the left one restores the previous day and dismisses.
        BaseDialog create = new BaseDialog.Builder(TemperatureRecordActivity.this)
                .fullWidth()
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar_single)
                .create();
        // Saved before the dialog opens because the callbacks below overwrite currentDay as the
        // user browses, and the left button uses this value to restore it.
        final CalendarDay previousDay = currentDay;
        create.show();

        final PreNextView preNextView = create.findViewById(R.id.pre_next_view);
        final SmartCalendarView smartCalendarView = create.findViewById(R.id.smartCalendar);

        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay day) {
                currentDay = day;
                Logger.d(">>>", "onDayOfMonthSelected:" + day.toString());
                preNextView.setTvTitle(day.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay fromDay, CalendarDay toDay) {
                Logger.d(">>>", "onDayRangedSelected:" + fromDay.toString() + "~" + toDay.toString());
            }
        });
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onScrollingDateRanger(int fromYear, int fromMonth, int toYear, int toMonth) {
            }

            @Override
            public void onScrollIdelDateRanger(int fromYear, int fromMonth, int toYear, int toMonth) {
                // Once scrolling stops, the calendar's current day becomes the selection and the
                // title and arrow states are refreshed.
                currentDay = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(currentDay.toYearMonthString());
                preNextView.refreshState();
            }

            @Override
            public void onInitShowCalendar(CalendarDay currentShowDayRange) {
                Logger.d(">>>", "onInitShowCalendar:" + currentShowDayRange.toString());
                preNextView.setTvTitle(currentShowDayRange.toYearMonthString());
                // The arrow handlers are attached only after the calendar reports its first shown
                // range. That way canGoPre and canGoNext query a calendar that is already set up.
                preNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
                    @Override
                    public boolean canGoPre() {
                        return smartCalendarView.canGoPrevious();
                    }

                    @Override
                    public boolean canGoNext() {
                        return smartCalendarView.canGoNext();
                    }

                    @Override
                    public void onPreClick() {
                        smartCalendarView.goPrevious();
                    }

                    @Override
                    public void onNexClick() {
                        smartCalendarView.goNext();
                    }
                });
                preNextView.refreshState();
            }
        });
        SelectedController selectedController = smartCalendarView.getSelectedController();
        // Passes 30 to the selection controller's max range.
        selectedController.setMaxRanger(30);
        TextView right = create.findViewById(R.id.tv_toolbar_right);

        ImageView left = create.findViewById(R.id.iv_toolbar_left);
        right.setOnClickListener(v -> {
            create.dismiss();
            // Closing through this button reloads data for whatever currentDay holds now.
            loadCurrentTemp();
        });
        left.setOnClickListener(v -> {
            currentDay = previousDay;
            create.dismiss();
        });
    }
}
