/*
 * Scans for BLE devices whose name begins with "BRZ", lists them, and returns the one whose bind
 * button is tapped to the calling activity, with its name and address. A scan is requested when
 * the window gains focus, on pull-to-refresh, from the re-scan dialog's confirm button, and after
 * the enable-Bluetooth prompt returns with Bluetooth on. requestScan checks BLE support, then
 * whether Bluetooth is on, then location permission, and only then starts scanning. The scan
 * callback and the list adapter share one device store. The callback spins a toolbar icon while
 * scanning and offers a re-scan dialog when a scan ends with nothing found. Stopping the activity
 * halts both the scan and the spinner.
 */
package com.dranotra.dell.brz002.activity;

import adapter.BleDeviceAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleDeviceStore;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.scan.BleScanCallback;
import com.dranotra.dell.brz002.R;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.Objects;

import wbr.com.libbase.utils.BleUtil;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 扫描设备
 */
public class SearchDeviceActivity extends BaseActivity {

    private SmartRefreshLayout mRefreshLayout;

    /**
     * Passed to BleManager.enableBluetooth. onActivityResult matches on it to retry the scan once
     * the prompt returns.
     */
    private static final int REQUEST_CODE_BLE = 123;
    private BleDeviceAdapter deviceAdapter;
    /**
     * Stays true until requestScan first finds Bluetooth off. After that, later attempts show a
     * toast instead of opening the system prompt again.
     */
    private boolean isFirstRequestBluetooth = true;
    private ImageView mIvToolbarLeft;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarRight;
    private ImageView mIvGif;
    private BleDevice selectedLeDevice;
    /**
     * Kept so checkDevice can tell whether its dialog is still on screen before building another
     * one.
     */
    private Dialog reScanDialog;

    /**
     * Shared by the scan callback and the list. The adapter is refilled from the store's full list
     * after each match.
     */
    private final BleDeviceStore bleDeviceStore = new BleDeviceStore();
    private final BleScanCallback bleScanCallback = new BleScanCallback() {
        @Override
        public void onLeScan(final BleDevice device, final int rssi, byte[] scanRecord) {
            String deviceName = device.name;
            // Devices with a null name are skipped. Only names beginning with "BRZ" are kept, e.g.
            // "BRZ002-1A" passes but "Phone" does not.
            if (deviceName != null && deviceName.startsWith("BRZ")) {
                bleDeviceStore.addDevice(device);
                // Hands the adapter the store's whole list on every match rather than appending
                // one row.
                deviceAdapter.setNewInstance(bleDeviceStore.getDeviceList());
            }

        }

        @Override
        public void onStart(boolean isScanning, String message) {
            mIvToolbarRight.setVisibility(View.VISIBLE);
            // The pivot is 0.5 of the view's own width and height, so the icon turns about its
            // centre.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            //表示动画的时间，单位毫秒
            rotateAnimation.setDuration(1000);
            // Keeps turning until onFinish or onStop clears the animation.
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            //设置旋转之后不复位
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setStartOffset(10);
            mIvToolbarRight.setAnimation(rotateAnimation);
            rotateAnimation.start();
        }

        @Override
        public void onFinish() {
            mIvToolbarRight.clearAnimation();
            mIvToolbarRight.setVisibility(View.GONE);
            // Once scanning ends, an empty result leads to the re-scan offer.
            checkDevice();
        }
    };

    private void checkDevice() {
        // The scan can finish again (for example after a refresh) while the dialog is up.
        // Returning here avoids stacking a second dialog.
        if (reScanDialog != null && reScanDialog.isShowing()) {
            return;
        }
        if (bleDeviceStore.getDeviceList().isEmpty()) {
            // The dialog is not cancelable, so the user must choose. Cancel closes the activity
            // and confirm runs requestScan again.
            reScanDialog = new BaseDialog.Builder(mActivity)
                    .setContentView(R.layout.dialog_custom)
                    .setCancelable(false)
                    .setText(R.id.dialog_message, "未搜索到设备,是否重新扫描")
                    .setOnClickListener(R.id.dialog_cancel, (dialog1, v) -> {
                        dialog1.dismiss();
                        finish();
                    })
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, v) -> {
                        dialog1.dismiss();
                        requestScan();
                    })
                    .create();
            reScanDialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_device;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mIvGif = findViewById(R.id.iv_gif);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        deviceAdapter = new BleDeviceAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(deviceAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider);
        // Throws a NullPointerException at once if the divider drawable cannot be loaded.
        Objects.requireNonNull(divider);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
        // Only each row's bind button reports clicks. Tapping elsewhere on a row selects nothing.
        deviceAdapter.addChildClickViewIds(R.id.btn_bind);
        deviceAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // getItemOrNull gives null for a position outside the list, and onDeviceSelected then
            // does nothing.
            selectedLeDevice = deviceAdapter.getItemOrNull(position);
            onDeviceSelected();
        });
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
    }

    private void onDeviceSelected() {
        if (selectedLeDevice != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("leDeviceName", selectedLeDevice.name);
            bundle.putString("leDeviceAddress", selectedLeDevice.address);
            intent.putExtras(bundle);
            // The caller gets RESULT_OK with the device name under "leDeviceName" and its address
            // under "leDeviceAddress".
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs, permission prompts and other screens, so this runs
        // often. onGranted starts a scan only when none is running.
        if (hasFocus) {
            requestScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BLE) {
            // Carries on only if Bluetooth is actually on after the system prompt.
            if (BleUtil.isBleEnable()) {
                requestScan();
            }
        }
    }

    /**
     * 请求权限
     */
    private void requestScan() {
        //支持蓝牙
        if (BleManager.isSupportBle()) {
            //蓝牙打开
            if (BleManager.isBleEnable()) {
                // Android needs location permission to deliver BLE scan results, so the scan is
                // started only from onGranted.
                new LocationUtils(mActivity).requestPermission(new LocationUtils.OnGranted() {
                    @Override
                    public void onDenied() {
                        ToastUtils.showToast(mActivity, "您拒绝了定位权限,无法搜索附近蓝牙设备");
                    }

                    @Override
                    public void onGranted() {
                        if (!BleManager.getInstance().isScanning()) {
                            BleManager.ScanOptions options = BleManager.ScanOptions.newInstance();
                            BleManager.getInstance().startScan(options, bleScanCallback);
                        }
                    }
                });
            } else {
                // On the first attempt the system enable prompt opens, and its outcome arrives in
                // onActivityResult under REQUEST_CODE_BLE.
                if (isFirstRequestBluetooth) {
                    BleManager.enableBluetooth(mActivity, REQUEST_CODE_BLE);
                } else {
                    ToastUtils.showToast(mActivity, "请先打开蓝牙!");
                }

                // Cleared after either branch, so the enable prompt is offered at most once per
                // activity instance.
                isFirstRequestBluetooth = false;
            }
        } else {
            ToastUtils.showToast(mActivity, "您的手机不支持BLE蓝牙设备");
        }
    }

    @Override
    public void doBusiness() {
        mRefreshLayout.setOnRefreshListener(refreshLayout ->
        {
            // Stops any running scan first, because onGranted will not start a new one while a
            // scan is in progress.
            BleManager.getInstance().stopScan();
            requestScan();
            // Ends the refresh indicator after 500 ms whatever state the scan is in.
            mRefreshLayout.finishRefresh(500);
        });

        GradientDrawable gradientDrawable = new GradientDrawable();
        // The 0x99 alpha gives a translucent black backdrop, rounded by 5 dp, behind the animated
        // GIF.
        gradientDrawable.setColor(Color.parseColor("#99000000"));
        gradientDrawable.setCornerRadius(DpSpPxUtils.dip2px(this, 5));
        mIvGif.setBackground(gradientDrawable);
        Glide.with(this)
                .asGif()
                .load("file:///android_asset/yongyaoshebei.gif")
                .into(mIvGif);
        mTvToolbarTitle.setText("扫描设备");
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        // The spinner image; it is shown and rotated only between onStart and onFinish.
        mIvToolbarRight.setImageResource(R.drawable.dual_ring_1s_200px);
        mIvToolbarRight.setColorFilter(Color.parseColor("#333333"));
        mIvToolbarLeft.setOnClickListener(v -> finish());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the scan when the screen is hidden. Regaining window focus later calls requestScan
        // again.
        mIvToolbarRight.clearAnimation();
        mIvToolbarRight.setVisibility(View.GONE);
        BleManager.getInstance().stopScan();
    }

}
