/*
 * Lists the user's daily medication plans and urgent medicines from the local database, and lets
 * the user add, edit or delete them or bind a device to a medicine. Every change is first written
 * locally with localOperation. It is then announced with an EventMed, and the matching sync
 * service is started. The lists reload when a BrzDbRefresh event names one of the three tables
 * involved. Adding an urgent medicine and binding a device both go through startActivityForResult
 * and come back in onActivityResult, which tells them apart by request code. bindMedId carries the
 * medicine from bindDevice to that result.
 */
package com.dranotra.dell.brz002.activity;

import adapter.MedPlanAdapter;
import adapter.MedUrgentAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.EventMed;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.service.DeviceSyncService;
import com.dranotra.dell.brz002.service.MedPlanSyncService;
import com.dranotra.dell.brz002.service.UrgentSyncService;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbRefresh;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 用药计划：日常用药计划和急用药两个列表，可添加、修改、删除，吸入剂可绑定设备
 */
public class UseMedcinPlanActivity extends BaseActivity {

    /**
     * The two request codes only need to differ from each other, so that onActivityResult can tell
     * the medicine picker's result from the device search's.
     */
    private static final int REQUEST_CODE_URGENT = 0xC6;
    private static final int REQUEST_CODE_DEVICE = 0xE6;

    private MedPlanAdapter medPlanAdapter;
    private MedUrgentAdapter medUrgentAdapter;

    /**
     * 正在绑定设备的药品
     */
    private long bindMedId = 0L;

    public static Intent jumpIntent(Context context) {
        return new Intent(context, UseMedcinPlanActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_medcin_plan;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Subscribes this page to BrzDbRefresh events; the matching unregister is in onDestroy, so
        // the subscription lasts for the activity's lifetime.
        EventManager.register(this);

        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("用药计划");

        RecyclerView recycler_plan = findViewById(R.id.recycler_plan);
        recycler_plan.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler_plan.setAdapter(medPlanAdapter = new MedPlanAdapter());
        medPlanAdapter.setEmptyView(R.layout.view_empty);

        RecyclerView recycler_urgent = findViewById(R.id.recycler_urgent);
        recycler_urgent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler_urgent.setAdapter(medUrgentAdapter = new MedUrgentAdapter());
        medUrgentAdapter.setEmptyView(R.layout.view_empty);

        // 点击计划修改
        medPlanAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItemOrNull returns null for a position outside the current list, and the click is
            // then ignored.
            BrzDbMedicinePlan plan = medPlanAdapter.getItemOrNull(position);
            if (plan != null) {
                startActivity(AddMedcinPlanActivity.jumpIntent(mActivity, plan.planId));
            }
        });
        medPlanAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            BrzDbMedicinePlan plan = medPlanAdapter.getItemOrNull(position);
            if (plan != null) {
                // The plan is captured now, but it is only deleted if the user taps the dialog's
                // confirm button.
                showAlertDelete("是否删除该用药计划?", () -> delPlan(plan));
            }
            // Returning true consumes the long press, so it does not also count as a click that
            // would open the edit screen.
            return true;
        });
        // Only taps on the linear_bind view inside a row reach the child listener below; taps
        // elsewhere in the row open the edit screen.
        medPlanAdapter.addChildClickViewIds(R.id.linear_bind);
        medPlanAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            BrzDbMedicinePlan plan = medPlanAdapter.getItemOrNull(position);
            if (plan != null) {
                // The device is linked to the plan's medId, not to the plan itself.
                bindDevice(plan.medId);
            }
        });

        medUrgentAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            BrzDbUrgentMed urgentMed = medUrgentAdapter.getItemOrNull(position);
            if (urgentMed != null) {
                showAlertDelete("是否删除该急用药?", () -> delUrgent(urgentMed));
            }
            return true;
        });
        medUrgentAdapter.addChildClickViewIds(R.id.linear_bind);
        medUrgentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            BrzDbUrgentMed urgentMed = medUrgentAdapter.getItemOrNull(position);
            if (urgentMed != null) {
                bindDevice(urgentMed.medId);
            }
        });

        findViewById(R.id.btn_add_plan).setOnClickListener(v -> startActivity(AddMedcinPlanActivity.jumpIntent(mActivity)));
        // The medicine picker opens in urgent mode; its result returns with REQUEST_CODE_URGENT
        // and a medId extra.
        findViewById(R.id.btn_add_urgent).setOnClickListener(v ->
                startActivityForResult(MedFactoryActivity.jumpIntent(mActivity, MedFactoryActivity.TYPE_URGENT_MED), REQUEST_CODE_URGENT));
    }

    @Override
    public void doBusiness() {
        loadData();
    }

    private void loadData() {
        // The loaded list can contain plans flagged urgentType; the loop below removes them before
        // display.
        List<BrzDbMedicinePlan> plans = BrzDbMedicinePlan.loadAllValid(mActivity, BrzDbMedicinePlan.class);
        // 急用药单独列出，计划列表里只放日常计划
        for (int i = plans.size() - 1; i >= 0; i--) {
            // Walking backwards keeps indexes valid while removing: for [a, u, b] with u urgent,
            // i=1 removes u and i=0 still points at a.
            if (plans.get(i).urgentType) plans.remove(i);
        }
        // setNewInstance replaces the adapter's data with this list; with no plans left, the empty
        // view set in initView shows.
        medPlanAdapter.setNewInstance(plans);
        medUrgentAdapter.setNewInstance(BrzDbUrgentMed.loadAllValid(mActivity, BrzDbUrgentMed.class));
    }

    /**
     * Shared by both delete paths; onConfirm only runs from the confirm button, and cancel just
     * closes the dialog.
     */
    private void showAlertDelete(String message, Runnable onConfirm) {
        new BaseDialog.Builder(this).setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_message, message)
                .setText(R.id.dialog_confirm, "删除")
                .setOnClickListener(R.id.dialog_cancel, (dialog, view) -> dialog.dismiss())
                .setOnClickListener(R.id.dialog_confirm, (dialog, view) -> {
                    // The dialog is closed before the deletion runs, so the result toast appears
                    // after the dialog is gone.
                    dialog.dismiss();
                    onConfirm.run();
                })
                .create().show();
    }

    private void delPlan(BrzDbMedicinePlan plan) {
        // The update time is stamped before localOperation so the stored change carries the time
        // of deletion.
        plan.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // 保存成功会发出BrzDbRefresh，列表随之重新加载
        if (plan.localOperation(mActivity, -1)) {
            // The -1 in EventMed mirrors the -1 passed to localOperation and marks this change as
            // a removal; addUrgent uses 1 for an addition.
            EventBus.getDefault().post(new EventMed(EventMed.medTypePlan, -1));
            // The sync service only starts after the local write succeeded; on failure the user
            // only sees the toast.
            startService(new Intent(getApplicationContext(), MedPlanSyncService.class));
            ToastUtils.showToast(mActivity, "删除成功");
        } else {
            ToastUtils.showToast(mActivity, "删除失败");
        }
    }

    /**
     * Follows the same steps as delPlan for the urgent table: stamp the time, delete locally with
     * -1, announce, then start UrgentSyncService.
     */
    private void delUrgent(BrzDbUrgentMed urgentMed) {
        urgentMed.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        if (urgentMed.localOperation(mActivity, -1)) {
            EventBus.getDefault().post(new EventMed(EventMed.medTypeUrgent, -1));
            startService(new Intent(getApplicationContext(), UrgentSyncService.class));
            ToastUtils.showToast(mActivity, "删除成功");
        } else {
            ToastUtils.showToast(mActivity, "删除失败");
        }
    }

    /**
     * 添加急用药，同一药品只保留一条
     */
    private void addUrgent(DBMedcin medcin) {
        // Duplicate check by medId: choosing a medicine that is already in the urgent list stops
        // here with a toast and writes nothing.
        if (BrzDbUrgentMed.isExistByMed(mActivity, medcin.medId)) {
            ToastUtils.showToast(mActivity, "该药品已在急用药中");
            return;
        }
        BrzDbUrgentMed urgentMed = new BrzDbUrgentMed();
        urgentMed.medId = medcin.medId;
        urgentMed.medName = medcin.medName;
        urgentMed.urgentType = true;
        urgentMed.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // A new entry's update time is the same string as its creation time.
        urgentMed.updateTime = urgentMed.createTime;
        // 1 asks localOperation to add the record; on success the same announce-and-sync pattern
        // as the delete paths follows, without a success toast.
        if (urgentMed.localOperation(mActivity, 1)) {
            EventBus.getDefault().post(new EventMed(EventMed.medTypeUrgent, 1));
            startService(new Intent(getApplicationContext(), UrgentSyncService.class));
        } else {
            ToastUtils.showToast(mActivity, "保存失败");
        }
    }

    private void bindDevice(long medId) {
        // Kept in a field because the device search result arrives later in onActivityResult,
        // which reads the medicine from here.
        bindMedId = medId;
        startActivityForResult(new Intent(mActivity, SearchDeviceActivity.class), REQUEST_CODE_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returned no extras, ends here for both request codes.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        if (requestCode == REQUEST_CODE_URGENT) {
            // A missing medId extra defaults to 0L; if no medicine is found, nothing is added.
            DBMedcin medcin = DBMedcin.getMedicineById(data.getExtras().getLong("medId", 0L));
            if (medcin != null) addUrgent(medcin);
        } else if (requestCode == REQUEST_CODE_DEVICE) {
            String deviceName = data.getExtras().getString("leDeviceName", "");
            String deviceAddress = data.getExtras().getString("leDeviceAddress", "");
            // All three are required: a result without a device name or address, or one with no
            // remembered medicine (bindMedId still 0L), is ignored.
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddress) || bindMedId == 0L) return;
            BrzDbDevice brzDbDevice = new BrzDbDevice();
            brzDbDevice.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            brzDbDevice.updateTime = brzDbDevice.createTime;
            brzDbDevice.medId = bindMedId;
            // The device id is taken from the clock, in milliseconds, at the moment of binding.
            brzDbDevice.devId = System.currentTimeMillis();
            brzDbDevice.devType = "01";
            brzDbDevice.devName = deviceName;
            // Colons are stripped from the address, so "AA:BB:CC:DD:EE:FF" is stored as
            // "AABBCCDDEEFF".
            brzDbDevice.macAddress = deviceAddress.replaceAll(":", "");
            // On success DeviceSyncService is started, and the list refresh comes from the
            // BrzDbRefresh event that the save posts.
            if (brzDbDevice.localOperation(getApplicationContext(), 1)) {
                startService(new Intent(getApplicationContext(), DeviceSyncService.class));
            } else {
                ToastUtils.showToast(mActivity, "设备绑定失败");
            }
        }
    }

    /**
     * 本地计划、急用药、设备有变化（本页或添加计划页保存后）时刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrzDbRefresh event) {
        // Compared by exact class, so refresh events for any other table are ignored.
        if (event.aClass == BrzDbMedicinePlan.class || event.aClass == BrzDbUrgentMed.class
                || event.aClass == BrzDbDevice.class) {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name comes from a string resource, and onPause ends the page under the same
        // key, so the start and end pair up.
        MobclickAgent.onPageStart(getString(R.string.UseMedcinPlanActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UseMedcinPlanActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no refresh event reaches loadData once the
        // activity is being torn down.
        EventManager.unregister(this);
        super.onDestroy();
    }
}
