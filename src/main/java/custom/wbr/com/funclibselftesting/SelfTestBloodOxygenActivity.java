/*
 * Connects to a Bluetooth LE finger oximeter and shows live SpO2, pulse rate and perfusion index
 * with a waveform, then saves a reading locally and uploads pending records. onCreate binds the
 * views and builds the BLE manager, onStart registers the broadcast receiver, and onResume starts
 * the draw thread and a scan. The receiver follows the connection state and, on the
 * notification-success broadcast, creates a FingerOximeter. That reader's callback posts Messages
 * to myHandler, which fills the text views and the progress bar. onStop closes the service, stops
 * the reader and the drawing, and unregisters the receiver, so each return to the page starts
 * fresh.
 */
package custom.wbr.com.funclibselftesting;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bleservice.BLEManager;
import bleservice.ReaderBLE;
import bleservice.SenderBLE;

import com.creative.FingerOximeter.FingerOximeter;
import com.creative.FingerOximeter.IFingerOximeterCallBack;
import com.creative.FingerOximeter.IPC60FCallBack;
import com.creative.base.BaseDate;
import com.umeng.analytics.MobclickAgent;

import creative.draw.DrawThreadNW;

import custom.wbr.com.libcommonview.HorizontalProgressBar;
import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.LocationUtils;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.ToastUtils;

/**
 * The lifecycle methods come in pairs: the receiver is registered in onStart and released in
 * onStop, and drawing and scanning start in onResume while onStop stops the drawing and closes the
 * BLE service.
 */
public class SelfTestBloodOxygenActivity extends AppCompatActivity {

    /**
     * This one button does two jobs, and its text decides which: "保存" saves the reading, and any
     * other text (such as "重新连接") rebuilds the BLE manager and scans again.
     */
    private Button btn_save;// 保存

    private LoadingUtils commonUtils;


    private BluetoothAdapter mBluetoothAdapter;
    private BrzDbBloodOxygen dbBlood;
    private DrawThreadNW mDrawRunble;// 血流波形
    private PopupWindow popupWindow;
    private final int[] batteryRes = {R.drawable.battery_0, R.drawable.battery_1,
            R.drawable.battery_2, R.drawable.battery_3};
    /**
     * OnGetSpO2Wave appends to this list from the oximeter callback. Because it is static, it is
     * one list shared by every instance of this activity in the process.
     */
    public static List<BaseDate.Wave> SPO_WAVE = new ArrayList();
    // 连接状态显示
    private TextView tv_BlueState;
    // 连接状态指示
    private ImageView imgv_connect;
    // 血氧饱和度
    private TextView tv_SPO2;
    // PR脉率
    private TextView tv_PR;


    // PI灌注指数
    private TextView tv_PI;
    /**
     * This stays null until the notification-success broadcast arrives. It is reset to null on
     * disconnect and in onStop, so the next connection builds a new reader.
     */
    private FingerOximeter mFingerOximeter;
    /**
     * This stays null when the phone has no Bluetooth adapter, which is why every use of it is
     * null-checked.
     */
    private BLEManager mManager;
    private HorizontalProgressBar mpb;
    private TextView tv_progress;
    private static final int BATTERY_ZERO = 770;

    /**
     * Null means no thread has been started since the last stopDraw. startDraw uses this to choose
     * between creating a thread and resuming a paused one.
     */
    private Thread mDrawThread = null;// 血流

    // 隐藏脉搏
    public static final byte RECEIVEMSG_PULSE_OFF = 4;
    // 血氧仪版本号
    public static final byte MSG_VERSION = 7;
    // 探头脱落提示
    public static final byte MSG_PROBE_OFF = 6;
    // 工作状态
    public static final byte MSG_WORK_STATUS = 8;
    // 血氧波形
    public static final byte MSG_DATA_SPO2_WAVE = 2;
    // 血氧参数
    public static final byte MSG_DATA_SPO2_PARA = 1;
    // 显示脉搏
    public static final byte MSG_DATA_PULSE = 3;
    /**
     * This message carries status text in obj. The byte constants above are the what codes that
     * myHandler switches on, so they must stay distinct.
     */
    public static final byte MSG_BLUETOOTH_STATE = 5;

    /**
     * requestPermissions uses this, and the activity finishes if the user denies the permission.
     */
    private LocationUtils mLocationUtils;

    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, SelfTestBloodOxygenActivity.class);
    }

    /**
     * The loading dialog is built first because saveBlood uses it. Then the views are bound, the
     * BLE manager is created (it stays null without an adapter), and location permission is
     * requested. Scanning itself only starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selftest_blood_oxygen);
        Log.e("血氧onCreate", "onCreate");
        commonUtils = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(this)
                .build();
        mLocationUtils = new LocationUtils(this);
        initView();
        initBLE();
        requestPermissions();
    }


    /**
     * Checks the permission again when the user comes back from another screen, since it may have
     * been revoked there. A denial closes the page.
     */
    @Override
    protected void onRestart() {
        super.onRestart();// 检测权限
        requestPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so a pause and resume without a stop (a
        // permission dialog) does not register it twice.
        registerReceiver(mGattUpdateReceiver, BLEManager.makeGattUpdateIntentFilter());
    }

    /**
     * onStop sets mDrawThread to null, so after a stop this creates a new draw thread. It also
     * starts a fresh scan every time the page comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startDraw();
        if (mManager != null) {
            mManager.scanLeDevice(true);
        }
        MobclickAgent.onPageStart(getString(R.string.UIBloodDeviceActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIBloodDeviceActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * The order is: close the BLE service, disconnect, stop the reader, stop the drawing, then
     * unregister the receiver registered in onStart. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, which is why registration and release stay
     * paired with onStart and onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mManager != null) {
            mManager.closeService();
        }
        if (mManager != null) {
            mManager.disconnect();
        }
        if (mFingerOximeter != null) {
            mFingerOximeter.Stop();
        }
        // Clearing this lets startFingerOximeter build a new reader on the next connection.
        mFingerOximeter = null;
        stopDraw();
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * 检测GPS或网络定位是否开启
     */
    public final boolean isGpsEnable(final Context context) {
        LocationManager locationManager =
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }


    /**
     * Finishes straight away, without the save prompt that the title-bar back button can show.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The popup is shown on the first focus gain, when the decor view is attached and has a
        // window token. The field then stays non-null, so later focus changes never show it again,
        // even after close() dismissed it.
        if (hasFocus) {
            if (popupWindow == null) {
                popupWindow = showProgressWindow(this);
            }
        }
    }

    /**
     * 显示插入手指的倒计时提示弹窗
     */
    public PopupWindow showProgressWindow(Activity activity) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_popupwindow_blood_oxygen, null);
        ImageView imgv_close = (ImageView) view.findViewById(R.id.imgv_close);
        final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText("请将手指插入血氧仪\n" + 15 + "s。。");
        ImageView image_gif = (ImageView) view.findViewById(R.id.image_gif);
        LoaderFactory.getInstance().getImage().displayGif(R.drawable.charushebei, image_gif);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With clipping off, the full-screen popup may extend past the screen bounds, for example
        // over the status bar.
        popupWindow.setClippingEnabled(false);
        // 设置外部不可点击
        popupWindow.setFocusable(false);
        // Because the popup is not focusable, key events such as Back still reach the activity
        // while the popup is showing.
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER,
                0, 0);
        imgv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // 15秒倒计时，结束时关闭弹窗

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 15);
        // The animated value goes linearly from 0 to 15 over 15000 ms. For example, after about 6
        // s the value is 6 and the text reads "9s".
        valueAnimator.setDuration(15 * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                int i = 15 - value;
                tv_content.setText("请将手指插入血氧仪\n" + i + "s");
                // At value 15 the countdown reaches 0 and the popup closes. If a connection
                // broadcast already closed it, close() finds it not showing and does nothing.
                if (i == 0) {
                    close();
                }
            }
        });
        valueAnimator.start();
        return popupWindow;
    }


    /**
     * 检查是否保存
     */
    public void showSaveDialog(final Activity activity) {
        // The dialog cannot be cancelled, so the user must pick a button. Both buttons finish the
        // activity. Confirm calls saveBlood first, and the activity finishes whether or not
        // saveBlood's checks pass.
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        BaseDialog dialog = builder.setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_message, "是否保存数据？")
                .setText(R.id.dialog_confirm, "保存")
                .setOnClickListener(R.id.dialog_cancel, (baseDialog, view) -> {
                    baseDialog.dismiss();
                    finish();
                })
                .setOnClickListener(R.id.dialog_confirm, (baseDialog, view) -> {
                    baseDialog.dismiss();
                    saveBlood();
                    finish();
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * 网络上传血氧
     */
    private boolean addOX(Context context, BrzDbBloodOxygen dbOx) {
        // Sends every field of the record, plus the current user token, as JSON to ox/addox.
        // netOperation runs only when the server reports success; otherwise the method returns
        // false without calling it.
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("createTime", dbOx.createTime);
        params.put("updateTime", dbOx.updateTime);
        params.put("oxId", dbOx.oxId);
        params.put("testType", dbOx.testType);
        params.put("testDay", dbOx.testDay);
        params.put("ox", dbOx.ox);
        params.put("heartRate", dbOx.heartRate);
        params.put("bloodFlow", dbOx.bloodFlow);
        params.put("remark", dbOx.remark);
        params.put("status", dbOx.status);


        return OkNet.post().url(SpfUser.getBaseUrl() + "ox/addox").upJson(params).build().executeBaseResult().isSuccess()
                ? dbOx.netOperation(context) : false;
    }

    private void close() {
        // The guard lets any code path call close() safely, even if the popup was never shown or
        // is already dismissed.
        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();
        }
    }


    /**
     * 网络删除血氧数据
     */
    private boolean delOx(final Context context, BrzDbBloodOxygen dbOx) {
        // Sends only the token, the record id and an update time taken from the current time. As
        // in addOX, netOperation runs only after a successful response.
        Map<String, Object> params = new HashMap<>();

        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
        params.put("oxId", dbOx.oxId);
        return OkNet.post().url(SpfUser.getBaseUrl() + "ox/delox").upJson(params).build().executeBaseResult().isSuccess()
                ? dbOx.netOperation(context) : false;
    }

    /**
     * 初始化蓝牙
     */
    private void initBLE() {

        // A device without BLE only gets a toast here. The method goes on and still tries to get
        // the adapter.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showToast(this, "设备不支持");

        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context
                .BLUETOOTH_SERVICE);

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtils.showToast(this, "手机不支持蓝牙");
        } else {
            // enable() returns before the radio is actually on. Each call to initBLE, including
            // the one from the reconnect button, builds a new BLEManager that replaces the
            // previous one.
            mBluetoothAdapter.enable();
            mManager = new BLEManager(this, mBluetoothAdapter);
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("血氧检测");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save prompt appears only when both SpO2 and PR have text. Empty views mean
                // no reading has arrived yet, so the page simply closes.
                if (TextUtils.isEmpty(tv_SPO2.getText().toString()) || TextUtils.isEmpty(tv_PR.getText().toString())
                ) {
                    finish();
                } else {
                    showSaveDialog(SelfTestBloodOxygenActivity.this);
                }
            }
        });
        //  进度条
        mpb = (HorizontalProgressBar) findViewById(R.id.mpb);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        btn_save = (Button) findViewById(R.id.btn_submit);
        tv_BlueState = (TextView) findViewById(R.id.tv_BlueState);

        tv_SPO2 = (TextView) findViewById(R.id.realplay_spo2_spo2);
        tv_PR = (TextView) findViewById(R.id.realplay_spo2_pr);
        imgv_connect = (ImageView) findViewById(R.id.imgv_connect);


        tv_PI = (TextView) findViewById(R.id.realplay_spo2_pi);

        // The wave view is also the Runnable that startDraw runs on its own thread.
        mDrawRunble = (DrawThreadNW) findViewById(R.id.realplay_spo2_draw_wave);

        mDrawRunble.setmHandler(myHandler);


        // 保存/重新连接按钮

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connected broadcast and the first reading both set the text to "保存". Any
                // other text rebuilds the BLE manager, shows the countdown again and starts a new
                // scan.
                if (btn_save.getText().toString().equals("保存")) {
                    MobclickAgent.onEvent(SelfTestBloodOxygenActivity.this, getString(R.string.ox_device_save));
                    saveBlood();// 保存血氧数据
                } else {
                    MobclickAgent.onEvent(SelfTestBloodOxygenActivity.this, getString(R.string.ox_search));
                    initBLE();
                    showProgressWindow(SelfTestBloodOxygenActivity.this);
                    if (mManager != null) {
                        mManager.scanLeDevice(true);
                    }
                }
            }
        });
    }

    private void pauseDraw() {
        // Pauses only when a draw thread exists and the view is not already paused.
        if (mDrawThread != null && !mDrawRunble.isPause())
            mDrawRunble.Pause();
    }

    private void requestPermissions() {
        // Nothing extra is done on grant. A denial closes the page, because BLE scanning on
        // Android needs location permission.
        mLocationUtils.requestPermission(new LocationUtils.OnGranted() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {

                finish();
            }
        });
    }

    /**
     * The status text this receiver sets is also used as a connection flag in OnGetSpO2Param. The
     * three data-available actions are ignored, and reading starts only once notifications
     * succeed.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtils.showToast(SelfTestBloodOxygenActivity.this, "连接成功");

                tv_BlueState.setText("连接成功");
                close();
                btn_save.setText("保存");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linked));

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Besides closing the service, a disconnect turns the button into a reconnect
                // button and drops the reader. That way the next notification-success broadcast
                // builds a fresh one.
                if (mManager != null)
                    mManager.closeService();
                ToastUtils.showToast(SelfTestBloodOxygenActivity.this, "连接断开");
                tv_BlueState.setText("连接断开");
                btn_save.setText("重新连接");
                close();
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_unlinked));
                if (mFingerOximeter != null)
                    mFingerOximeter.Stop();
                mFingerOximeter = null;

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // 无需处理
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 无需处理
            } else if ("com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {
                // 无需处理
            } else if ("com.example.bluetooth.le.notification.success".equals(action)) {
                // FingerOximeter reads through BLEManager's helper, so it is started only after
                // notifications are enabled.
                startFingerOximeter();
            } else if ("find_device".equals(action)) {
                tv_BlueState.setText("正在连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linking));
            } else if ("search_timeout".equals(action)) {
                // A scan timeout ends the countdown popup early and offers a reconnect.
                tv_BlueState.setText("连接超时");
                close();
                btn_save.setText("重新连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_unlinked));
            } else if ("start_scan".equals(action)) {
                tv_BlueState.setText("正在连接");
                btn_save.setText("重新连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linking));
            }
        }
    };

    /**
     * 保存当前血氧数据
     */
    private void saveBlood() {
        // Parses the three displayed values, checks their ranges, applies the daily extremes rule,
        // writes the record locally and then uploads on a disk thread. A parse failure, such as an
        // empty PR, is caught below and only printed: no toast appears.
        long time;
        BrzDbBloodOxygen[] oxygens;

        try {
            dbBlood = new BrzDbBloodOxygen();
            if (TextUtils.isEmpty(tv_SPO2.getText().toString())) {
                ToastUtils.showToast(this, "血氧饱和度不能为空，请核对");
                return;
            }
            double Spo2 = Double.parseDouble(tv_SPO2.getText().toString());
            double pr = Double.parseDouble(tv_PR.getText().toString());
            double pi = Double.parseDouble(tv_PI.getText().toString());
            // The accepted ranges are SpO2 from 50 to 100 inclusive, PR above 0 up to 300, and PI
            // above 0 up to 100. For example, "97", "72" and "2.3" all pass.
            if (Spo2 > 100 || Spo2 < 50) {
                ToastUtils.showToast(this, "血氧饱和度不正确，请核对");
                return;
            }
            if (pr > 300 || pr <= 0) {
                ToastUtils.showToast(this, "心率不正确，请核对");
                return;
            }
            if (pi > 100 || pi <= 0) {
                ToastUtils.showToast(this, "PI不正确，请核对");
                return;
            }
            time = System.currentTimeMillis();
            dbBlood.testDay = TimeUtils.stampDayMin(time);
            dbBlood.createTime = TimeUtils.stamp2Time(time, "yyyy-MM-dd HH:mm:ss");
            dbBlood.updateTime = dbBlood.createTime;
            dbBlood.testType = "5005";
            dbBlood.status = 1;
            dbBlood.remark = "";
            // Both the record id and testDay are derived from the same millisecond timestamp.
            dbBlood.oxId = time;
            dbBlood.ox = Spo2;
            dbBlood.heartRate = (int) Math.round(pr);
            dbBlood.bloodFlow = pi;

            // Once the day already has two valid records, a new value is kept only if it lies
            // outside the current [min, max] range. For example, with min 95 and max 98, a 97 is
            // rejected. A 99 makes the old max go through localOperation(-1), and the upload loop
            // then sends that record to delOx.
            if (BrzDbBloodOxygen.loadValidCountByDay(this, dbBlood.testDay) >= 2) {
                oxygens = BrzDbBloodOxygen.loadMaxAndMin(this, dbBlood.testDay);
                BrzDbBloodOxygen maxOx = oxygens[1];
                BrzDbBloodOxygen minOx = oxygens[0];

                if (maxOx.ox >= dbBlood.ox && dbBlood.ox >= minOx.ox && dbBlood.ox != 0) {
                    ToastUtils.showToast(this, "该值在最大记录和最小记录之间");
                    return;
                }

                if (minOx.ox > dbBlood.ox) {
                    minOx.localOperation(this, -1);
                }
                if (maxOx.ox < dbBlood.ox) {
                    maxOx.localOperation(this, -1);
                }
            }

            // If the local write fails, the method stops here and nothing is uploaded.
            if (dbBlood.localOperation(this, 1)) {
                ToastUtils.showToast(this, "保存成功");
            } else {
                ToastUtils.showToast(this, "保存失败");
                return;
            }
            commonUtils.show("加载中...");
            // Each addOX or delOx call is a blocking network request on the disk thread. Records
            // with localStatus 1 are added and those with -1 are deleted. The loading dialog is
            // hidden and the page finishes only after the whole list has been processed.
            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    List<BrzDbBloodOxygen> seqList = BrzDbBloodOxygen.loadAllNeedUpload(SelfTestBloodOxygenActivity.this,
                            BrzDbBloodOxygen.class, dbBlood.testDay);
                    for (BrzDbBloodOxygen ox : seqList) {
                        if (ox.localStatus == 1) {
                            addOX(SelfTestBloodOxygenActivity.this, ox);
                        } else if (ox.localStatus == -1) {
                            delOx(SelfTestBloodOxygenActivity.this, ox);
                        }
                    }
                    commonUtils.hide();
                    finish();

                }
            });


        } catch (Exception e) {
            // A parse or database exception leaves the page open, with no message shown to the
            // user.
            e.printStackTrace();
        }
    }

    /**
     * 处理血氧仪回调消息
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECEIVEMSG_PULSE_OFF:
                    showPulse(false);
                    break;

                case MSG_BLUETOOTH_STATE:
                    tv_BlueState.setText((String) msg.obj);
                    break;
                case MSG_DATA_SPO2_PARA:
                    Bundle bundle = msg.getData();
                    boolean bStatus = bundle.getBoolean("nStatus");
                    // A false status only adds a probe-off toast. The values below are still
                    // written to the views.
                    if (!bStatus) {
                        myHandler.sendEmptyMessage(MSG_PROBE_OFF);
                    }
                    int nSpO2 = bundle.getInt("nSpO2");
                    int nPR = bundle.getInt("nPR");
                    float fPI = bundle.getFloat("fPI");
                    float nPower = bundle.getFloat("nPower");

                    int powerLevel = bundle.getInt("powerLevel");
                    // Each value becomes text by string concatenation, so it is never empty and
                    // always overwrites the view. A reading of SpO2 0 therefore shows "0", which
                    // saveBlood later rejects as below 50.
                    setBattery(powerLevel);
                    // 血氧饱和度
                    setTVSPO2("" + nSpO2);
                    // PR脉率
                    setTVPR("" + nPR);

                    // PI灌注指数
                    setTVPI("" + fPI);
                    break;
                case MSG_DATA_PULSE:
                    showPulse(true);
                    break;
                case MSG_PROBE_OFF:
                    ToastUtils.showToast(SelfTestBloodOxygenActivity.this, "probe off");
                    break;
                case MSG_VERSION:
                    Bundle mBundle = (Bundle) msg.obj;

                    break;
                case MSG_WORK_STATUS:
                    Bundle workstatus = msg.getData();
                    // Only mode 0x01 updates the progress. Steps 0 and 1 change nothing, and step
                    // 3 sets the bar to full.
                    if (workstatus != null && workstatus.getInt("mode") == 0x01) {
                        int pointMesureStep = workstatus.getInt("pointMesureStep");
                        int param = workstatus.getInt("param");
                        int pr = workstatus.getInt("pr");
                        switch (pointMesureStep) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                Log.e("血氧1", param + "/" + pr);
                                // In step 2 the bar and the text show the same fraction. For
                                // example, param 12 gives a progress of 100 - 40 = 60 and the text
                                // "18/30s". The cast truncates, so param 1 gives 96.
                                mpb.setProgress((int) (100.0 - param * 10 / 3.0));
                                tv_progress.setText(30 - param + "/30s");
                                break;
                            case 3:
                                Log.e("血氧2", param + "/" + pr);
                                tv_progress.setText("30/30");
                                mpb.setProgress(100);
                                break;
                        }
                    }

                    break;

            }
        }
    };

    /**
     * 设置设备电池
     */
    private void setBattery(int powerLevel) {
    }

    /**
     * 设置血氧值
     */
    private void setTVSPO2(String state) {

        setTVtext(tv_SPO2, state);

    }

    /**
     * 设置PR值
     */
    private void setTVPR(String state) {

        setTVtext(tv_PR, state);
    }

    /**
     * 设置PI
     */
    private void setTVPI(String state) {
        setTVtext(tv_PI, state);
    }

    private void setTVtext(TextView textView, String state) {
        // A null view or empty text is skipped, so the previous value stays on screen.
        if (textView != null && !TextUtils.isEmpty(state)) {
            textView.setText(state);
        }
    }

    /**
     * Show pulse animation.
     */
    private void showPulse(boolean bShow) {

    }


    /**
     * 启动血流波形绘图
     */
    private void startDraw() {
        // This is called from both onResume and startFingerOximeter. The first call starts a
        // thread, and later calls only resume it if it is paused. After stopDraw, a new Thread
        // wraps the same mDrawRunble.
        if (mDrawThread == null) {
            mDrawThread = new Thread(mDrawRunble, "DrawPOD_Thread");
            mDrawThread.start();
        } else {
            if (mDrawRunble.isPause()) {
                mDrawRunble.Continue();
            }
        }
    }

    /**
     * 通知开启后启动血氧仪数据读取
     */
    private void startFingerOximeter() {
        // Nothing happens when BLEManager has no helper yet, and mFingerOximeter keeps its old
        // value. Otherwise the reader and sender share that helper, the reader is started and the
        // device version is requested. The reply to that request comes back through
        // OnGetDeviceVer.
        if (BLEManager.mBleHelper != null) {
            mFingerOximeter = new FingerOximeter(new ReaderBLE(BLEManager.mBleHelper), new SenderBLE(
                    BLEManager.mBleHelper), new FingerOximeterCallBack());
            mFingerOximeter.Start();
            mFingerOximeter.QueryDeviceVer();
            startDraw();
        }

    }

    /**
     * The methods of this callback post Messages to myHandler or touch the views through
     * runOnUiThread. The only exception is OnGetSpO2Wave, which appends directly to the static
     * wave list.
     */
    class FingerOximeterCallBack implements IFingerOximeterCallBack, IPC60FCallBack {
        @Override
        public void OnConnectLose() {
            // myHandler puts this text into tv_BlueState through MSG_BLUETOOTH_STATE.
            Message mMessage = myHandler.obtainMessage(MSG_BLUETOOTH_STATE, "连接丟失");
            mMessage.sendToTarget();
        }

        @Override
        public void OnGetDeviceVer(String hV, String sV, String extra) {
            Message mMessage = myHandler.obtainMessage(MSG_VERSION);
            Bundle bundle = new Bundle();
            bundle.putString("sVer", sV);
            bundle.putString("hVer", hV);
            mMessage.obj = bundle;
            mMessage.sendToTarget();
        }

        @Override
        public void OnGetSpO2Param(int SpO2, int PR, float Pi, boolean bStatus, int nMode, float power, int powerLevel) {
            Message mMessage = myHandler.obtainMessage(MSG_DATA_SPO2_PARA);
            Bundle bundle = new Bundle();
            bundle.putInt("nSpO2", SpO2);
            bundle.putInt("nPR", PR);
            bundle.putFloat("fPI", Pi);
            bundle.putFloat("nPower", power);
            bundle.putBoolean("nStatus", bStatus);
            bundle.putInt("nMode", nMode);
            bundle.putInt("powerLevel", powerLevel);
            mMessage.setData(bundle);
            myHandler.sendMessage(mMessage);
            Log.d("blood", "nSpO2:" + SpO2 + ",nPR:" + PR + ",fPI:" + Pi);
            // This is called on the callback's thread, so the views change on the main thread; the
            // first reading marks the page connected even if no GATT connected broadcast arrived.
            runOnUiThread(() -> {
                // If the status text already reads "连接成功", the views are left alone, so later
                // readings do not repeat these updates.
                if (!tv_BlueState.getText().toString().equals("连接成功")) {
                    tv_BlueState.setText("连接成功");
                    close();
                    btn_save.setText("保存");
                    imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linked));

                }
            });
        }

        @Override
        public void OnGetSpO2Wave(List<BaseDate.Wave> data) {
            // This append runs on the callback thread, not through myHandler.
            SPO_WAVE.addAll(data);
        }

        @Override
        public void onGetWorkStatus_60F(int mode, int PointMesureStep, int PointPrm,
                                        int pr) {
            Log.d("1234", "60F mode:" + mode + ",pointMesureStep:" + PointMesureStep + ",param:" + PointPrm + ",pr:"
                    + pr);
            // Forwards the measurement step and its parameter to the MSG_WORK_STATUS case, which
            // drives the 30-second progress bar.
            Message mMessage = myHandler.obtainMessage(MSG_WORK_STATUS);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", mode);
            bundle.putInt("pointMesureStep", PointMesureStep);
            bundle.putInt("param", PointPrm);
            bundle.putInt("pr", pr);
            mMessage.setData(bundle);
            myHandler.sendMessage(mMessage);
        }

    }


    /**
     * 停止血流波形
     */
    private void stopDraw() {
        // Stop the draw thread
        if (!mDrawRunble.isStop()) {
            mDrawRunble.Stop();
        }
        // Clearing the reference makes the next startDraw wrap mDrawRunble in a new Thread instead
        // of calling Continue.
        mDrawThread = null;
    }


}
