/*
 * Records the symptoms and a free-text note for one calendar day, shows that day's temperature
 * readings, and syncs the record with the server. currentSymptom reads the symptom catalogue, the
 * day's saved record and the grouped temperatures on the disk thread, then fills the shared list
 * and the record field on the main thread through handleSymptomUI. Submitting builds a request map
 * from the checked cells and the note, may first ask whether to delete warning temperatures, saves
 * locally, then posts to symp/addsymp. Results return as EventBus events: add code 1 starts
 * symp/downloadsymp, and download code 1 closes the screen.
 */
package com.dranotra.dell.brz002.activity;

import adapter.UISymptomAdapter;
import adapter.UISymptomTempAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.ResponseSymptomBean;
import bean.ResponseSymptomDataBean;
import bean.SymptomModel;
import bean.UpdateSymptomBean;

import com.dranotra.dell.brz002.R;
import com.google.gson.reflect.TypeToken;
import com.seeker.calendar.CalendarDay;
import com.seeker.calendar.CalendarScrollCallback;
import com.seeker.calendar.SmartCalendarView;
import com.seeker.calendar.controller.selected.SelectedController;
import com.seeker.calendar.utils.CalendarUtils;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.MyGridView;
import custom.wbr.com.libcommonview.RecyclerItemClickListener;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Implements the adapter's like-button callback so cell buttons and whole-cell taps share one
 * checked-state list. Index 0 is exclusive against indices 1 to 7, so the catalogue is assumed to
 * hold at least eight entries.
 */
public class UISymptomInfoActivity extends AppCompatActivity implements View.OnClickListener, UISymptomAdapter.LikeButtonAnimator {

    private TextView mTvDate;
    private TextView mTvDatePic;
    private MyGridView gv_symptom;
    private RecyclerView mRecyclerView;
    private EditText edt_other;
    /**
     * The catalogue entries behind the grid. The adapter holds this same list, so it is cleared
     * and refilled in place rather than replaced, and the checked flags live on its elements.
     */
    private List<DBSymptom> lst_symptom;

    private UISymptomAdapter uiSymptomAdapter;
    private UISymptomTempAdapter mUISymptomTempAdapter;
    /**
     * The record for the selected day, built in currentSymptom and again in handleClickSubmit.
     * localStatus 2 marks an existing record and 1 a new one, and that value is passed to
     * localOperation on save.
     */
    private BrzDbSymptom dbUserSymptom;
    /**
     * The day being edited. It starts as today, changes as the calendar dialog selects or scrolls,
     * and keys both the record lookup and the temperature lookup.
     */
    private CalendarDay currentDay;
    private View ll_temperature;
    private Button btn_submit;
    private View other_divider;
    private TextView tv_count;

    /**
     * Only builds the intent; the caller starts it.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, UISymptomInfoActivity.class);
        return intent;
    }

    /**
     * With msg true a confirmation dialog appears. On confirm the button is disabled, the day's
     * warning temperatures are deleted and the record saved on the disk thread, and the upload
     * runs back on the main thread. Cancel saves and sends nothing. With msg false the record is
     * saved on the calling thread and uploaded at once.
     */
    private void addsymp(boolean msg, final Map<String, Object> map) {
        if (msg) {
            new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "当天有发热的体温记录，是否同步删除？")
                    .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            // The button is disabled before the background work so a second tap
                            // cannot start another save. Only a later adjustSubmit, such as after
                            // a note edit, enables it again.
                            btn_submit.setEnabled(false);
                            dialog.dismiss();
                            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs before the local save. delInvalidTemp makes a
                                    // blocking network call for each warning reading, which is why
                                    // this block is on the disk thread.
                                    delInvalidTemp(true);//删除
                                    dbUserSymptom.localOperation(UISymptomInfoActivity.this, dbUserSymptom.localStatus);//保存
                                    ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addsymp(UISymptomInfoActivity.this, map);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            // The record is saved with the status chosen when it was built: 1 for a new record, 2
            // for an existing one.
            dbUserSymptom.localOperation(this, dbUserSymptom.localStatus);//保存
            btn_submit.setEnabled(false);
            addsymp(this, map);
        }

    }

    /**
     * Sends the map as JSON, then wraps the result code, message, timestamp and converted data in
     * an UpdateSymptomBean posted on EventBus for onMessageEvent(UpdateSymptomBean).
     */
    public void addsymp(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "symp/addsymp")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        UpdateSymptomBean baseBean = new UpdateSymptomBean();
                        Type type = new TypeToken<UpdateSymptomBean.DataBean>() {
                        }.getType();
                        UpdateSymptomBean.DataBean data = baseResult.convert(type);
                        baseBean.setCode(baseResult.getResultCode());
                        baseBean.setMsg(baseResult.getResultMsg());
                        baseBean.setTimestamp(baseResult.getTimestamp());
                        baseBean.setData(data);
                        EventBus.getDefault().post(baseBean);
                    }
                });
    }

    /**
     * Posts to base/list with no body and converts the data to a DBSymptom list, where null
     * becomes an empty list. Each entry is stored with saveOrUpdate before the ResponseSymptomBean
     * is posted, so the local catalogue is updated before subscribers see the event.
     */
    public void downloadsList(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "base/list")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        ResponseSymptomBean bean = new ResponseSymptomBean();
                        bean.setCode(baseResult.getResultCode());
                        bean.setMsg(baseResult.getResultMsg());
                        Type type = new TypeToken<List<DBSymptom>>() {
                        }.getType();
                        List<DBSymptom> lst_symptom = baseResult.convert(type);
                        if (lst_symptom == null) {
                            lst_symptom = new ArrayList<DBSymptom>();
                        }
                        bean.setData(lst_symptom);
                        for (DBSymptom dbSymptom : lst_symptom) {
                            dbSymptom.saveOrUpdate();
                        }
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    /**
     * Fetches records changed since lastSync, and each returned record applies itself locally
     * through netOperation. The stored lastSync advances only when a symptom list came back. The
     * event is posted whether or not data arrived, so the handler still gets the result code.
     */
    public void downloadsymp(final Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "symp/downloadsymp")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        ResponseSymptomDataBean baseBean = new ResponseSymptomDataBean();
                        baseBean.setCode(baseResult.getResultCode());
                        baseBean.setMsg(baseResult.getResultMsg());
                        Type type = new TypeToken<SymptomModel>() {
                        }.getType();
                        baseBean.setData((SymptomModel) baseResult.convert(type));
                        SymptomModel data1 = baseBean.getData();
                        if (data1 != null) {
                            if (data1.getSympList() != null) {
                                for (int i = 0; i < data1.getSympList().size(); i++) {
                                    BrzDbSymptom dbWarning = data1.getSympList().get(i);
                                    dbWarning.netOperation(context);
                                }
                                DBUser.getInstance().getCurrentUserPref().setLastSyncDailySymptom(baseBean.getData().getLastSync());
                            }
                        }

                        EventBus.getDefault().post(baseBean);
                    }
                });
    }

    /**
     * Toggles the tapped entry. Checking any entry other than 0 clears entry 0, and when entry 0
     * ends up checked, entries 1 to 7 are cleared. Example: with 0 checked, tapping 3 checks 3 and
     * clears 0; tapping 0 afterwards clears 1 to 7 again. Unlike the grid tap handler, this always
     * refreshes the submit state.
     */
    @Override
    public void likeButtonChange(int position) {
        Log.e("postionpostionpostion", position + "");
        if (lst_symptom.get(position).isChecked()) {
            lst_symptom.get(position).setChecked(false);
        } else {
            lst_symptom.get(position).setChecked(true);

            if (position != 0) {
                lst_symptom.get(0).setChecked(false);
            }
        }

        if (lst_symptom.get(0).isChecked()) {
            lst_symptom.get(7).setChecked(false);
            lst_symptom.get(1).setChecked(false);
            lst_symptom.get(2).setChecked(false);
            lst_symptom.get(3).setChecked(false);
            lst_symptom.get(4).setChecked(false);
            lst_symptom.get(5).setChecked(false);
            lst_symptom.get(6).setChecked(false);
        }

        uiSymptomAdapter.notifyDataSetChanged();

        adjustSubmit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                handleClickSubmit();
                break;
            default:
        }
    }

    /**
     * Handles the symp/addsymp result. Code 2 opens login, and code 1 starts a download using the
     * stored lastSync so the local copy catches up with the server. Any other code shows the
     * message, if there is one, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateSymptomBean bean) {
        if (bean != null) {
            switch (bean.getCode()) {
                case 2://未登录
                    ActivityJump.jumpUserLoginActivity(this);
                    break;
                case 1:
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", SpfUser.getInstance().getCurrUserToken());
                    map.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncDailySymptom());
                    downloadsymp(UISymptomInfoActivity.this, map);
                    break;
                default:
                    if (!TextUtils.isEmpty(bean.getMsg())) {
                        ToastUtils.showToast(this, bean.getMsg());
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Handles the symp/downloadsymp result. Code 1 closes the screen, which ends a submit, and
     * code 2 opens login. Other codes only show a toast and leave the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseSymptomDataBean bean) {
        if (bean != null) {
            switch (bean.getCode()) {
                case 2://未登录
                    ActivityJump.jumpUserLoginActivity(this);
                    break;
                case 1:
                    finish();
                    break;
                default:
                    ToastUtils.showToast(this, bean.getMsg());
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_symptom_info);

        // Registered before any request is sent so results from the first load and submit can
        // arrive. onResume checks isRegistered because EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        initView();

        // This early fill lets the adapter bind at once. currentSymptom then reloads the list on
        // the main thread once the disk read is done.
        lst_symptom = new ArrayList<>();
        List<DBSymptom> symptoms = DBSymptom.getAllSymptom();
        lst_symptom.addAll(symptoms);

        uiSymptomAdapter = new UISymptomAdapter(this, lst_symptom, this);
        gv_symptom.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv_symptom.setGravity(Gravity.CENTER);
        gv_symptom.setAdapter(uiSymptomAdapter);
        gv_symptom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap handler for the whole cell. Unlike likeButtonChange, entry 0 is cleared
                // whenever another entry is tapped, even when that tap unchecks it.
                lst_symptom.get(position).setChecked(!lst_symptom.get(position).isChecked());

                if (position != 0) {
                    lst_symptom.get(0).setChecked(false);
                }

                // This mirrors the exclusivity rule in likeButtonChange; the submit button is
                // refreshed only when the tap checked a cell, so a tap that clears one leaves it as is.
                if (lst_symptom.get(0).isChecked()) {
                    lst_symptom.get(7).setChecked(false);
                    lst_symptom.get(1).setChecked(false);
                    lst_symptom.get(2).setChecked(false);
                    lst_symptom.get(3).setChecked(false);
                    lst_symptom.get(4).setChecked(false);
                    lst_symptom.get(5).setChecked(false);
                    lst_symptom.get(6).setChecked(false);
                }
                uiSymptomAdapter.notifyDataSetChanged();
                if (lst_symptom.get(position).isChecked()) {
                    adjustSubmit();
                }
            }
        });


        // Until this finishes, dbUserSymptom is still null and the grid shows no checks from a
        // saved record.
        currentSymptom();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the screen comes back, so records changed while another activity was on top
        // are shown again.
        currentSymptom();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results that arrive while the screen is paused are not delivered to it, because it is
        // unregistered here; onResume registers it again.
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(getString(R.string.UISymptomInfoActivity));    //与onResume配对
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onPageStart(getString(R.string.UISymptomInfoActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * Updates the note counter and the submit button. The counter shows the length against 120 and
     * switches to the over-limit colour past that; for example, 130 characters shows 130/120 in
     * that colour. The button is enabled when any of entries 0 to 7 is checked or the trimmed note
     * is non-empty, so a note of only spaces counts as empty. Entries past index 7 do not enable
     * it.
     */
    private boolean adjustSubmit() {
        int count = edt_other.getText().toString().length();
        tv_count.setText(count + "/120");
        if (count > 120) {
            tv_count.setTextColor(getResources().getColor(R.color.color_25544));//超过最大个数
        } else {
            tv_count.setTextColor(getResources().getColor(R.color.color_153153153));//修改为默认颜色
        }

        boolean symp = lst_symptom.get(0).isChecked() || (lst_symptom.get(1).isChecked() || lst_symptom.get(2).isChecked()
                || lst_symptom.get(3).isChecked() || lst_symptom.get(4).isChecked() || lst_symptom.get(5).isChecked()
                || lst_symptom.get(6).isChecked() || lst_symptom.get(7).isChecked());
        boolean other = !TextUtils.isEmpty(edt_other.getText().toString().trim());
        btn_submit.setEnabled((symp || other));
        return (symp || other);
    }

    /**
     * Reads on the disk thread, then applies the results on the main thread, where the views, the
     * shared list and the record field are touched.
     */
    private void currentSymptom() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // The list the adapter shows is refilled on the main thread, just before
                // handleSymptomUI notifies the adapter.
                final List<DBSymptom> symptoms = DBSymptom.getAllSymptom();

                // The day key is the start-of-day stamp of currentDay, the same value
                // handleClickSubmit stores as symDay.
                final BrzDbSymptom dbUserSymptom = BrzDbSymptom.loadValidBySymDay(UISymptomInfoActivity.this, TimeUtils.stampDayMin(currentDay.getDate().getTime()));
                // Groups every temperature reading by day. The main thread then picks the selected
                // day using currentDay.toString() as the key.
                final TreeMap<String, List<BrzDbTemp>> tempMap = BrzDbTemp.groupAll(UISymptomInfoActivity.this);
                ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The record is set here on the main thread, where submit and the grid
                        // read it.
                        if (dbUserSymptom != null) {
                            UISymptomInfoActivity.this.dbUserSymptom = dbUserSymptom;
                            UISymptomInfoActivity.this.dbUserSymptom.localStatus = 2;
                        } else {
                            // A day with no saved record gets a fresh record with the current time
                            // in milliseconds as symId and sym set to "099". This gives
                            // handleSymptomUI a non-null sym to match against.
                            UISymptomInfoActivity.this.dbUserSymptom = new BrzDbSymptom();
                            UISymptomInfoActivity.this.dbUserSymptom.symId = System.currentTimeMillis();
                            UISymptomInfoActivity.this.dbUserSymptom.sym = "099";
                            UISymptomInfoActivity.this.dbUserSymptom.localStatus = 1;
                        }
                        lst_symptom.clear();
                        lst_symptom.addAll(symptoms);
                        List<BrzDbTemp> today = tempMap.get(currentDay.toString());
                        if (today == null) {
                            today = new ArrayList<>();
                        }
                        handleSymptomUI(today);
                    }
                });
            }
        });
    }

    /**
     * Loads every reading for the selected day and reports whether isWarning flags any of them.
     * With save true, each flagged reading is also deleted through delTemperature, which blocks on
     * the network, so that mode must run off the main thread. With save false it only reads, as
     * handleClickSubmit uses it.
     */
    private boolean delInvalidTemp(boolean save) {//检查当天是否有发热的体温记录，save为true时删除
        boolean hasInvalid = false;
        List<BrzDbTemp> temps = BrzDbTemp.loadAllByDay(currentDay.toString());
        Logger.d("logger.info", "delInvalidTemp " + currentDay.toString());
        for (BrzDbTemp temp : temps) {
            if (temp.isWarning(this)) {
                Logger.d("logger.info", "delInvalidTemp " + temp.temperature);
                hasInvalid = true;
                if (save) {
                    delTemperature(temp);
                }
            }
        }
        return hasInvalid;
    }

    /**
     * Marks the reading locally with status -1 first, then sends a synchronous delete. Only a
     * successful reply lets netOperation finish the local change and returns true. A logout opens
     * the login screen and any other failure shows the server message on the main thread; both
     * return false and leave the local mark in place.
     */
    private boolean delTemperature(BrzDbTemp temp) {
        temp.localOperation(this, -1);
        BaseResult result = OkNet.post()
                .url(SpfUser.getBaseUrl() + "monitorData/delete")
                .upJson(temp.getDelMap())
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            temp.netOperation(this);
            return true;
        } else if (result.isLogout()) {
            ActivityJump.jumpUserLoginActivity(this);
        } else {
            ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(UISymptomInfoActivity.this, result.getResultMsg());
                }
            });
        }
        return false;
    }

    /**
     * Re-reads the day's record instead of using the one currentSymptom loaded, then stamps the
     * update time, day and note on it. A new record also gets createTime here, which
     * currentSymptom does not set.
     */
    private void handleClickSubmit() {
        BrzDbSymptom dbUserSymptom = BrzDbSymptom.loadValidBySymDay(UISymptomInfoActivity.this, TimeUtils.stampDayMin(currentDay.getDate().getTime()));
        long t = System.currentTimeMillis();
        if (dbUserSymptom != null) {
            this.dbUserSymptom = dbUserSymptom;
            this.dbUserSymptom.localStatus = 2;
        } else {
            this.dbUserSymptom = new BrzDbSymptom();
            this.dbUserSymptom.symId = t;
            this.dbUserSymptom.sym = "099";
            this.dbUserSymptom.localStatus = 1;
            this.dbUserSymptom.createTime = TimeUtils.stamp2Time(t, "yyyy-MM-dd HH:mm:ss");
        }
        this.dbUserSymptom.updateTime = TimeUtils.stamp2Time(t, "yyyy-MM-dd HH:mm:ss");
        this.dbUserSymptom.symDay = TimeUtils.stampDayMin(currentDay.getDate().getTime());
        this.dbUserSymptom.symOther = edt_other.getText().toString();

        try {
            Set<String> set = new HashSet<>();
            boolean delTemp = false;
            // Collects the ids of every checked entry across the whole list, and the set drops
            // duplicates. The empty id is removed so an entry without an id adds nothing to sym.
            for (int i = 0; i < lst_symptom.size(); i++) {
                if (lst_symptom.get(i).isChecked()) {
                    set.add(lst_symptom.get(i).symptomId);
                }

            }
            set.remove("");
            this.dbUserSymptom.sym = BrzDbSymptom.setToString(set);
            Logger.d("logger.symptom", "save sym=" + this.dbUserSymptom.sym);
            // Stops before any save when neither a symptom id nor note text remains, and asks the
            // user to choose a symptom.
            if (TextUtils.isEmpty(this.dbUserSymptom.sym) && TextUtils.isEmpty(this.dbUserSymptom.symOther)) {
                ToastUtils.showToast(this, "请选择您的症状");
                return;
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("symId", this.dbUserSymptom.symId);
            map.put("createTime", this.dbUserSymptom.createTime);
            // The request's updateTime is read from the clock again, so it can differ slightly
            // from the updateTime stored on the record.
            map.put("updateTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            map.put("symDay", this.dbUserSymptom.symDay);
            map.put("symType", "001");
            map.put("sym", this.dbUserSymptom.sym);
            map.put("symOther", this.dbUserSymptom.symOther);
            // When the record's symptoms include "005", the day's warning readings are kept and no
            // dialog appears. Otherwise any warning reading makes addsymp ask whether to delete
            // them.
            if (!this.dbUserSymptom.containsSymptom("005")) {
                delTemp = delInvalidTemp(false);
            }
            addsymp(delTemp, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the day, the note and the checks from dbUserSymptom, and the temperature list from
     * data. It must run on the main thread after dbUserSymptom is set, because it dereferences its
     * sym.
     */
    private void handleSymptomUI(List<BrzDbTemp> data) {
        mTvDate.setText(TimeUtils.stamp2Time(currentDay.getDate().getTime(), "yyyy年MM月dd日"));

        edt_other.setText("");// a day without a note shows an empty box
        if (!TextUtils.isEmpty(this.dbUserSymptom.symOther)) {
            // Notes longer than 120 characters are cut to 120 for display; for example, a
            // 150-character note shows its first 120. A submit then sends the cut text.
            edt_other.setText(this.dbUserSymptom.symOther.length() > 120 ? this.dbUserSymptom.symOther.substring(0, 120) : this.dbUserSymptom.symOther);
        }
        //设置阴影
        other_divider.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);

        for (int i = 0; i < lst_symptom.size(); i++) {
            DBSymptom symptom = lst_symptom.get(i);
            // Matching is by substring of the record's sym string, so an entry is checked whenever
            // its id appears anywhere in that string.
            symptom.setChecked(dbUserSymptom.sym.contains(symptom.symptomId));
        }

        if (!data.isEmpty()) {//列表根据时间降序排列
            // Comparing o2 with o1 reverses monitorTime's natural order, putting the newest
            // reading first.
            Collections.sort(data, (o1, o2) -> o2.monitorTime.compareTo(o1.monitorTime));
        }
        mUISymptomTempAdapter.setData(data);
        uiSymptomAdapter.notifyDataSetChanged();
        adjustSubmit();
    }


    /**
     * Binds the views and sets today as the starting day. It wires the date views to the calendar
     * dialog, the note to the submit check, and the temperature row to its record screen.
     */
    private void initView() {
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvDatePic = (TextView) findViewById(R.id.tv_date_pic);
        currentDay = CalendarUtils.getToday();
        mTvDate.setText(TimeUtils.stamp2Time(currentDay.getDate().getTime(), "yyyy年MM月dd日"));
        mTvDatePic.setText(String.valueOf(currentDay.day));
        mTvDatePic.setOnClickListener(v -> showAlertDialog());
        mTvDate.setOnClickListener(v -> showAlertDialog());

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISymptomInfoActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("症状录入");
        edt_other = (EditText) findViewById(R.id.edt_other);
        gv_symptom = (MyGridView) findViewById(R.id.gridview);
        mRecyclerView = findViewById(R.id.rv_temperature);
        ll_temperature = findViewById(R.id.ll_temperature);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        other_divider = findViewById(R.id.other_divider);
        tv_count = findViewById(R.id.tv_count);


        // Order matters in a state list, because the first matching state wins. The enabled shape
        // is added first; the empty state set matches every state, so it serves the disabled
        // button.
        Drawable normal = getResources().getDrawable(R.drawable.ui_shape_5b8cff_5_0);
        Drawable pressed = getResources().getDrawable(R.drawable.shape_rectangle_153153153_5);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{}, pressed);
        btn_submit.setBackground(stateListDrawable);
        btn_submit.setOnClickListener(this);

        edt_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText calls in handleSymptomUI, so the
                // counter and the button follow the note.
                adjustSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ll_temperature.setOnClickListener(v -> {
            try {
                // The screen is opened by class name, with the day's timestamp in the currentDay
                // extra. If the class cannot be found, the tap only logs the error.
                Intent intent = new Intent(this, Class.forName("com.dranotra.dell.brz002.activity.TemperatureRecordActivity"));
                intent.putExtra("currentDay", currentDay.getDate().getTime());
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        });


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mUISymptomTempAdapter = new UISymptomTempAdapter(this, R.layout.item_symptom_temperature_liner);
        mRecyclerView.setAdapter(mUISymptomTempAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider)));
        mRecyclerView.addItemDecoration(itemDecoration);

        // Tapping a reading asks for confirmation. The item is fetched by position when the user
        // confirms, and a null result is skipped. Deletion runs on the disk thread because
        // delTemperature blocks, then currentSymptom reloads the day's list and divider.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerItemClickListener(null, (position1, view) -> {
            new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "是否删除该条体温记录")
                    .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        dialog.dismiss();
                        BrzDbTemp itemOrNull = mUISymptomTempAdapter.getItemOrNull(position1);
                        if (itemOrNull != null)
                            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                                delTemperature(itemOrNull);
                                ArchTaskExecutor.getInstance().postToMainThread(this::currentSymptom);

                            });
                    })
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> dialog.dismiss()).create().show();
            return false;
        }, mRecyclerView));

    }


    /**
     * Builds the day picker. Selecting a day and letting the calendar settle after a scroll both
     * write currentDay at once, so previousDay is kept to undo those changes.
     */
    private void showAlertDialog() {
        BaseDialog showDialog = new BaseDialog.Builder(this)
                .fullWidth()
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setContentView(R.layout.dialog_layout_calendar_single)
                .create();
        final CalendarDay previousDay = currentDay;
        showDialog.show();
        final PreNextView preNextView = (PreNextView) showDialog.findViewById(R.id.pre_next_view);
        final SmartCalendarView smartCalendarView = (SmartCalendarView) showDialog.findViewById(R.id.smartCalendar);

        smartCalendarView.setOnSelectedCallback(new SelectedController.OnSelectedCallback() {
            @Override
            public void onDayOfMonthSelected(CalendarDay day) {
                Logger.d(">>>", "onDayOfMonthSelected:" + day.toString());
                currentDay = day;
                preNextView.setTvTitle(day.toYearMonthString());
            }

            @Override
            public void onDayRangedSelected(CalendarDay firstDay, CalendarDay lastDay) {
                Logger.d(">>>", "onDayRangedSelected:" + firstDay.toString() + "~" + lastDay.toString());
            }
        });
        smartCalendarView.setCalendarScrollCallback(new CalendarScrollCallback() {
            @Override
            public void onInitShowCalendar(CalendarDay day) {
                Logger.d(">>>", "onInitShowCalendar:" + day.toString());
                preNextView.setTvTitle(day.toYearMonthString());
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
                // Scrolling to another month changes currentDay even when no day is tapped, so
                // confirm then loads that day.
                currentDay = smartCalendarView.getCurrentDay();
                preNextView.setTvTitle(currentDay.toYearMonthString());
                preNextView.refreshState();
            }
        });
        smartCalendarView.getSelectedController().setMaxRanger(30);

        TextView tvToolbarRight = (TextView) showDialog.findViewById(R.id.tv_toolbar_right);
        ImageView ivToolbarLeft = (ImageView) showDialog.findViewById(R.id.iv_toolbar_left);
        // Confirm reloads the symptoms and temperatures for the chosen day. The back button
        // restores the previous day and closes the dialog.
        tvToolbarRight.setOnClickListener((v) -> {
            showDialog.dismiss();
            currentSymptom();
        });
        ivToolbarLeft.setOnClickListener(v -> {
            currentDay = previousDay;
            showDialog.dismiss();
        });
    }
}
