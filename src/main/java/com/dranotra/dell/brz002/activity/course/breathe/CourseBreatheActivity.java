/*
 * Runs a timed breathing-training session: a frame animation paces inhale and exhale cues and
 * drives an elapsed-time display, while an optional BLE device streams samples that are drawn on a
 * chart during the session. Settings are reloaded each time the window regains focus, and they
 * decide the length, pace, sound, vibration and keep-screen-on behaviour. Connection goes through
 * `checkBlue`, then a location-permission check, then `startScan`, then `startConnect`. On
 * connect, the service's characteristics are found by their property flags, notifications are
 * enabled, and a stop command and then a start command are written. A session ends either at the
 * set duration or from the start button's dialog; both paths can open the result screen with the
 * elapsed time and the chart's rate.
 */
package com.dranotra.dell.brz002.activity.course.breathe;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import bean.CourseModel;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleDeviceStore;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.HexUtil;
import com.dranotra.baseble.gatt.callback.BleConnectCallback;
import com.dranotra.baseble.gatt.callback.BleNotifyCallback;
import com.dranotra.baseble.gatt.callback.BleWriteCallback;
import com.dranotra.baseble.scan.BleScanCallback;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.CourseBreatheResultActivity;
import com.dranotra.dell.brz002.activity.course.CourseSettingActivity;
import com.dranotra.dell.brz002.dialog.BreatheDeviceDialog;
import com.dranotra.dell.brz002.widget.ProfitLossView;

import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.base.BaseExcludeActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.CourseUtils;
import utils.FramesSequenceAnimation;
import utils.OnAnimListener;

import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Holds session state in fields shared between the UI callbacks, the animation listener and the
 * BLE callbacks. `sessionMillisFly` equal to zero means no session time has been counted yet.
 */
public class CourseBreatheActivity extends BaseExcludeActivity {
    /**
     * Builds the launch intent with the course under the key "courseModel". `initData` reads back
     * the same key, but only from a saved state bundle.
     */
    public static Intent jumpIntent(Context mContext, CourseModel courseModel) {
        Intent intent = new Intent(mContext, CourseBreatheActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", courseModel);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Service UUID used to find the device's GATT service and to address every write and notify
     * call; unlike the characteristic UUIDs it is never replaced at runtime.
     */
    private static final String uuid_service = "49535343-fe7d-4ae5-8fa9-9fafd205e455";

    private TextView mBtnBle;
    private TextView mTvTime;
    private ImageView mIvArrowBle;
    private ImageView mIvArrowSet;
    private TextView mBtnStart;
    private TextView mTvToolbarTitle;
    private ImageView mIvToolbarLeft;
    private ImageView mIvToolbarRight;
    private Toolbar mAppToolbar;
    private TextView mTvDesc;
    private TextView mTvTimeSet;
    private ImageView mIvBluetooth;
    private ImageView mIvBreathe;
    private ProfitLossView profitLossView;
    /**
     * Session length in seconds, set by `checkSettings` from the course settings; `onTimeChanged`
     * compares elapsed milliseconds against `timeSeconds * 1000`.
     */
    private int timeSeconds;
    /**
     * Read from the course's "vibrate" switch; `vibrateShort` does nothing while this is false.
     */
    private boolean vibrateOn;
    private Vibrator mVibrator;
    private FramesSequenceAnimation framesSequenceAnimation;
    private CourseModel courseModel;
    /**
     * Elapsed milliseconds of the running session, fed by `onTimeChanged` and reset to 0 on start
     * and stop. It decides the one-minute threshold in the end dialog and whether `checkBlue`
     * shows the device dialog.
     */
    private long sessionMillisFly;
    private BreatheDeviceDialog breatheDeviceDialog;

    /**
     * Collects devices that match during a scan; it is cleared when a scan starts, and its first
     * entry is the one connected to when the scan finishes.
     */
    private final BleDeviceStore deviceStore = new BleDeviceStore();
    private final BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(byte[] data, BleDevice bleDevice) {
            // Successful writes are only logged as hex; failures are ignored.
            Logger.d(">>>", "onWriteSuccess:" + HexUtil.encodeHexStr(data));
        }

        @Override
        public void onFailure(int code, String message, BleDevice bleDevice) {

        }
    };

    /**
     * Default characteristic UUIDs; `onConnected` overwrites them with whatever characteristics
     * carry the read, write and notify property flags.
     */
    private String uuid_write = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    private String uuid_read = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    private String uuid_notify = "49535343-1e4d-4bd9-ba61-23c647249616";
    private TextToSpeech textToSpeech;
    /**
     * Stays false until the engine has initialised and accepted the Chinese locale, so voice cues
     * fall back to a "not ready" toast before that.
     */
    private boolean ttsSupported;

    private final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                // `ttsSupported` becomes true only when `setLanguage` returns the value of
                // `SUCCESS`; any other result leaves voice cues disabled.
                int result = textToSpeech.setLanguage(Locale.CHINESE);
                ttsSupported = result == TextToSpeech.SUCCESS;
            }
        }
    };

    /**
     * Read from the course's "sound" switch; inhale and exhale voice cues are spoken only when it
     * is true.
     */
    private boolean soundOn;
    private final BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess(String data, BleDevice bleDevice) {

        }

        @Override
        public void onCharacteristicChanged(byte[] dataBuffer, BleDevice device) {
            Logger.d(">>>", "onCharacteristicChanged:" + HexUtil.encodeHexStr(dataBuffer));
            // A frame needs at least three bytes and a first byte of -56, which is 0xC8 as a
            // signed Java byte. Byte 1 is the index of the checksum byte and byte 2 is the command
            // id.
            if (dataBuffer != null && dataBuffer.length >= 3 && dataBuffer[0] == -56) {
                int len = dataBuffer[1];
                int cmdId = dataBuffer[2];
                switch (cmdId) {
                    case 4: {
                        // Command 4 carries samples and must be at least 15 bytes long. Byte 3
                        // selects the sign handling, and the samples start at offset 4.
                        if (dataBuffer.length < 15) {
                            break;
                        }
                        byte xx = dataBuffer[3];
                        byte[] datas = HexUtil.subBytes(dataBuffer, 4, (dataBuffer.length - 5));
                        // 取前10个采样值的平均值
                        int sum = 0;
                        for (int i = 0; i < 10; i++) {
                            // Parsing the decimal text of the signed byte gives back the same
                            // signed value, so this adds each sample in the range -128..127.
                            sum = sum + Integer.parseInt("" + (int) datas[i], 10);
                        }
                        // The sum is divided by 10 and rounded to the nearest int. For example, a
                        // sum of 47 gives 4.7, which rounds to 5, and -47 gives -4.7, which rounds
                        // to -5.
                        int xsum = Math.round(sum / (float) 10);
                        Logger.d(">>>", "xsum:" + xsum);
                        // A mode byte of 2 plots zero, 1 plots the negated average, and any other
                        // value plots the average as it is. With an average of 5, mode 1 adds -5
                        // to the chart.
                        switch (xx) {
                            case 2: {
                                profitLossView.addSpectrum(Float.valueOf(0));
                                break;
                            }
                            case 1: {
                                profitLossView.addSpectrum(Float.valueOf(-xsum));
                                break;
                            }
                            default: {
                                profitLossView.addSpectrum(Float.valueOf(xsum));
                            }
                        }
                        break;
                    }
                }
                // Checks the checksum: the XOR of bytes 0..len-1 must equal byte `len`. The bounds
                // test guards the index. The result is only logged and runs after the samples were
                // already plotted.
                boolean b = len >= 0 && len < dataBuffer.length
                        && xorCheck(dataBuffer, len) == dataBuffer[len];
                if (!b) {
                    Logger.e("指令" + cmdId + "解析失败");
                }
            }
        }

        @Override
        public void onFailure(int code, String message, BleDevice device) {

        }
    };

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            courseModel = savedInstanceState.getParcelable("courseModel");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_breathe;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, View view) {
        mBtnBle = findViewById(R.id.btn_ble);
        mTvTime = findViewById(R.id.tv_time);
        mIvArrowBle = findViewById(R.id.iv_arrow_ble);
        mIvArrowSet = findViewById(R.id.iv_arrow_set);
        mBtnStart = findViewById(R.id.btn_start);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvToolbarLeft = findViewById(R.id.iv_toolbar_left);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mAppToolbar = findViewById(R.id.app_toolbar);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvTimeSet = findViewById(R.id.tv_time_set);
        mIvBluetooth = findViewById(R.id.iv_bluetooth);
        mIvBreathe = findViewById(R.id.iv_breathe);
        // The device dialog is created once here and then shown or hidden by the scan and connect
        // callbacks.
        breatheDeviceDialog = new BreatheDeviceDialog(mActivity);
        profitLossView = findViewById(R.id.lineView);
    }

    @Override
    public void doBusiness() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.cl_title));
        //设置沉浸式状态栏
        BarUtils.setStatusBarTransparent(mActivity);
        // Without a course there is nothing to time or configure, so the screen shows a toast and
        // closes before any listener is attached.
        if (courseModel == null) {
            ToastUtils.showToast(getApplicationContext(), "课程加载失败");
            finish();
            return;
        }
        // The engine is created once; `onInit` arrives asynchronously and sets `ttsSupported`.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(mActivity, listener);
        }

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mAppToolbar.setVisibility(View.VISIBLE);
        mAppToolbar.setBackgroundColor(Color.TRANSPARENT);
        mIvToolbarLeft.setImageResource(R.drawable.ic_baseline_arrow_left);
        mIvToolbarLeft.setColorFilter(Color.WHITE);
        mIvToolbarLeft.setVisibility(View.VISIBLE);
        mIvToolbarLeft.setOnClickListener(view -> {
            finish();
        });
        mTvToolbarTitle.setText("呼吸训练");
        mTvToolbarTitle.setTextColor(Color.WHITE);

        mIvToolbarRight.setImageResource(R.drawable.ic_baseline_settings);
        mIvToolbarRight.setColorFilter(Color.WHITE);
        mIvToolbarRight.setVisibility(View.VISIBLE);
        mIvToolbarRight.setOnClickListener(view -> {
            // Settings are edited in another screen; when it closes, `onWindowFocusChanged` calls
            // `checkSettings`, which picks up the new values.
            startActivity(CourseSettingActivity.jumpIntent(mActivity, courseModel));
        });

        mTvTimeSet.setOnClickListener(view -> {
            startActivity(CourseSettingActivity.jumpIntent(mActivity, courseModel));
        });

        mBtnStart.setBackgroundResource(R.drawable.s_s_92_200128);

        // Creates the animation before the start button's listener can call `isRunning` on it.
        newTimer();
        mBtnStart.setOnClickListener(view -> {
            // The button is disabled while the click is handled, and enabled again at the end of
            // the same handler, after the dialog is shown or the animation is started.
            mBtnStart.setEnabled(false);
            if (framesSequenceAnimation.isRunning()) {
                framesSequenceAnimation.pause();
                // One minute (60,000 ms) is the threshold. Below it, the dialog asks whether to
                // end early; at or above it, the dialog asks whether to save. For example, 45,000
                // ms gives the early-end question.
                String dialogContent = sessionMillisFly >= 1000 * 60 ? "是否保存本次结果" : "本次训练时间未到，是否提前结束？";
                new BaseDialog.Builder(mActivity).setContentView(R.layout.dialog_custom).setText(R.id.dialog_message, dialogContent)
                        .setText(R.id.dialog_cancel, "取消")
                        .setText(R.id.dialog_confirm, "结束")
                        .setCancelable(false)
                        .setOnClickListener(R.id.dialog_confirm, (dialog, view12) -> {
                            dialog.dismiss();
                            // Confirm opens the result screen only when at least a minute has
                            // passed; in both cases the screen closes.
                            if (sessionMillisFly >= 1000 * 60) {
                                startActivity(CourseBreatheResultActivity.jumpIntent(mActivity, courseModel, sessionMillisFly, profitLossView.calculateRate()));
                            }
                            finish();
                        })
                        .setOnClickListener(R.id.dialog_cancel, (dialog, view1) -> {
                            dialog.dismiss();
                            // Cancel closes the screen once a minute has passed, and otherwise
                            // resumes the paused animation so the session goes on.
                            if (sessionMillisFly >= 1000 * 60) {
                                finish();
                            } else {
                                framesSequenceAnimation.resume();
                            }
                        })
                        .create()
                        .show();
            } else {
                framesSequenceAnimation.start();
            }
            mBtnStart.setEnabled(true);
        });

        mBtnBle.setOnClickListener(view -> checkBlue());
        mIvBluetooth.setOnClickListener(view -> checkBlue());
    }

    private void newTimer() {
        // One breathing cycle lasts 60,000 ms divided by the course's times per minute. For
        // example, 6 gives 10,000 ms per cycle. `getTimes` must not return 0, or this division
        // throws.
        int millis = 1000 * 60 / CourseUtils.getTimes(courseModel);
        // The animation object is reused across calls; only its cycle length and listener are
        // replaced, because `checkSettings` calls this again on every focus gain.
        if (framesSequenceAnimation == null) {
            framesSequenceAnimation = new FramesSequenceAnimation(mIvBreathe);
        }
        framesSequenceAnimation.setMilliseconds(millis);
        framesSequenceAnimation.setOnAnimationStoppedListener(new OnAnimListener() {
            @Override
            public void onStarted() {
                vibrateShort();
                // Elapsed time restarts from zero, and the UI switches to session mode: timer and
                // chart shown, settings, toolbar and description hidden.
                sessionMillisFly = 0;
                mBtnStart.setBackgroundResource(R.drawable.s_s_92_200129);
                mTvTimeSet.setVisibility(View.GONE);
                mIvArrowSet.setVisibility(View.GONE);
                mTvTime.setVisibility(View.VISIBLE);
                profitLossView.setVisibility(View.VISIBLE);

                mAppToolbar.setVisibility(View.GONE);
                mTvDesc.setVisibility(View.GONE);

                mIvBreathe.setImageDrawable(null);
                mIvBreathe.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopped() {
                vibrateShort();
                // Puts back the idle layout and clears the elapsed time, so `checkBlue` can again
                // show the device dialog.
                mTvTime.setText(CourseUtils.millisToStringShort(0));
                mBtnStart.setBackgroundResource(R.drawable.s_s_92_200128);
                mTvTimeSet.setVisibility(View.VISIBLE);
                mIvArrowSet.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.GONE);
                profitLossView.setVisibility(View.GONE);
                mAppToolbar.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.VISIBLE);
                mIvBreathe.setVisibility(View.GONE);
                mIvBreathe.setImageDrawable(null);
                sessionMillisFly = 0;
            }

            @Override
            public void onTimeChanged(long l) {
                sessionMillisFly = l;
                // Multiplying by `1000L` does the arithmetic in long. For example, 300 seconds
                // gives a target of 300,000 ms.
                long millisTotal = timeSeconds * 1000L;
                // When elapsed time reaches the target, it is capped at the target so the result
                // screen gets exactly the set duration. The result screen is then opened and this
                // screen closes.
                if (l >= millisTotal) {
                    sessionMillisFly = millisTotal;
                    mTvTime.setText(CourseUtils.millisToStringShort(millisTotal));
                    startActivity(CourseBreatheResultActivity.jumpIntent(mActivity, courseModel, sessionMillisFly, profitLossView.calculateRate()));
                    finish();
                } else {
                    mTvTime.setText(CourseUtils.millisToStringShort(l));
                }
            }

            @Override
            public void onExhale() {
                if (textToSpeech != null) {
                    if (soundOn) {
                        if (ttsSupported) {
                            // Exhale is spoken at double rate. `QUEUE_ADD` appends to any speech
                            // still playing instead of cutting it off.
                            textToSpeech.setSpeechRate(2f);
                            textToSpeech.speak("呼气", TextToSpeech.QUEUE_ADD, null, "1");
                        } else {
                            ToastUtils.showToast(mActivity, "语音未就绪");
                        }
                    }
                }
            }

            @Override
            public void onInhale() {
                if (textToSpeech != null) {
                    if (soundOn) {
                        if (ttsSupported) {
                            // Inhale is spoken at a very slow rate of 0.1, which stretches the
                            // word across the cue.
                            textToSpeech.setSpeechRate(0.1f);
                            textToSpeech.speak("吸气", TextToSpeech.QUEUE_ADD, null, "0");
                        } else {
                            ToastUtils.showToast(mActivity, "语音未就绪");
                        }
                    }
                }
            }
        });
    }

    private void vibrateShort() {
        try {
            // In an Android vibration pattern the first value is a delay, followed by alternating
            // on and off times: wait 100 ms, vibrate 10 ms, pause 100 ms, vibrate 600 ms. A repeat
            // index of -1 plays it once. Any exception from the vibrator is caught and dropped.
            if (mVibrator.hasVibrator() && vibrateOn) {
                // Cancelling first stops any earlier pattern that is still running before the new
                // one starts.
                mVibrator.cancel();
                mVibrator.vibrate(new long[]{100, 10, 100, 600}, -1);
            }
        } catch (Exception e) {
        }
    }

    private void checkBlue() {
        boolean support = BleManager.isSupportBle();
        if (!support) {
            ToastUtils.showToast(mActivity, "您的手机不支持BLE蓝牙设备");
        } else {
            boolean enable = BleManager.isBleEnable();
            if (!enable) {
                // Asks the system to turn Bluetooth on with request code 333 and returns; scanning
                // is left for the next tap or a focus change.
                BleManager.enableBluetooth(mActivity, 333);
                return;
            }
            // A known device that is connecting or already connected only gets a toast, so a
            // second connection attempt is not started.
            if (bleDevice != null) {
                if (BleManager.getInstance().isConnecting(bleDevice.address)) {
                    ToastUtils.showToast(mActivity, "正在连接..");
                    return;
                } else if (BleManager.getInstance().isConnected(bleDevice.address)) {
                    ToastUtils.showToast(mActivity, "监测中");
                    return;
                }
            }
            // The device dialog is shown only when no session time has been counted; scanning goes
            // ahead either way.
            if (sessionMillisFly == 0) {
                breatheDeviceDialog.show();
            }
            // The scan starts only after location permission is granted; if it is denied, nothing
            // more happens.
            new LocationUtils(mActivity).requestPermission(new LocationUtils.OnGranted() {
                @Override
                public void onGranted() {
                    startScan();
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    private void startScan() {
        // Returns at once if a scan is already running, so repeated taps and focus changes do not
        // start overlapping scans.
        if (BleManager.getInstance().isScanning()) return;
        BleManager.getInstance().startScan(new BleScanCallback() {
            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                String name = device.getDevice().getName();
                if (!TextUtils.isEmpty(name)) {
                    // The first device whose name starts with "BRZ" is stored and the scan is
                    // stopped. That leads to `onFinish`, which connects to the first stored
                    // device.
                    if (name.startsWith("BRZ")) {
                        deviceStore.addDevice(device);
                        BleManager.getInstance().stopScan();
                    }
                }
            }

            @Override
            public void onStart(boolean success, String info) {
                // Clears the previous device and any earlier matches, so `onFinish` sees only this
                // scan's results.
                bleDevice = null;
                deviceStore.clear();
                mIvBluetooth.setImageResource(R.drawable.s_s_44_200024_1);
                mBtnBle.setText("正在扫描");
                mIvArrowBle.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                List<BleDevice> deviceList = deviceStore.getDeviceList();
                // If nothing matched, the dialog is hidden and the UI shows "not connected";
                // otherwise the first match is connected.
                if (deviceList.isEmpty()) {
                    breatheDeviceDialog.hide();
                    mIvBluetooth.setImageResource(R.drawable.s_s_44_200024_1);
                    mBtnBle.setText("未连接");
                    mIvArrowBle.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(mActivity, "未扫描到呼吸训练仪设备");
                } else {
                    BleDevice device = deviceList.get(0);
                    startConnect(device);
                }
            }
        });
    }

    /**
     * The device being connected or connected. It is set in the connect callback's `onStart` and
     * cleared on disconnect or failure, and it is checked by `checkBlue` and the command
     * runnables.
     */
    private BleDevice bleDevice;

    private void startConnect(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleConnectCallback() {
            @Override
            public void onStart(boolean success, String info, BleDevice device) {
                // Stores the method's `bleDevice` parameter, not the callback's `device` argument,
                // and does so even when `success` is false.
                CourseBreatheActivity.this.bleDevice = bleDevice;
                if (success) {
                    mIvBluetooth.setImageResource(R.drawable.lanya_linking);
                    mBtnBle.setText("正在连接");
                    mIvArrowBle.setVisibility(View.GONE);
                } else {
                    mIvBluetooth.setImageResource(R.drawable.s_s_44_200024_1);
                    mBtnBle.setText("未连接");
                    mIvArrowBle.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(mActivity, "连接失败," + info);
                }
            }

            @Override
            public void onConnected(BleDevice bleDevice, BluetoothGatt bluetoothGatt) {
                mIvBluetooth.setImageResource(R.drawable.lanya_linked);
                mBtnBle.setText("监测中");
                mIvArrowBle.setVisibility(View.GONE);
                breatheDeviceDialog.hide();
                List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    // Only the service with the matching UUID is examined; its characteristics are
                    // sorted by property flags. A characteristic with several flags sets several
                    // of the UUID fields.
                    if (uuid_service.equalsIgnoreCase(service.getUuid().toString())) {
                        Logger.d(">>>", "找到设备");
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            int property = characteristic.getProperties();
                            if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                uuid_read = characteristic.getUuid().toString();
                                Logger.d(">>>", "readUuid:" + uuid_read);
                            }
                            if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                uuid_write = characteristic.getUuid().toString();
                                Logger.d(">>>", "writeUuid:" + uuid_write);
                                // Posts the stop command at once and the start command 500 ms
                                // later on the main thread, so the device is reset before
                                // monitoring begins. This happens once for each characteristic
                                // that has the write flag.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(endCommand, 0L);
                                handler.postDelayed(startCommand, 500L);
                            }
                            if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                uuid_notify = characteristic.getUuid().toString();
                                Logger.d(">>>", "notifyUuid:" + uuid_notify);
                                // Enables notifications on the characteristic; incoming frames
                                // arrive in `bleNotifyCallback.onCharacteristicChanged`.
                                BleManager.getInstance().notify(
                                        bleDevice,
                                        uuid_service,
                                        uuid_notify,
                                        bleNotifyCallback);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(String info, int status, BleDevice bleDevice) {
                ToastUtils.showToast(mActivity, "连接已断开");
                mIvBluetooth.setImageResource(R.drawable.s_s_44_200024_1);
                mBtnBle.setText("未连接");
                mIvArrowBle.setVisibility(View.VISIBLE);
                breatheDeviceDialog.hide();
                // Clearing the device lets `checkBlue` scan again, and makes the command runnables
                // show "no device" instead of writing.
                CourseBreatheActivity.this.bleDevice = null;
            }

            @Override
            public void onFailure(int code, String msg, BleDevice bleDevice) {
                ToastUtils.showToast(mActivity, "连接失败," + msg);
                mIvBluetooth.setImageResource(R.drawable.s_s_44_200024_1);
                mBtnBle.setText("未连接");
                mIvArrowBle.setVisibility(View.VISIBLE);
                breatheDeviceDialog.hide();
                CourseBreatheActivity.this.bleDevice = null;
            }
        });
    }

    private final Runnable endCommand = new Runnable() {
        @Override
        public void run() {
            byte[] b = getEndTestCommand();
            // The command is written only when a device is stored and its `connected` flag is set;
            // otherwise the runnable just shows a toast.
            if (bleDevice != null && bleDevice.connected) {
                BleManager.getInstance().write(
                        bleDevice,
                        uuid_service,
                        uuid_write,
                        b,
                        bleWriteCallback);
            } else {
                Toast.makeText(mActivity, "当前无连接设备", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final Runnable startCommand = new Runnable() {
        @Override
        public void run() {
            byte[] b = getStartTestCommand();
            if (bleDevice != null && bleDevice.connected) {
                BleManager.getInstance().write(
                        bleDevice,
                        uuid_service,
                        uuid_write,
                        b,
                        bleWriteCallback
                );
            } else {
                Toast.makeText(mActivity, "当前无连接设备", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 创建开始监测指令：C7 04 03 01 + 异或校验
     */
    private byte[] getStartTestCommand() {
        // Header, length, command and flag are followed by an XOR of the first four bytes. For
        // example, C7^04^03^01 gives C1, so the frame is C7 04 03 01 C1.
        byte[] result = new byte[5];
        result[0] = (byte) 0xc7;
        result[1] = 0x04;
        result[2] = 0x03;
        result[3] = 0x01;
        result[4] = xorCheck(result, 4);
        Log.d("command", "开始测试指令：" + HexUtil.encodeHexStr(result));
        return result;
    }

    /**
     * 创建结束监测指令：C7 04 03 00 + 异或校验
     */
    private byte[] getEndTestCommand() {
        // The same layout with a flag of 00. C7^04^03^00 gives C0, so the frame is C7 04 03 00 C0.
        byte[] result = new byte[5];
        result[0] = (byte) 0xc7;
        result[1] = 0x04;
        result[2] = 0x03;
        result[3] = 0x00;
        result[4] = xorCheck(result, 4);
        Log.d("command", "结束测试指令：" + HexUtil.encodeHexStr(result));
        return result;
    }

    /***
     * 异或校验
     * @param source ,字节数据源
     * @param l      ,校验字段的长度
     * @return 校验值
     */
    public byte xorCheck(byte[] source, int l) {
        // XORs bytes 0..l-1 into one byte. With l equal to 0 the result is 0, and `l` must not
        // exceed `source.length`.
        byte result = 0;
        for (int i = 0; i < l; i++) {
            result = (byte) (result ^ source[i]);
        }
        return result;
    }

    private void checkSettings() {
        // All values come from the course's stored settings; `courseModel` must be non-null here,
        // since `courseModel.id` is read directly.
        timeSeconds = CourseUtils.getTimeSeconds(courseModel);
        soundOn = CourseUtils.getSwitch(courseModel.id, "sound");
        vibrateOn = CourseUtils.getSwitch(courseModel.id, "vibrate");
        boolean screenOn = CourseUtils.getSwitch(courseModel.id, "screen");
        // Keep-screen-on is set on a view, so it applies while that view is shown.
        mBtnStart.setKeepScreenOn(screenOn);

        String str = String.format("持续时间%s", CourseUtils.convertSeconds(timeSeconds));
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        // Enlarges the first run of digits to 24 dp. For example, if `convertSeconds` yielded
        // "5分钟", the text "持续时间5分钟" has "5" at index 4, which gets the span. If there are no
        // digits, the label is left unchanged.
        if (matcher.find()) {
            String s = matcher.group();
            int start = str.indexOf(s);
            SpannableString spannableString = new SpannableString(str);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(24, true);
            spannableString.setSpan(span, start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTimeSet.setText(spannableString);
        }

        // Rebuilds the cycle length and listener, because the times per minute may have changed in
        // settings.
        newTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, including returning from the settings screen or from the
        // Bluetooth-enable prompt. A scan restarts only while the device dialog is still showing.
        if (hasFocus) {
            checkSettings();
            boolean support = BleManager.isSupportBle();
            if (support) {
                boolean enable = BleManager.isBleEnable();
                if (enable && breatheDeviceDialog.isShowing()) {
                    //重新查找呼吸训练仪
                    startScan();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (framesSequenceAnimation != null) {
            // Pause and resume follow the activity lifecycle, so the session clock does not
            // advance while the screen is in the background.
            framesSequenceAnimation.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (framesSequenceAnimation != null) {
            framesSequenceAnimation.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped and the engine released before `super.onDestroy`; the field is set to
        // null so the cue callbacks skip speaking.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
        if (framesSequenceAnimation != null) {
            framesSequenceAnimation.release();
        }
        // Stops any scan and drops every connection held by the shared `BleManager`, not just the
        // device stored here.
        BleManager.getInstance().stopScan();
        BleManager.getInstance().disconnectAll();
    }
}
