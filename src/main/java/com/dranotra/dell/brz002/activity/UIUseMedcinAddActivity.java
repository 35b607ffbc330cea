/*
 * Lets the user enter, for one chosen day, how many doses of each medicine were taken.
 * initMedcinPlan builds one row per normal plan covering that day and one per valid urgent
 * medicine, seeding each row's count with the records already stored. The day shown in
 * mPreNextView is the shared key: the loading queries and submit both turn that title into the
 * same timestamp. The plus and minus buttons edit the row counts in memory only. On submit, each
 * row's stored records of its kind are deleted and recreated from the count, then passed to
 * syncRecordUtils.
 */
package com.dranotra.dell.brz002.activity;

import adapter.MedRecordAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.MedHisCurrent;
import bean.UIUserMedcinAddBeanClick;

import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.medcin.UIUseMedcinRecordDeviceActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import utils.CommonUtils;
import utils.SyncRecordUtils;
import utils.TelCheck;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

//手动添加
public class UIUseMedcinAddActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgv_left;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private Button btn_submit;
    private PreNextView mPreNextView;

    /**
     * Day offset passed to CommonUtils.getNextDay; it starts at 0, matching the title set from
     * getCurrentDay in bindView.
     */
    private int current = 0;
    private MedRecordAdapter medRecordAdapter;
    private SyncRecordUtils syncRecordUtils;
    /**
     * Passed to onSycClick when a row's sync area is tapped.
     */
    private BrzDbDevice dbDevice;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The same title-to-timestamp conversion as in initMedcinPlan, so the records replaced
            // here are for the day the rows were loaded for.
            long createTime = TelCheck.getTime(mPreNextView.getTvTitle());
            List<MedHisCurrent> data = medRecordAdapter.getData();
            for (MedHisCurrent bean : data) {
                //删除现有 再 保存
                List<BrzDbMedRecord> records = DataSupport.where(
                        "medId = ? and localUserId = ? and useDay = ? and urgentType = ? and localStatus >= 0"
                        , String.valueOf(bean.dbMedcin.getMedId())
                        , String.valueOf(SpfUser.getInstance().getCurrUserId())
                        , String.valueOf(createTime)
                        , bean.urgentType ? "1" : "0").find(BrzDbMedRecord.class);
                // Existing records of the row's kind (normal or urgent) for this medicine and day
                // are removed first, so the new count replaces the old one instead of adding to it;
                // records of the other kind are left alone by this query.
                delMedRecord(records);
                //普通或紧急用药记录
                Pair<List<BrzDbMedRecord>, String> recordEvents = BrzDbMedRecord.addRecord(bean.dbMedcin.getMedId(),
                        bean.devId, createTime, false, bean.urgentType, bean.currentDay.count);
                // The new records and the accompanying string from addRecord are handed on
                // together to syncRecordUtils.addMedRecord.
                List<BrzDbMedRecord> first = recordEvents.first;
                String second = recordEvents.second;
                syncRecordUtils.addMedRecord(first, second);
            }
            // Deletions and additions run for every row before the toast and finish. The server
            // delete requests are only enqueued, so the screen can close before they complete.
            ToastUtils.showToast(this, "保存成功");
            finish();
        }
    }

    /**
     * Builds an explicit intent for this screen; the caller starts it, and no extras are needed
     * because the day defaults to today.
     */
    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, UIUseMedcinAddActivity.class);
    }

    /**
     * Delivered on the main thread through the event bus that onCreate registers with, so the
     * adapter and toast can be used directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UIUserMedcinAddBeanClick event) {
        // getItemOrNull yields null for a position outside the current list, for example after the
        // rows were replaced by a day change.
        MedHisCurrent bean = medRecordAdapter.getItemOrNull(event.getPos());
        if (bean == null) {
            return;
        }
        // devCount holds the records with sourceType = 1 counted in initMedcinPlan; when it is
        // zero, there is nothing to show on the device-record screen.
        if (bean.currentDay.devCount < 1) {
            ToastUtils.showToast(this, "暂无设备同步数据");
            return;
        }

        // The day goes over as the title text, not as a timestamp.
        startActivity(UIUseMedcinRecordDeviceActivity.jumpIntent(this, bean.dbMedcin.getMedId() + "", bean.dbMedcin.getMedName(), mPreNextView.getTvTitle()));

    }

    //同步设备
    public void onSycClick(BrzDbDevice dbDevice) {
        // The checks run in order, and each one stops the attempt: device address, then Bluetooth
        // on, then location on for Android N and later, then the runtime permission. Only a
        // granted permission starts the scan.
        if (TextUtils.isEmpty(dbDevice.getAndroidMacAddress())) {
            ToastUtils.showToast(UIUseMedcinAddActivity.this, "蓝牙设备地址为空");
            return;
        }
        if (!BleManager.isBleEnable()) {
            // Asks to turn Bluetooth on with request code 250 and returns without scanning, so the
            // user has to tap sync again afterwards.
            BleManager.enableBluetooth(this, 250);
            return;
        }
        //判断gps是否打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !syncRecordUtils.isGpsOn()) {
            ToastUtils.showToast(UIUseMedcinAddActivity.this, "请打开手机定位");
            return;
        }
        //申请定位权限后开始扫描
        LocationUtils locationUtils = new LocationUtils(UIUseMedcinAddActivity.this);
        locationUtils.requestPermission(new LocationUtils.OnGranted() {
            @Override
            public void onGranted() {
                syncRecordUtils.startScan(dbDevice);
            }

            // A denied permission is silently ignored, and no scan starts.
            @Override
            public void onDenied() {
            }
        });
    }


    private void bindView() {
        tv_title = findViewById(R.id.tv_title);
        imgv_left = findViewById(R.id.title_left);
        recyclerView = findViewById(R.id.recycler_med);
        btn_submit = findViewById(R.id.btn_submit);
        mPreNextView = findViewById(R.id.pre_next_view);
        // Sets the initial day shown. Every later query reads the day back from this title, not
        // from current.
        mPreNextView.setTvTitle(CommonUtils.getCurrentDay());
        tv_title.setText("用药录入");
        mPreNextView.setOnPreNexState(new PreNextView.OnPreNexState() {

            // Forward moves are allowed only while current is negative. From -1, one tap gives 0,
            // and canGoNext is then false, so the offset never goes above 0.
            @Override
            public boolean canGoNext() {
                return current <= -1;
            }

            @Override
            public void onNexClick() {
                // Each step updates the offset first and then the title, and then reloads the rows
                // from the title. The order matters because initMedcinPlan reads the title.
                current++;
                mPreNextView.setTvTitle(CommonUtils.getNextDay(current));
                initMedcinPlan();
            }

            @Override
            public void onPreClick() {
                current--;
                mPreNextView.setTvTitle(CommonUtils.getNextDay(current));
                initMedcinPlan();
            }

            @Override
            public boolean canGoPre() {
                // Backward moves have no limit.
                return true;
            }
        });
    }

    // 删除用药记录
    private void delMedRecord(final List<BrzDbMedRecord> records) {
        // One timestamp string is shared by every record in this call, both locally and in the
        // request body.
        String localRefreshTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        for (final BrzDbMedRecord medRecord : records) {
            JsonObject json = new JsonObject();
            json.addProperty("token", SpfUser.getInstance().getCurrUserToken());
            json.addProperty("recId", medRecord.recId);
            json.addProperty("updateTime", localRefreshTime);
            medRecord.updateTime = localRefreshTime;
            // The local change is applied before the request is sent, so it does not wait on the
            // network. On a failed response nothing further is done here.
            medRecord.localOperation(getApplicationContext(), -1);
            OkNet.post()
                    .url(SpfUser.getBaseUrl() + "medrecord/delrecord")
                    .upJson(json.toString())
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult baseResult) {
                            if (baseResult.isSuccess()) {
                                // Only a successful server result triggers the follow-up
                                // netOperation on the record.
                                medRecord.netOperation(getApplicationContext());
                            }
                        }
                    });
        }
    }

    /*
          1.找出累积用药方案
     */
    private void initMedcinPlan() {
        String userId = String.valueOf(SpfUser.getInstance().getCurrUserId());
        long createTime = TelCheck.getTime(mPreNextView.getTvTitle());
        //1.找出普通用药方案
        List<BrzDbMedicinePlan> medcinPlans = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?", userId, String.valueOf(createTime), String.valueOf(createTime)).find(BrzDbMedicinePlan.class);
        Logger.d("medHist", "startDay=" + createTime + ",endDay=" + createTime + ",size=" + medcinPlans.size());
        //找出紧急用药方案
        List<BrzDbUrgentMed> urgentMeds = BrzDbUrgentMed.loadAllValid(getApplicationContext(), BrzDbUrgentMed.class);
        //累计用药记录
        int totalPlanMedCount = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?",
                userId, String.valueOf(createTime), String.valueOf(createTime)).sum(BrzDbMedicinePlan.class, "dayCount", int.class);
        int totalPlanUrMedCount = DataSupport.where("localUserId = ? and localStatus >= 0 and urgentType = 1 and useDay >= ? and useDay <= ?",
                userId, String.valueOf(createTime), String.valueOf(createTime)).find(BrzDbMedRecord.class).size();
        // Rows for normal plans are added first and urgent ones after, which sets the list order.
        List<MedHisCurrent> medcin = new ArrayList<>();
        //转换为统一类型
        for (BrzDbMedicinePlan plan : medcinPlans) {
            DBMedcin medicineById = DBMedcin.getMedicineById(plan.medId);
            // A plan or urgent entry whose medicine cannot be found gets no row, so it is skipped
            // on submit as well.
            if (medicineById == null) {
                continue;
            }

            //查询当前已服用药物次数
            int totalTakenMed = DataSupport.where("userId = ? and useDay = ? and urgentType = 0 and medId = ? and localStatus >= 0",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(createTime), "" + plan.medId).count(BrzDbMedRecord.class);
            // The same query as above with sourceType = 1 added, so devCount is never greater than
            // totalTakenMed.
            int devCount = DataSupport.where("userId = ? and useDay = ? and urgentType = 0 and medId = ? and localStatus >= 0 and sourceType = 1",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(createTime), String.valueOf(plan.medId)).count(BrzDbMedRecord.class);
            MedHisCurrent.CurrentDay currentDay = new MedHisCurrent.CurrentDay();
            currentDay.currentDay = createTime;
            currentDay.planCount = plan.dayCount;
            currentDay.realCount = totalTakenMed;
            currentDay.devCount = devCount;
            // count starts equal to realCount, so an untouched row resubmits the same number of
            // doses it already has.
            currentDay.count = totalTakenMed;
            // false marks the row as normal (urgentType 0); plan.conDev is kept for the adapter.
            medcin.add(new MedHisCurrent(medicineById, currentDay, false, plan.conDev));
        }
        for (BrzDbUrgentMed med : urgentMeds) {
            DBMedcin medicineById = DBMedcin.getMedicineById(med.medId);
            if (medicineById == null) {
                continue;
            }
            //查询当前已服用药物次数
            int totalTakenUrMed = DataSupport.where("userId = ? and useDay = ? and urgentType = 1 and medId = ? and localStatus >= 0",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(createTime), "" + med.medId).count(BrzDbMedRecord.class);
            int devCount = DataSupport.where("userId = ? and useDay = ? and urgentType = 1 and medId = ? and localStatus >= 0 and sourceType = 1",
                    String.valueOf(SpfUser.getInstance().getCurrUserId()),
                    String.valueOf(createTime), String.valueOf(med.medId)).count(BrzDbMedRecord.class);
            MedHisCurrent.CurrentDay currentDay = new MedHisCurrent.CurrentDay();
            // Urgent rows have no daily plan, so planCount is 0; they are flagged urgent and get
            // 0L in place of a conDev value.
            currentDay.planCount = 0;
            currentDay.realCount = totalTakenUrMed;
            currentDay.devCount = devCount;
            currentDay.count = totalTakenUrMed;
            currentDay.currentDay = createTime;
            medcin.add(new MedHisCurrent(medicineById, currentDay, true, 0L));
        }
        medRecordAdapter.setNewInstance(medcin);
        // The submit button is hidden when the day has no rows, since onClick would have nothing
        // to save.
        if (medRecordAdapter.getItemCount() <= 0) {
            btn_submit.setVisibility(View.GONE);
        } else {
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        imgv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; edited counts exist only in the adapter rows.
                finish();
            }
        });
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views and rows because submit and sync both depend on it.
        syncRecordUtils = new SyncRecordUtils(this);
        setContentView(R.layout.ui_activity_use_medcin_add);
        bindView();
        setListener();
        medRecordAdapter = new MedRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(medRecordAdapter);
        // Only these three child views send clicks to the listener below.
        medRecordAdapter.addChildClickViewIds(R.id.imgv_mul, R.id.imgv_add, R.id.linear_sync);
        medRecordAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MedHisCurrent bean = medRecordAdapter.getItemOrNull(position);
                if (bean == null) {
                    return;
                }
                if (view.getId() == R.id.imgv_mul) {
                    // The count is changed first and then restored if it leaves the range 0 to 8.
                    // For example, 0 minus one gives -1, which is put back to 0, while 3 minus one
                    // gives 2, which is kept and redrawn.
                    bean.currentDay.count = bean.currentDay.count - 1;
                    if (bean.currentDay.count < 0 || bean.currentDay.count > 8) {
                        bean.currentDay.count = bean.currentDay.count + 1;
                    } else
                        medRecordAdapter.setData(position, bean);
                } else if (view.getId() == R.id.imgv_add) {
                    // The same bound applies when adding: 8 plus one gives 9, which is above 8 and
                    // goes back to 8.
                    bean.currentDay.count = bean.currentDay.count + 1;
                    if (bean.currentDay.count < 0 || bean.currentDay.count > 8) {
                        bean.currentDay.count = bean.currentDay.count - 1;
                    } else
                        medRecordAdapter.setData(position, bean);
                } else if (view.getId() == R.id.linear_sync) {
                    onSycClick(dbDevice);
                }
            }
        });
        // The rows for the initial day are loaded once the adapter is attached. Later loads come
        // only from the day navigation.
        initMedcinPlan();
        // Registration lasts from here until onDestroy, so onMessageEvent receives clicks for this
        // whole period.
        EventManager.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: it starts in onResume and ends in onPause under the same string
        // resource name.
        MobclickAgent.onPageStart(getString(R.string.UIUseMedcinAddActivity));
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIUseMedcinAddActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the finished activity stops receiving events.
        EventManager.unregister(this);
    }
}
