/*
 * Runs a six-minute walk test screen with an optional Bluetooth oximeter. StepEvents and device
 * events arrive through EventBus on the main thread and update steps, distance, connection state
 * and the last valid oxygen and heart readings in fields. A test moves through three states held
 * in pending and result: idle, running with pending set, and stopped with result set. In the
 * stopped state it waits for the Borg rating, whose level is written into result before the result
 * page opens. The button and the 360-second check in onStepEvent both drive these transitions.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import custom.wbr.com.funclibselftesting.ble.BrzFingerOximeter;
import custom.wbr.com.funclibselftesting.ble.DeviceImpl;
import custom.wbr.com.funclibselftesting.ble.I6mwtTest;
import custom.wbr.com.funclibselftesting.ble.IDevice;
import custom.wbr.com.funclibselftesting.ble.SelfTest6mwt;
import custom.wbr.com.funclibselftesting.ble.TestModel;
import custom.wbr.com.funclibselftesting.ble.event.BloodOxygenEvent;
import custom.wbr.com.funclibselftesting.ble.event.ConnectEvent;
import custom.wbr.com.funclibselftesting.ble.event.EventOxygenFail;
import custom.wbr.com.funclibselftesting.ble.event.ScanEvent;
import custom.wbr.com.funclibselftesting.ble.event.StepEvent;
import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.utils.ToastUtils;

/**
 * 6分钟步行试验
 * 计时6分钟并计步（步数×步幅=距离），使用血氧仪时记录试验开始和结束时的血氧、心率；
 * 结束后做Borg呼吸困难评分，再进入测试结果页。
 */
public class SelfTest6mwtActivity extends BaseActivity implements I6mwtTest {

    /**
     * onActivityResult treats this code as the answer to the enable-Bluetooth request and retries
     * the search on RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BLE = 333;
    /**
     * Request code of the Borg rating screen opened by save().
     */
    private static final int REQUEST_BORG = 112;
    // 测试时长（秒）
    private static final int TEST_SECONDS = 360;

    private BorgData borgData;
    private IDevice device;
    private TestModel testModel;
    private BrzFingerOximeter fingerOximeter;
    private LocationUtils mLocationUtils;

    private CheckBox cbDevice;
    private TextView tvDeviceState;
    private TextView tvTime;
    private TextView tvSteps;
    private TextView tvDistance;
    private TextView tvOxygen;
    private TextView tvHeart;
    private Button btnStart;

    // 最近一次有效的血氧、心率
    private int lastOx;
    private int lastHeart;
    /**
     * Latest values from StepEvent; stop() copies them into the finished test.
     */
    private int steps;
    private double distance;
    // 进行中的试验
    private SelfTest6mwt pending;
    // 已结束、待评分保存的试验
    private SelfTest6mwt result;

    /**
     * The extra key must match the one read in initData.
     */
    public static Intent jumpIntent(Activity activity, BorgData borgData) {
        Intent intent = new Intent(activity, SelfTest6mwtActivity.class);
        intent.putExtra("borg_data", borgData);
        return intent;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Without a bundle, borgData stays null and doBusiness closes the screen.
        if (bundle != null) {
            borgData = bundle.getParcelable("borg_data");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_6mwt;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("6分钟步行试验");
        cbDevice = findViewById(R.id.cb_device);
        tvDeviceState = findViewById(R.id.tv_device_state);
        tvTime = findViewById(R.id.tv_time);
        tvSteps = findViewById(R.id.tv_steps);
        tvDistance = findViewById(R.id.tv_distance);
        tvOxygen = findViewById(R.id.tv_oxygen);
        tvHeart = findViewById(R.id.tv_heart);
        btnStart = findViewById(R.id.btn_start);
    }

    @Override
    public void doBusiness() {
        // Checked before registering with EventBus or creating the device, so a screen without
        // Borg data never starts a search.
        if (borgData == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        mLocationUtils = new LocationUtils(this);
        device = new DeviceImpl(this);
        testModel = new TestModel(this, device);

        // Unchecking clears lastOx and lastHeart, so start() cannot take a stale reading as the
        // pre-test value after the oximeter is dropped.
        cbDevice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            device.setDeviceMode(isChecked);
            if (isChecked) {
                searchDevice();
            } else {
                closeDevice();
                tvDeviceState.setText("");
                lastOx = 0;
                lastHeart = 0;
                tvOxygen.setText("--");
                tvHeart.setText("--");
            }
        });
        // One button serves all three states: with result set it reopens the rating, while running
        // it stops and then rates, and when idle it starts.
        btnStart.setOnClickListener(v -> {
            if (result != null) {
                save();
            } else if (testModel.isRunning()) {
                stop();
                save();
            } else {
                start();
            }
        });
        // The device mode follows the checkbox's initial state, and a search starts at once when
        // the box is checked.
        device.setDeviceMode(cbDevice.isChecked());
        if (device.isDevMode()) {
            searchDevice();
        }
    }

    /**
     * 搜索血氧仪：需要蓝牙已打开和定位权限
     */
    private void searchDevice() {
        if (!device.isBleSupported()) {
            tvDeviceState.setText("手机不支持蓝牙");
            return;
        }
        // When Bluetooth is off, this only asks for it to be enabled; the search resumes from
        // onActivityResult.
        if (!device.isBleEnabled()) {
            device.enableBle();
            return;
        }
        mLocationUtils.requestPermission(new LocationUtils.OnGranted() {
            @Override
            public void onGranted() {
                // Mode and needScan are checked again here because the permission answer arrives
                // later and the checkbox may have changed meanwhile.
                if (device.isDevMode() && device.needScan()) {
                    tvDeviceState.setText("正在搜索血氧仪");
                    device.startSearch();
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showToast(mActivity, "需要定位权限才能搜索血氧仪");
                tvDeviceState.setText("未连接");
            }
        });
    }

    /**
     * Stops the oximeter reader before stopping the search and disconnecting; nulling it lets
     * onConnectEvent create a fresh reader on the next connection.
     */
    private void closeDevice() {
        if (fingerOximeter != null) {
            fingerOximeter.Stop();
            fingerOximeter = null;
        }
        device.stopSearch();
        device.disConnect();
    }

    @Override
    public void start() {
        // 使用血氧仪时，开始前要有一次有效读数作为试验前的血氧和心率
        if (device.isDevMode() && (!device.isConnected() || lastOx <= 0)) {
            ToastUtils.showToast(mActivity, device.isConnected() ? "请将手指插入血氧仪" : "请先连接血氧仪");
            return;
        }
        testModel.reset();
        // The pre-test readings and the mode are stored in pending when the test starts.
        pending = new SelfTest6mwt();
        pending.deviceMode = device.isDevMode();
        pending.ox0 = lastOx;
        pending.heart0 = lastHeart;
        testModel.startTimer();
        // The checkbox is never re-enabled on this screen, so the mode recorded in
        // pending.deviceMode cannot change mid-test.
        cbDevice.setEnabled(false);
        btnStart.setText("结束测试");
    }

    @Override
    public void stop() {
        // The timer is stopped first, even when no test is pending.
        testModel.stopTimer();
        if (pending == null) {
            return;
        }
        pending.steps = steps;
        pending.distance = distance;
        // End readings come only from a test started in device mode; otherwise they are recorded
        // as 0.
        pending.ox1 = pending.deviceMode ? lastOx : 0;
        pending.heart1 = pending.deviceMode ? lastHeart : 0;
        // Moving pending to result switches the button to saving and makes later stop() calls
        // return early.
        result = pending;
        pending = null;
        btnStart.setText("保存");
    }

    /**
     * 试验后的Borg评分，评分后进入结果页
     */
    @Override
    public void save() {
        if (result == null) {
            return;
        }
        // Opens the rating screen seeded with the pre-test Borg level and description; the outcome
        // arrives in onActivityResult.
        startActivityForResult(SelfTest6mwtBorgActivity.jumpIntent(mActivity, borgData.level, borgData.description), REQUEST_BORG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLE) {
            if (resultCode == RESULT_OK) {
                searchDevice();
            } else {
                tvDeviceState.setText("蓝牙未打开");
            }
        } else if (requestCode == REQUEST_BORG && resultCode == RESULT_OK && data != null && result != null) {
            // A missing "level" extra falls back to the pre-test level.
            result.borgLevel = String.valueOf(data.getIntExtra("level", borgData.level));
            startActivity(SelfTest6mwtResultActivity.jumpIntent(mActivity, result));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepEvent(StepEvent event) {
        steps = event.step;
        // event.distance is both displayed and parsed, so it must be a numeric string.
        distance = Double.parseDouble(event.distance);
        tvTime.setText(event.time);
        tvSteps.setText(String.valueOf(event.step));
        tvDistance.setText(event.distance);
        // The isRunning check keeps the automatic end from firing again for events that arrive
        // after the test has already stopped.
        if (event.seconds >= TEST_SECONDS && testModel.isRunning()) {
            stop();
            save();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(ScanEvent event) {
        if (!event.isScanFinish()) {
            tvDeviceState.setText("正在连接");
        } else if (device.needScan()) {
            tvDeviceState.setText("未找到血氧仪");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        if (event.isSuccess()) {
            tvDeviceState.setText("已连接");
            // At most one reader exists at a time. It needs the device's service and is not
            // created while that service is null.
            if (fingerOximeter == null && device.getBluetoothLeService() != null) {
                fingerOximeter = new BrzFingerOximeter(device.getBluetoothLeService());
                fingerOximeter.Start();
            }
        } else if (event.isDisconnected()) {
            tvDeviceState.setText("连接断开");
            if (fingerOximeter != null) {
                fingerOximeter.Stop();
                fingerOximeter = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOxygenFail(EventOxygenFail event) {
        tvDeviceState.setText("连接丢失");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBloodOxygenEvent(BloodOxygenEvent event) {
        // 探头脱落时的读数无效
        if (!event.nStatus || event.nSpO2 <= 0) {
            return;
        }
        // Only valid readings reach these fields, so they hold the last good value that start()
        // and stop() record.
        lastOx = event.nSpO2;
        lastHeart = event.nPR;
        tvOxygen.setText(String.valueOf(event.nSpO2));
        tvHeart.setText(String.valueOf(event.nPR));
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an early finish in doBusiness that happened before these were
        // created.
        if (testModel != null) {
            testModel.stopTimer();
        }
        if (device != null) {
            closeDevice();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
