/*
 * Shows and edits one day's actual medicine use in two lists: planned, non-urgent medicines, and
 * urgent medicines whose creation time is before the shown day. The date text in PreNextView is
 * the single source of the day. setData rebuilds both category lists and a fresh plan list from
 * it, and the adapters are then given the new plan list and day time. Saving replaces the day's
 * non-urgent records for each plan with new ones, marks old records deleted locally, and deletes
 * them on the server. Device syncing is started by the adapter through sync, which checks
 * Bluetooth, location and permission before scanning.
 */
package com.dranotra.dell.brz002.activity;

import adapter.UseMedcinHistoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import bean.EventMed;
import bean.MedPlanCategory;

import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;
import com.google.gson.JsonObject;

import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import utils.CommonUtils;
import utils.SyncRecordUtils;
import utils.TelCheck;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class UserMedcinHistoryActivity extends AppCompatActivity implements UseMedcinHistoryAdapter.SyncBlue {
    private MyListView lsv_use, lsv_urgent;
    private UseMedcinHistoryAdapter useAdapter;
    private UseMedcinHistoryAdapter urgentAdapter;
    private SyncRecordUtils syncRecordUtils;
    private Button btn_save;
    private PreNextView mPreNextView;
    /**
     * Each list holds one category and is cleared and refilled in place by setData, so the
     * adapters keep seeing the same list objects.
     */
    private List<MedPlanCategory> lst_use=new ArrayList<>();
    private List<MedPlanCategory> lst_urgent=new ArrayList<>();
    /**
     * Day offset from today as passed to CommonUtils.getNextDay: 0 is the first day, and each
     * previous tap subtracts 1.
     */
    private int current=0;
    /**
     * setData replaces this with a new list each time, so the adapters must be handed it again
     * after every call.
     */
    private List<BrzDbMedicinePlan> lst_medPlane;
    public static Intent jumpIntent(Activity activity) {
        Intent mIntent = new Intent(activity, UserMedcinHistoryActivity.class);
        return mIntent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_medcin_history);
        bindView();
        syncRecordUtils = new SyncRecordUtils(this);
    }

    private void bindView() {
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("实际用药");
        mPreNextView=findViewById(R.id.pre_next_view);
        // Every date lookup on this screen parses this title with TelCheck.getTime, so the title
        // has to be set before setData runs.
        mPreNextView.setTvTitle(CommonUtils.getCurrentDay());
        lsv_use = findViewById(R.id.lsv_useMedcin);
        lsv_urgent = findViewById(R.id.lsv_urgent);
        btn_save = findViewById(R.id.btn_save);
        // Fills the lists and lst_medPlane before the adapters are created with them.
        setData();
        useAdapter = new UseMedcinHistoryAdapter(this, lst_use, this);
        lsv_use.setAdapter(useAdapter);
        useAdapter.setMedPlan(lst_medPlane);
        urgentAdapter = new UseMedcinHistoryAdapter(this, lst_urgent, this);
        lsv_urgent.setAdapter(urgentAdapter);
        urgentAdapter.setMedPlan(lst_medPlane);
        useAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle().toString()) + "");
        urgentAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle().toString()) + "");
        useAdapter.setMedPlan(lst_medPlane);
        urgentAdapter.setMedPlan(lst_medPlane);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only plans from useAdapter are saved; urgentAdapter's plans are not iterated
                // here.
                long time = TelCheck.getTime(mPreNextView.getTvTitle());
                for (BrzDbMedicinePlan urgent : useAdapter.getMedcinPlan()) {
                    // Selects this user's non-urgent records for this medicine on this day whose
                    // localStatus is at least 0, that is, those not already marked deleted with
                    // -1.
                    List<BrzDbMedRecord> old = DataSupport.where("medId = ? and localUserId = ? and useDay = ? and urgentType = 0 and localStatus >= 0", String.valueOf(urgent.medId), String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(time)).find(BrzDbMedRecord.class);
                    delMedRecord(old);
                    // A new record set is built from the plan's conDev and dayCount and passed,
                    // together with the accompanying string, to syncRecordUtils.
                    Pair<List<BrzDbMedRecord>, String> result = BrzDbMedRecord.addRecord(urgent.medId, urgent.conDev, time, false, false, urgent.dayCount);
                    syncRecordUtils.addMedRecord(result.first, result.second);
                }
                ToastUtils.showToast(UserMedcinHistoryActivity.this, "保存成功");
                // Posts the toast and event once after all plans are processed. The server deletes
                // may still be pending at this point.
                EventBus.getDefault().post(new EventMed(EventMed.medTypeRecord, 2));
            }
        });
        mPreNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
            @Override
            public boolean canGoPre() {
                return true;
            }

            @Override
            public boolean canGoNext() {
                // Next is allowed only while current is -1 or lower. For example, from -1 a tap
                // moves to 0, and at 0 the check returns false.
                return current <= -1;
            }

            @Override
            public void onPreClick() {
                current--;
                // The title changes first because setData reads the day from it; then setData
                // swaps lst_medPlane, which the adapters receive again before refreshing.
                mPreNextView.setTvTitle(CommonUtils.getNextDay(current));
                setData();
                useAdapter.setMedPlan(lst_medPlane);
                urgentAdapter.setMedPlan(lst_medPlane);
                useAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle()) + "");
                urgentAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle()) + "");
                useAdapter.notifyDataSetChanged();
                urgentAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNexClick() {
                current++;
                mPreNextView.setTvTitle(CommonUtils.getNextDay(current));
                setData();
                useAdapter.setMedPlan(lst_medPlane);
                urgentAdapter.setMedPlan(lst_medPlane);
                useAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle()) + "");
                urgentAdapter.setTime(TelCheck.getTime(mPreNextView.getTvTitle()) + "");
                useAdapter.notifyDataSetChanged();
                urgentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every record in one call shares the same updateTime string. Each record is changed locally
     * first and is passed to netOperation only if the server call succeeds; on failure the local
     * change stays.
     */
    private void delMedRecord(List<BrzDbMedRecord> medRecord) {
        // 1.本地删除（将记录状态都设置为-1
        // 2.网络删除（接口）
        long currTime = System.currentTimeMillis();
        String updateTime = TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss");

        for (BrzDbMedRecord record : medRecord) {
            // 删除对应的用药记录
            JsonObject json = new JsonObject();
            json.addProperty("token", SpfUser.getInstance().getCurrUserToken());
            json.addProperty("recId", record.recId);
            json.addProperty("updateTime", updateTime);

            record.updateTime = updateTime;
            record.localOperation(getApplicationContext(), -1);

            OkNet.post().url(SpfUser.getBaseUrl() + "medrecord/delrecord")
                    .upJson(json.toString())
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {
                            if (result.isSuccess()) {
                                record.netOperation(getApplicationContext());
                            }
                        }
                    });
        }
    }

    /**
     * Loads plans valid from and to the same day time, so only plans covering the shown day are
     * listed.
     */
    private void setData() {
        lst_use.clear();
        lst_urgent.clear();
        MedPlanCategory categoryUse = new MedPlanCategory(" ");
        MedPlanCategory categoryEmergency = new MedPlanCategory("1");
        lst_medPlane = BrzDbMedicinePlan.loadAllValidFromTo(this, TelCheck.getTime(mPreNextView.getTvTitle()), TelCheck.getTime(mPreNextView.getTvTitle()));
        for (BrzDbMedicinePlan plan : lst_medPlane) {
            if (!plan.urgentType)
                categoryUse.addItem(plan);
        }
        List<BrzDbUrgentMed> urgentMeds = BrzDbUrgentMed.loadAllValid(getApplicationContext(), BrzDbUrgentMed.class);
        for (BrzDbUrgentMed urgentMed : urgentMeds) {

            // An urgent medicine is shown only if its createTime parses to a time earlier than the
            // title with "00:00:00" appended, as parsed by TelCheck.getTime.
            if (TelCheck.getTime(urgentMed.createTime) < TelCheck.getTime(mPreNextView.getTvTitle() + "00:00:00")) {
                // Builds an in-memory plan for the urgent medicine. Its start and end are both the
                // creation time, its counts are 0, and urgentType is true.
                BrzDbMedicinePlan plan = new BrzDbMedicinePlan();
                plan.medId = urgentMed.medId;
                plan.startDay = TelCheck.getTime(urgentMed.createTime);
                plan.endDay = TelCheck.getTime(urgentMed.createTime);
                plan.dayCount = 0;
                plan.useMedCount = 0;
                plan.createTime = urgentMed.createTime;
                plan.updateTime = urgentMed.createTime;
                // The planId is taken from the clock at build time.
                plan.planId = System.currentTimeMillis();
                plan.setEveDos("");
                plan.setPlanTime("");
                plan.isRemind = false;
                plan.urgentType = true;
                plan.validFlag = true;
                plan.localStatus = 0;
                categoryEmergency.addItem(plan);
                // Also added to lst_medPlane, so the adapters receive these built plans alongside
                // the loaded ones.
                lst_medPlane.add(plan);

            }
        }
        lst_use.add(categoryUse);
        lst_urgent.add(categoryEmergency);
        Log.e("size",lst_urgent.size()+"---r");
    }

    @Override
    public void sync(BrzDbDevice brzDbDevice) {
        if (TextUtils.isEmpty(brzDbDevice.getAndroidMacAddress())) {
            ToastUtils.showToast(this, "蓝牙设备地址为空");
            return;
        }
        if (!BleManager.isBleEnable()) {
            ToastUtils.showToast(this, "请开启蓝牙");
            // Asks to enable Bluetooth with request code 250; the user must tap sync again
            // afterwards.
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
                syncRecordUtils.startScan(brzDbDevice);
            }

            @Override
            public void onDenied() {

            }
        });

    }
}
