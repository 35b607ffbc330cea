/*
 * Shows the user's paired inhaler-monitor devices (type "01") in a list, and lets the user sync
 * one over Bluetooth, delete one, or bind a newly scanned one to a medicine. Binding is a round
 * trip: SearchDeviceActivity returns a name and address, a dialog collects a medicine from
 * MedFactoryActivity and a daily-or-urgent choice, then createDevice feeds addPlan or addUrgent.
 * Each change is saved locally first and then a sync service is started. mSelectedDevice,
 * bindAlertDialog and selectedMed hold state between callbacks, and every write path ends in
 * refresh(), which reloads the list off the main thread.
 */
package com.dranotra.dell.brz002.activity;

import adapter.UserDeviceAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.EventDeviceSync;
import bean.EventMed;

import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.service.DeviceSyncService;
import com.dranotra.dell.brz002.service.MedPlanSyncService;
import com.dranotra.dell.brz002.service.UrgentSyncService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.SyncRecordUtils;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Describe:我的设备列表
 */
public class DeviceListActivity extends BaseActivity {
    /**
     * Request codes for the two result flows handled in onActivityResult: scanning for a device
     * and picking a medicine for the bind dialog.
     */
    private static final int REQUEST_CODE_DEVICE = 102;
    private static final int REQUEST_CODE_MED = 103;

    public static Intent jumpIntent(Context context) {
        return new Intent(context, DeviceListActivity.class);
    }

    private SmartRefreshLayout mRefreshLayout;
    private StateLayout mStateLayout;
    private UserDeviceAdapter userDeviceAdapter;

    private SyncRecordUtils syncRecordUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // while the activity exists.
        EventManager.register(this);

        syncRecordUtils = new SyncRecordUtils(mActivity);

        TextView btn_add_device_medicine = findViewById(R.id.btn_add_device_medicine);
        TextView btn_add_device_fev1 = findViewById(R.id.btn_add_device_fev1);
        TextView btn_add_device_oxygen = findViewById(R.id.btn_add_device_oxygen);
        mStateLayout = findViewById(R.id.stateLayout);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的设备");

        findViewById(R.id.title_left).setOnClickListener(v -> finish());

        RecyclerView recycler_device = findViewById(R.id.recycler_med);
        recycler_device.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler_device.setAdapter(userDeviceAdapter = new UserDeviceAdapter());

        // Only taps on the row's btn_syn child reach the listener below; a tap elsewhere on the
        // row does nothing.
        userDeviceAdapter.addChildClickViewIds(R.id.btn_syn);
        userDeviceAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // getItemOrNull yields null for a position outside the current list, hence the check
            // before syncing.
            mSelectedDevice = userDeviceAdapter.getItemOrNull(position);
            if (null != mSelectedDevice)
                sync(mSelectedDevice);
        });

        btn_add_device_medicine.setOnClickListener(v -> {
            startActivityForResult(new Intent(DeviceListActivity.this, SearchDeviceActivity.class), REQUEST_CODE_DEVICE);
        });

        btn_add_device_fev1.setOnClickListener(v -> {
            startActivity(new Intent(DeviceListActivity.this, FgnyActivity.class));
        });

        btn_add_device_oxygen.setOnClickListener(v -> {
            startActivity(new Intent(DeviceListActivity.this, XyyActivity.class));
        });

        userDeviceAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            mSelectedDevice = userDeviceAdapter.getItemOrNull(position);
            // The long-pressed device is also kept in mSelectedDevice, but the confirm button
            // deletes by both that device and the captured row position.
            Dialog dialog = new BaseDialog.Builder(DeviceListActivity.this).setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_confirm, "删除")
                    .setText(R.id.dialog_message, "是否删除该设备")
                    .setOnClickListener(R.id.dialog_cancel, (baseDialog, view1) -> baseDialog.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (baseDialog, v) -> {
                        delDevice(mSelectedDevice, position);
                        baseDialog.dismiss();
                    }).create();
            dialog.show();
            return false;
        });

        // refresh() is attached to the state layout's loading state, so the showLoading calls
        // below (pull-to-refresh and doBusiness) are how a reload is requested.
        mStateLayout.onLoading(v -> refresh());

        // The pull listener does not reload by itself; it switches to loading, and refresh() later
        // calls finishRefresh to stop the pull animation.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> mStateLayout.showLoading());
    }

    @Override
    public void doBusiness() {
        mStateLayout.showLoading();
    }

    private BrzDbDevice mSelectedDevice;

    /**
     * Preconditions are checked in order, and the first failure shows a toast and stops: a stored
     * MAC address, Bluetooth enabled, location services on (API 24 and above only), then the
     * location permission. Only when that permission is granted does startScan run; a denial does
     * nothing.
     */
    private void sync(BrzDbDevice device) {
        mSelectedDevice = device;
        if (TextUtils.isEmpty(device.getAndroidMacAddress())) {
            ToastUtils.showToast(this, "蓝牙设备地址为空");
            return;
        }

        if (!BleManager.isBleEnable()) {
            ToastUtils.showToast(this, "请开启蓝牙");
            // Asks the system to turn Bluetooth on but still returns; the user must tap sync again
            // afterwards.
            BleManager.enableBluetooth(this, 250);
            return;
        }

        if (Build.VERSION.SDK_INT >= 24)
            if (!syncRecordUtils.isGpsOn()) {
                ToastUtils.showToast(this, "请打开手机定位");
                return;
            }

        new LocationUtils(this).requestPermission(new LocationUtils.OnGranted() {
            @Override
            public void onGranted() {
                syncRecordUtils.startScan(device);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Runs on the main thread so it can touch the adapter. Devices are matched by devId, not by
     * object identity, and the event's copy replaces the selected device before every row is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventDeviceSync eventDeviceSync) {
        if (mSelectedDevice != null) {
            if (mSelectedDevice.devId == eventDeviceSync.brzDbDevice.devId) {
                mSelectedDevice = eventDeviceSync.brzDbDevice;
                userDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stamps updateTime before saving, then calls localOperation with -1, where binding uses 1.
     * The row is removed and DeviceSyncService started only when the local operation succeeds; on
     * failure the list is left unchanged.
     */
    private void delDevice(BrzDbDevice dbDevice, int position) {
        dbDevice.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        boolean result = dbDevice.localOperation(mActivity, -1);
        if (result) {
            userDeviceAdapter.removeAt(position);
            startService(new Intent(getApplicationContext(), DeviceSyncService.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled results and results without extras; missing string extras fall back to
        // "", which showAlertBindDevice then rejects.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            if (requestCode == REQUEST_CODE_DEVICE) {
                String deviceName = data.getExtras().getString("leDeviceName", "");
                String deviceAddress = data.getExtras().getString("leDeviceAddress", "");
                showAlertBindDevice(deviceName, deviceAddress);
            } else if (requestCode == REQUEST_CODE_MED) {
                // getLong yields 0 when the extra is absent; if no medicine is found, the dialog
                // is left as it was.
                long medId = data.getExtras().getLong("medId");
                selectedMed = DBMedcin.getMedicineById(medId);
                if (selectedMed != null) {
                    // Reopens the bind dialog if picking a medicine hid it, and writes the chosen
                    // name into it so the user sees what will be bound.
                    if (bindAlertDialog != null) {
                        if (!bindAlertDialog.isShowing()) {
                            bindAlertDialog.show();
                        }
                        TextView edt_medName = bindAlertDialog.findViewById(R.id.edt_medName);
                        edt_medName.setText(selectedMed.medName);
                    }
                }
            }
        }
    }

    private Dialog bindAlertDialog;

    private DBMedcin selectedMed;

    /**
     * Returns silently when the name or address is empty. The default label takes characters 3 to
     * 7 of the scanned name, e.g. "ABCDEFGHIJ" gives the suffix "DEFGH", so the name is expected
     * to be at least 8 characters.
     */
    private void showAlertBindDevice(String name, String address) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(name))
            return;

        bindAlertDialog = new BaseDialog.Builder(mActivity).setCancelable(true)
                .setContentView(R.layout.pop_bind_device)
                .setText(R.id.tv_address, address)
                .setText(R.id.edt_medName, null)
                .setText(R.id.tv_deviceName, "气雾剂监测仪" + name.substring(3, 8))
                .setOnClickListener(R.id.btn_submit, (baseDialog, view) -> {
                    // Starts from the scanned name but prefers whatever is in tv_deviceName, which
                    // holds the prefixed label unless it has been cleared.
                    String preDevName = name;

                    String devNamePostSelf = ((TextView) baseDialog.findViewById(R.id.tv_deviceName)).getText().toString();
                    if (!TextUtils.isEmpty(devNamePostSelf)) {
                        preDevName = devNamePostSelf;
                    }

                    String tvMedName = ((TextView) baseDialog.findViewById(R.id.edt_medName)).getText().toString();

                    RadioGroup stateRadioGroup = bindAlertDialog.findViewById(R.id.radioGroup);
                    // -1 means no radio button is checked; the user must choose daily or urgent
                    // before anything is saved.
                    if (stateRadioGroup.getCheckedRadioButtonId() == -1) {
                        ToastUtils.showToast(mActivity, "请勾选常用药或者紧急用药");
                        return;
                    }
                    int checkRbIndex = stateRadioGroup.getCheckedRadioButtonId();

                    boolean isUrgent = checkRbIndex == R.id.rbtn_urgent;
                    if (selectedMed == null) {
                        ToastUtils.showToast(mActivity, "请选择需要绑定的药品");
                        return;
                    }

                    // The dialog is dismissed only after both checks pass, so a rejected submit
                    // keeps the user's input.
                    baseDialog.dismiss();

                    BrzDbDevice deviceNew = createDevice(selectedMed, preDevName, address);
                    if (isUrgent) {
                        addUrgent(selectedMed, deviceNew);
                    } else {
                        addPlan(selectedMed, deviceNew);
                    }

                }).setOnClickListener(R.id.edt_medName, (baseDialog, view) -> {
                    // Opens the medicine picker in bind mode; its result comes back through
                    // REQUEST_CODE_MED.
                    startActivityForResult(MedFactoryActivity.jumpIntent(mActivity, MedFactoryActivity.TYPE_BIND), REQUEST_CODE_MED);
                }).create();

        bindAlertDialog.show();
        // Cleared after show so a new dialog never starts with a type already chosen.
        RadioGroup stateRadioGroup = bindAlertDialog.findViewById(R.id.radioGroup);
        stateRadioGroup.clearCheck();
    }

    /**
     * 创建设备
     */
    private BrzDbDevice createDevice(DBMedcin medcin, String deviceName, String deviceAddress) {
        BrzDbDevice brzDbDevice = new BrzDbDevice();
        brzDbDevice.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        brzDbDevice.updateTime = brzDbDevice.createTime;
        brzDbDevice.medId = medcin.medId;
        // The id is the creation time in milliseconds, and addPlan links the plan to the device
        // through this value (conDev).
        brzDbDevice.devId = System.currentTimeMillis();
        brzDbDevice.devType = "01";
        brzDbDevice.devName = deviceName;
        // Stores the address without separators, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        brzDbDevice.macAddress = deviceAddress.replaceAll(":", "");
        return brzDbDevice;
    }

    /**
     * 添加日常计划
     */
    private void addPlan(DBMedcin medcin, BrzDbDevice brzDbDevice) {
        // Kept visible until refresh() hides it on the main thread once the reload finishes.
        mDialog.show();
        boolean deviceLocalInsert = brzDbDevice.localOperation(mActivity, 1);
        if (deviceLocalInsert) {
            startService(new Intent(getApplicationContext(), DeviceSyncService.class));
        } else {
            ToastUtils.showToast(mActivity, "设备绑定失败");
        }

        // A new plan is created only when isExistValidEndDay reports no valid plan for this
        // medicine at today's stampDayMin value; otherwise only the device is saved.
        boolean existValidEndDay = BrzDbMedicinePlan.isExistValidEndDay(mActivity, medcin.medId, TimeUtils.stampDayMin(System.currentTimeMillis()));
        if (!existValidEndDay) {
            BrzDbMedicinePlan plan = new BrzDbMedicinePlan();
            long planId = System.currentTimeMillis();
            plan.medId = medcin.medId;
            plan.medName = medcin.medName;
            plan.planId = planId;
            //开始时间
            plan.startDay = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
            //结束时间
            plan.endDay = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 365L;
            //建议频次
            plan.dayCount = medcin.sugCount;
            //每次计量
            plan.setEveDos(medcin.eveDos);
            // Eight fixed reminder slots from 8:00 to 20:00. getPlanTime then builds planTime from
            // them.
            plan.plan_time_1 = "8:00";
            plan.plan_time_2 = "9:45";
            plan.plan_time_3 = "11:30";
            plan.plan_time_4 = "13:15";
            plan.plan_time_5 = "15:00";
            plan.plan_time_6 = "16:45";
            plan.plan_time_7 = "18:30";
            plan.plan_time_8 = "20:00";
            plan.planTime = plan.getPlanTime();
            plan.createTime = TimeUtils.stamp2Time(planId, "yyyy-MM-dd HH:mm:ss");
            plan.updateTime = plan.createTime;
            plan.isRemind = true;
            plan.urgentType = false;
            plan.conDev = brzDbDevice.devId;

            boolean result = plan.localOperation(mActivity, 1);
            if (result) {
                startService(new Intent(getApplicationContext(), MedPlanSyncService.class));
            } else {
                ToastUtils.showToast(mActivity, "保存失败");
            }
        }
        // Posted whether or not the plan was saved, so listeners always reload medicine data after
        // a bind.
        EventBus.getDefault().post(new EventMed(EventMed.medTypePlan, 1));

        refresh();
    }

    /**
     * 添加紧急用药
     */
    private void addUrgent(DBMedcin medcin, BrzDbDevice brzDbDevice) {
        mDialog.show();
        // Unlike addPlan, a failed device insert shows no toast here; the urgent record is still
        // attempted.
        boolean result = brzDbDevice.localOperation(mActivity, 1);
        if (result) {
            startService(new Intent(getApplicationContext(), DeviceSyncService.class));
        }
        boolean medExistLocal = BrzDbUrgentMed.isExistByMed(mActivity, medcin.medId);
        // An urgent record is created once per medicine; binding a second device to the same
        // medicine adds only the device.
        if (!medExistLocal) {
            BrzDbUrgentMed urgentMed = new BrzDbUrgentMed();
            urgentMed.medId = medcin.medId;
            urgentMed.medName = medcin.medName;
            urgentMed.urgentType = true;
            urgentMed.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            urgentMed.updateTime = urgentMed.createTime;
            boolean isOptSucc = urgentMed.localOperation(mActivity, 1);
            if (isOptSucc) {
                startService(new Intent(getApplicationContext(), UrgentSyncService.class));
            } else {
                ToastUtils.showToast(mActivity, "保存失败");
            }
        }
        // Posts the same medTypePlan event as addPlan, even on this urgent path.
        EventBus.getDefault().post(new EventMed(EventMed.medTypePlan, 1));

        refresh();
    }

    /**
     * Loads type "01" devices, the same type createDevice assigns, on the disk I/O thread. The UI
     * updates are posted to the main thread because views may only be touched there.
     */
    private void refresh() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<BrzDbDevice> dbDevices = BrzDbDevice.loadByDevType(this, "01");
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                mDialog.hide();
                mStateLayout.showContent();
                // Replaces the whole list, so rows removed or added elsewhere are picked up.
                userDeviceAdapter.setNewInstance(dbDevices);
                mRefreshLayout.finishRefresh();
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start and page-end calls are paired through resume and pause, both using the same
        // string resource as the page name.
        MobclickAgent.onPageStart(getString(R.string.DeviceListActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.DeviceListActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity.
        EventManager.unregister(this);
        super.onDestroy();
    }
}
