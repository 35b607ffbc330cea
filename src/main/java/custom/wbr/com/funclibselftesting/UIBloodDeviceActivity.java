/*
 * Drives a screen that connects to a Bluetooth LE finger oximeter, shows its SpO2, pulse rate and
 * PI readings with a live wave, and saves a chosen reading locally before syncing pending records
 * to a server. A broadcast receiver turns BLE state broadcasts into status text, icon and button
 * label; when notifications are ready it starts a FingerOximeter whose callback forwards readings
 * to myHandler, which writes them into the text views. saveBlood later parses those same text
 * views, so the views are the shared state between live display and saving. The receiver is
 * registered in onStart and unregistered in onStop, where the BLE link, oximeter and drawing are
 * also torn down and onResume starts scanning again.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.selfTestBaseData;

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
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * 血氧仪
 */
public class UIBloodDeviceActivity extends AppCompatActivity {
    private static final int BATTERY_ZERO = 0x302;
    /**
     * Message codes used as Message.what; myHandler switches on them, and the callback class below
     * sends the SpO2, version, work status and connection-lost ones.
     */
    public static final byte MSG_BLUETOOTH_STATE = (byte) 5;
    public static final byte MSG_DATA_PULSE = (byte) 3;
    public static final byte MSG_DATA_SPO2_PARA = (byte) 1;
    public static final byte MSG_DATA_SPO2_WAVE = (byte) 2;
    public static final byte MSG_PROBE_OFF = (byte) 6;
    public static final byte MSG_VERSION = (byte) 7;
    public static final byte MSG_WORK_STATUS = (byte) 8;
    public static final byte RECEIVEMSG_PULSE_OFF = (byte) 4;
    /**
     * Public and static, so the wave points outlive the activity; the callback appends every batch
     * it receives and nothing in this class clears it.
     */
    public static List<BaseDate.Wave> SPO_WAVE = new ArrayList();
    /**
     * Battery drawables ordered by level, index 0 to 3.
     */
    private int[] batteryRes = new int[]{R.drawable.battery_0, R.drawable.battery_1, R.drawable.battery_2, R.drawable.battery_3};
    private Button btn_save;
    private LoadingUtils commonUtils;
    /**
     * Record built by the latest saveBlood; the background sync task reads its testDay after
     * saveBlood returns.
     */
    private BrzDbBloodOxygen dbBlood;
    /**
     * Set only in startFingerOximeter; a disconnect broadcast or onStop stops it and clears it, so
     * the next notification-success broadcast builds a fresh one.
     */
    private FingerOximeter mFingerOximeter;
    private DrawThreadNW mDrawRunble;
    /**
     * Null means no draw thread is running; startDraw uses this to choose between starting a new
     * thread and resuming a paused one.
     */
    private Thread mDrawThread = null;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Stays null when the phone has no Bluetooth adapter, which is why every use is null-checked.
     */
    private BLEManager mManager;
    private ImageView imgv_connect;
    private HorizontalProgressBar mpb;
    private TextView tv_progress;
    private TextView tv_PR;
    private TextView tv_SPO2;
    private TextView tv_BlueState;
    private WebView webView;
    private TextView tv_PI;
    /**
     * Countdown popup from showProgressWindow; close() dismisses whichever popup this field holds.
     */
    private PopupWindow popupWindow;
    private LocationUtils mLocationUtils;

    /**
     * The btn_save label doubles as connection state: the text "保存" makes the button save, and
     * every other label makes it rescan, so each branch that changes the link also sets the label.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "连接成功");
                tv_BlueState.setText("连接成功");
                // Once connected the countdown popup is no longer needed.
                close();
                btn_save.setText("保存");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linked));

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Closes the service and drops the oximeter so a later reconnection starts reading
                // from scratch.
                if (mManager != null)
                    mManager.closeService();
                ToastUtils.showLength(UIBloodDeviceActivity.this, "连接断开");
                tv_BlueState.setText("连接断开");
                btn_save.setText("重新连接");
                close();
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_unlinked));
                if (mFingerOximeter != null)
                    mFingerOximeter.Stop();

                mFingerOximeter = null;

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)) {
            } else if ("com.example.bluetooth.le.notification.success".equals(action)) {
                // Notifications are enabled at this point, so the device can now deliver data and
                // the reader is started.
                startFingerOximeter();

            } else if ("find_device".equals(action)) {
                // 发现设备后.
                tv_BlueState.setText("正在连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linking));

            } else if ("search_timeout".equals(action)) {
                // 搜索超时.
                tv_BlueState.setText("连接超时");
                // A timed-out search ends like a disconnect: popup hidden, icon unlinked and the
                // button set to rescan.
                close();
                btn_save.setText("重新连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_unlinked));
            } else if ("start_scan".equals(action)) {
                // 开始搜索.
                tv_BlueState.setText("正在连接");
                // Labelled for rescanning while the search runs, so a press does not try to save.
                btn_save.setText("重新连接");
                imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linking));
            }
        }
    };

    /**
     * 构建意图
     */
    public static Intent jumpIntent(Activity context) {
        // Plain explicit intent with no extras; the screen needs no input.
        return new Intent(context, UIBloodDeviceActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_activity_blood_device);
        Log.e("血氧onCreate", "onCreate");
        // Both helpers must exist before requestPermissions, which uses mLocationUtils.
        commonUtils = new LoadingUtils(this);
        mLocationUtils = new LocationUtils(this);
        // initView must run before the BLE setup and before onResume, because startDraw and the
        // handler path need mDrawRunble and the text views.
        initView();
        initBLE();
        requestPermissions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Permissions are checked again on each return to the screen; a denial finishes the
        // activity.
        requestPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so a pause and resume
        // without a stop does not register it twice.
        registerReceiver(mGattUpdateReceiver, BLEManager.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop disconnected the device and stopped drawing, so each resume restarts drawing and
        // begins a new scan.
        startDraw();
        if (mManager != null)
            mManager.scanLeDevice(true);

        // Page tracking for analytics, paired with the calls in onPause.
        MobclickAgent.onPageStart(getString(R.string.UIBloodDeviceActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIBloodDeviceActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Teardown mirrors onResume and onStart: BLE service closed and disconnected, oximeter
        // stopped and cleared, draw thread stopped, then the receiver unregistered so it matches
        // the registration in onStart.
        if (mManager != null)
            mManager.closeService();
        if (mManager != null)
            mManager.disconnect();
        if (mFingerOximeter != null)
            mFingerOximeter.Stop();

        mFingerOximeter = null;
        stopDraw();
        unregisterReceiver(mGattUpdateReceiver);

    }


    /**
     * 判断gps是否可用
     */
    public final boolean isGpsEnable(Context context) {
        // Returns true when either the GPS or the network location provider is enabled; both off
        // gives false.
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    @Override
    public void onBackPressed() {
        // Leaves at once, without the save prompt that the title's back button can show.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Shows the countdown popup the first time the window gains focus; the field is never
        // reset after dismissal, so later focus changes do not show it again, and the rescan
        // button opens new ones itself.
        if (hasFocus) {
            if (popupWindow == null)
                popupWindow = showProgressWindow(this);
        }
    }

    /**
     * Receives the device callbacks and forwards each one through myHandler as a Message, so the
     * views are only changed inside handleMessage.
     */
    class FingerOximeterCallBack implements IFingerOximeterCallBack, IPC60FCallBack {

        @Override
        public void OnConnectLose() {
            // The text travels as msg.obj and is shown as-is in tv_BlueState.
            myHandler.obtainMessage(MSG_BLUETOOTH_STATE, "连接丟失").sendToTarget();
        }

        @Override
        public void OnGetDeviceVer(String hVer, String sVer, String msg) {
            // The versions go as msg.obj, not as message data; the MSG_VERSION case reads it
            // there.
            Bundle b = new Bundle();
            b.putString("sVer", sVer);
            b.putString("hVer", hVer);
            myHandler.obtainMessage(MSG_VERSION, b).sendToTarget();
        }

        @Override
        public void OnGetSpO2Param(int nSPO2, int nPR, float nPI, boolean nStatus, int nMode, float nPower, int powerLevel) {
            // The Bundle keys must match the ones the MSG_DATA_SPO2_PARA case reads, such as
            // "nSpO2" and "fPI".
            Message msg = myHandler.obtainMessage(MSG_DATA_SPO2_PARA);
            Bundle bd = new Bundle();
            bd.putInt("nSpO2", nSPO2);
            bd.putInt("nPR", nPR);
            bd.putFloat("fPI", nPI);
            bd.putFloat("nPower", nPower);
            bd.putBoolean("nStatus", nStatus);
            bd.putInt("nMode", nMode);
            bd.putInt("powerLevel", powerLevel);
            msg.setData(bd);
            myHandler.sendMessage(msg);
            Log.d("blood", "nSpO2:" + nSPO2 + ",nPR:" + nPR + ",fPI:" + nPI);
            // This is called on the oximeter callback thread, so the views change on the main
            // thread. It marks the link as connected the first time parameters arrive, even if the
            // GATT connected broadcast was missed.
            runOnUiThread(() -> {
                if (!tv_BlueState.getText().toString().equals("连接成功")) {
                    tv_BlueState.setText("连接成功");
                    close();
                    btn_save.setText("保存");
                    imgv_connect.setImageDrawable(getResources().getDrawable(R.drawable.lanya_linked));
                }
            });
        }

        @Override
        public void OnGetSpO2Wave(List<BaseDate.Wave> d) {
            // Appends to the shared static list from the callback's thread.
            SPO_WAVE.addAll(d);
        }

        @Override
        public void onGetWorkStatus_60F(int mode, int pointMesureStep, int param, int pr) {
            // Work status of the 60F model; the handler only uses the step, param and pr values
            // when mode is 1.
            Log.d("1234", "60F mode:" + mode + ",pointMesureStep:" + pointMesureStep + ",param:" + param + ",pr:" + pr);
            Message msg = myHandler.obtainMessage(MSG_WORK_STATUS);
            Bundle bd = new Bundle();
            bd.putInt("mode", mode);
            bd.putInt("pointMesureStep", pointMesureStep);
            bd.putInt("param", param);
            bd.putInt("pr", pr);
            msg.setData(bd);
            myHandler.sendMessage(msg);
        }
    }

    //弹出显示
    public PopupWindow showProgressWindow(Activity activity) {
        // Builds the full-screen "insert finger" popup with an animated gif and a 15 second
        // countdown.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_blood_window, null);
        ImageView imgv_close = view.findViewById(R.id.imgv_close);
        final TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText("请将手指插入血氧仪\n" + "15s。。");
        webView = view.findViewById(R.id.webview);
        loadGif();

        // Not focusable and ignores outside touches, so only the close icon, the end of the
        // countdown or a connection event dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // 指定父view
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        imgv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Counts 0 to 15 over 15000 ms with a linear interpolator, about one step per second; the
        // shown number is 15 minus the value, so at 6 s it reads "9s" and at the end it reaches 0
        // and closes the popup.
        ValueAnimator rotationAnimator = ValueAnimator.ofInt(0, 15);
        rotationAnimator.setDuration(15 * 1000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int number = 15 - (int) animation.getAnimatedValue();
                tv_content.setText("请将手指插入血氧仪\n" + number + "s");
                if (number == 0)
                    close();
            }
        });
        rotationAnimator.start();
        // The field was already set above, so close() now targets this newest popup.
        return popupWindow;
    }

    //弹出显示
    public PopupWindow showWindow(Activity activity) {
        // Builds the save-or-leave prompt: save dismisses and runs saveBlood, cancel dismisses and
        // finishes without saving.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_exit, null);
        Button btn_quit = view.findViewById(R.id.btn_exit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText("是否保存数据?");
        btn_quit.setText("保存");
        btn_cancel.setText("取消");

        // A local popup, separate from the field, so close() never dismisses this prompt.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        // 指定父view
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                saveBlood();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                finish();
            }
        });
        return popupWindow;
    }

    /**
     * Sends one record to the server with the current user's token and returns true only when the
     * response body reports success and the local follow-up netOperation also succeeds; an
     * IOException or any other response gives false.
     */
    private boolean addOX(Context context, BrzDbBloodOxygen brzDbBloodOxygen) {
        Map map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("createTime", brzDbBloodOxygen.createTime);
        map.put("updateTime", brzDbBloodOxygen.updateTime);
        map.put("oxId", brzDbBloodOxygen.oxId);
        map.put("testType", brzDbBloodOxygen.testType);
        map.put("testDay", brzDbBloodOxygen.testDay);
        map.put("ox", brzDbBloodOxygen.ox);
        map.put("heartRate", brzDbBloodOxygen.heartRate);
        map.put("bloodFlow", brzDbBloodOxygen.bloodFlow);
        map.put("remark", brzDbBloodOxygen.remark);
        map.put("status", brzDbBloodOxygen.status);

        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest request = retrofit.create(SelfTestingIHttpRequest.class);
        Call<selfTestBaseData<Map<String, String>>> pptest = request.addOX(HttpUtils.getRequestBody(map));
        try {
            // execute() blocks until the server answers, so this must run off the main thread;
            // saveBlood calls it from the disk IO executor.
            Response<selfTestBaseData<Map<String, String>>> response = pptest.execute();
            selfTestBaseData<Map<String, String>> m = response.body();
            if (m != null && m.isSuccessfully()) {
                // Only after the server accepts the record is the local copy updated through
                // netOperation.
                return brzDbBloodOxygen.netOperation(context);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭pop
     */
    private void close() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Asks the server to delete a record by oxId, stamping the current time as updateTime; returns
     * true only on a successful response followed by a successful netOperation, and false on
     * IOException or failure.
     */
    private boolean delOx(Context context, BrzDbBloodOxygen brzDbBloodOxygen) {
        Map map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
        map.put("oxId", brzDbBloodOxygen.oxId);

        Retrofit retrofit1 = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest request = retrofit1.create(SelfTestingIHttpRequest.class);
        Call<selfTestBaseData<Map<String, Long>>> delpre = request.delox(HttpUtils.getRequestBody(map));
        try {
            Response<selfTestBaseData<Map<String, Long>>> response = delpre.execute();
            selfTestBaseData<Map<String, Long>> m = response.body();
            if (m != null && m.isSuccessfully()) {
                return brzDbBloodOxygen.netOperation(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    private void initBLE() {
        // A phone without BLE support only gets a toast; setup still continues.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showLength(this, "设备不支持");
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtils.showLength(this, "手机不支持蓝牙");
        } else {
            // Turns the adapter on directly and creates a new BLEManager; the rescan button calls
            // this again, so mManager is replaced each time.
            mBluetoothAdapter.enable();
            mManager = new BLEManager(this, mBluetoothAdapter);
        }
    }

    private void initView() {
        TextView tx_title = findViewById(R.id.tv_title);
        tx_title.setText("血氧检测");
        // Offers the save prompt only when both SpO2 and pulse rate text are non-empty; otherwise
        // the screen just closes.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(tv_SPO2.getText().toString()) && !TextUtils.isEmpty(tv_PR.getText().toString())) {
                    showWindow(UIBloodDeviceActivity.this);
                } else {
                    finish();
                }
            }
        });
        mpb = findViewById(R.id.mpb);
        tv_progress = findViewById(R.id.tv_progress);

        btn_save = findViewById(R.id.btn_submit);
        tv_BlueState = findViewById(R.id.tv_BlueState);
        tv_SPO2 = findViewById(R.id.realplay_spo2_spo2);
        tv_PR = findViewById(R.id.realplay_spo2_pr);
        imgv_connect = findViewById(R.id.imgv_connect);
        tv_PI = findViewById(R.id.realplay_spo2_pi);
        mDrawRunble = findViewById(R.id.realplay_spo2_draw_wave);
        // The draw view gets the same handler that the device callbacks use.
        mDrawRunble.setmHandler(myHandler);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the label set by the receiver: "保存" means connected and ready to save.
                if (btn_save.getText().toString().equals("保存")) {
                    MobclickAgent.onEvent(UIBloodDeviceActivity.this, getString(R.string.ox_device_save));
                    saveBlood();
                } else {
                    //搜索
                    MobclickAgent.onEvent(UIBloodDeviceActivity.this, getString(R.string.ox_search));
                    // Rescanning rebuilds the BLE manager, shows a fresh countdown popup and
                    // starts a new scan.
                    initBLE();
                    showProgressWindow(UIBloodDeviceActivity.this);
                    if (mManager != null)
                        mManager.scanLeDevice(true);
                }
            }
        });
    }

    private void loadGif() {
        // Shows the instruction gif in a WebView with a transparent background, no scrollbars and
        // no zoom, centered by a small HTML page that loads it from the app's assets.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);//设置js可用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(0);//背景色透明
        String content = "<center>" + "<img " + "src='file:///android_asset/charushebei.gif'>" + "</center>";
        // The HTML is passed inline and only its image comes from the asset folder.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private void pauseDraw() {
        // Pauses only a started thread that is not already paused.
        if (mDrawThread != null && !mDrawRunble.isPause()) {
            mDrawRunble.Pause();
        }
    }

    private void requestPermissions() {
        // Granting needs no extra work; a denial closes the screen.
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
     * Validates the values shown on screen, keeps at most the day's extremes, saves locally and
     * then syncs. Any parse error, such as empty PR or PI text, is caught and only printed, so no
     * toast appears in that case.
     */
    private void saveBlood() {
        try {
            dbBlood = new BrzDbBloodOxygen();
            if (TextUtils.isEmpty(tv_SPO2.getText().toString())) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "血氧饱和度不能为空，请核对");
                return;
            }
            double spo2 = Double.parseDouble(tv_SPO2.getText().toString());
            double pr = Double.parseDouble(tv_PR.getText().toString());
            double pi = Double.parseDouble(tv_PI.getText().toString());
            // Accepted ranges: SpO2 50 to 100 inclusive, pulse rate above 0 up to 300, PI above 0
            // up to 100; for example 97, 72 and 1.5 all pass.
            if (spo2 > 100 || spo2 < 50) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "血氧饱和度不正确，请核对");
                return;
            }
            if (pr > 300 || pr <= 0) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "心率不正确，请核对");
                return;
            }
            if (pi > 100 || pi <= 0) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "PI不正确，请核对");
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            dbBlood.testDay = TimeUtils.stampShort(currentTimeMillis);
            dbBlood.createTime = TimeUtils.stamp2Time(currentTimeMillis, "yyyy-MM-dd HH:mm:ss");
            dbBlood.updateTime = dbBlood.createTime;
            dbBlood.testType = "5005";
            dbBlood.status = 1;
            dbBlood.remark = "";
            // The current millisecond time serves both as the record id and as the source of its
            // day and timestamps.
            dbBlood.oxId = currentTimeMillis;
            dbBlood.ox = spo2;
            // Pulse rate is stored as a rounded int, so 72.4 becomes 72 and 72.5 becomes 73.
            dbBlood.heartRate = (int) Math.round(pr);
            dbBlood.bloodFlow = pi;

            // Once the day has two or more valid records, a new value is kept only if it falls
            // outside the day's range; with min 94 and max 98, 96 is rejected, while 99 is kept
            // and the old max is passed -1.
            if (BrzDbBloodOxygen.loadValidCountByDay(UIBloodDeviceActivity.this, dbBlood.testDay) >= 2) {
                BrzDbBloodOxygen[] brzDbBloodOxygens = BrzDbBloodOxygen.loadMaxAndMin(UIBloodDeviceActivity.this, dbBlood.testDay);
                // loadMaxAndMin returns the min record at index 0 and the max record at index 1.
                BrzDbBloodOxygen max = brzDbBloodOxygens[1];
                BrzDbBloodOxygen min = brzDbBloodOxygens[0];
                if (max.ox >= dbBlood.ox && dbBlood.ox >= min.ox && dbBlood.ox != 0) {
                    ToastUtils.showLength(UIBloodDeviceActivity.this, "该值在最大记录和最小记录之间");
                    return;
                }
                if (min.ox > dbBlood.ox)
                    min.localOperation(UIBloodDeviceActivity.this, -1);
                if (max.ox < dbBlood.ox)
                    max.localOperation(UIBloodDeviceActivity.this, -1);
            }

            // The loading dialog stays up while every pending record of the day is synced.
            if (dbBlood.localOperation(UIBloodDeviceActivity.this, 1)) {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "保存成功");
                commonUtils.showLoading(UIBloodDeviceActivity.this, "加载中");
                // Runs on the disk IO executor so the blocking network calls in addOX and delOx
                // stay off the main thread.
                ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                    @Override
                    public void run() {
                        List<BrzDbBloodOxygen> brzDbBloodOxygens = BrzDbBloodOxygen.loadAllNeedUpload(UIBloodDeviceActivity.this, BrzDbBloodOxygen.class, dbBlood.testDay);
                        for (BrzDbBloodOxygen brzDbBloodOxygen : brzDbBloodOxygens) {
                            // localStatus 1 means upload and -1 means delete; records with any
                            // other status are skipped, and the results of the calls are not
                            // checked.
                            if (brzDbBloodOxygen.localStatus == 1) {
                                addOX(UIBloodDeviceActivity.this, brzDbBloodOxygen);
                            } else if (brzDbBloodOxygen.localStatus == -1) {
                                delOx(UIBloodDeviceActivity.this, brzDbBloodOxygen);
                            }
                        }

                        // The screen closes once every pending record has been tried, whether or
                        // not the server calls succeeded.
                        commonUtils.dismissAll();
                        finish();
                    }
                });
            } else {
                ToastUtils.showLength(UIBloodDeviceActivity.this, "保存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBattery(int level) {
    }

    private void setTVPI(String s) {
        // The three setters share setTVtext, so empty input leaves the previous reading on screen.
        setTVtext(tv_PI, s);
    }

    private void setTVPR(String s) {
        setTVtext(tv_PR, s);
    }

    private void setTVSPO2(String s) {
        setTVtext(tv_SPO2, s);
    }

    private void setTVtext(TextView textView, String s) {
        // A null view or empty text is ignored instead of clearing the field.
        if (textView != null && !TextUtils.isEmpty(s)) {
            textView.setText(s);
        }
    }

    private void showPulse(final boolean visible) {
    }

    /**
     * Created in a field initializer with no Looper argument, so it binds to the thread that
     * constructs the activity, the main thread, and all view updates from device messages happen
     * here.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VERSION:
                    Bundle dv = (Bundle) msg.obj;
                    break;
                case MSG_BLUETOOTH_STATE:
                    tv_BlueState.setText((String) msg.obj);
                    break;
                case MSG_DATA_PULSE://脉冲命令
                    showPulse(true);
                    break;
                case RECEIVEMSG_PULSE_OFF://脉冲命令
                    showPulse(false);
                    break;
                case MSG_PROBE_OFF:
                    ToastUtils.showLength(UIBloodDeviceActivity.this, "probe off");
                    break;
                case MSG_DATA_SPO2_PARA:
                    Bundle b = msg.getData();
                    // A false status reports the probe as off with a toast, but the values below
                    // are still shown.
                    boolean status = b.getBoolean("nStatus");
                    if (!status) {
                        myHandler.sendEmptyMessage(MSG_PROBE_OFF);
                    }
                    int nSpo2 = b.getInt("nSpO2");
                    int nPr = b.getInt("nPR");
                    float nPi = b.getFloat("fPI");
                    float nPower = b.getFloat("nPower");
                    int powerLevel = b.getInt("powerLevel");
                    setBattery(powerLevel);
                    // The numbers are turned into strings here, so the text views hold exactly
                    // what saveBlood will parse later.
                    setTVSPO2(nSpo2 + "");
                    setTVPR(nPr + "");
                    setTVPI(nPi + "");
                    break;
                case MSG_WORK_STATUS:
                    Bundle bd = msg.getData();
                    int mode = 0;
                    int pointMesureStep = 0;
                    int param = 0;
                    int pr = 0;
                    if (bd != null) {
                        mode = bd.getInt("mode");
                        // Only mode 1 drives the progress bar; steps 0 and 1 change nothing.
                        if (mode == 1) {
                            pointMesureStep = bd.getInt("pointMesureStep");
                            param = bd.getInt("param");
                            pr = bd.getInt("pr");
                            switch (pointMesureStep) {
                                case 0:
                                    break;
                                case 1:
                                    break;

                                case 2:
                                    Log.e("血氧1", param + "/" + pr);
                                    // Progress falls as param rises: param 0 gives 100, param 6
                                    // gives 100 minus 20, so 80, and param 30 gives 0.
                                    mpb.setProgress((int) (100 - param * 10 / 3.0));
                                    // The subtraction happens before string concatenation, so
                                    // param 12 shows "18/30s".
                                    tv_progress.setText(30 - param + "/30s");
                                    break;
                                case 3:
                                    Log.e("血氧2", param + "/" + pr);
                                    // Step 3 marks the measurement finished with a full bar.
                                    tv_progress.setText("30/30");
                                    mpb.setProgress(100);
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void startDraw() {
        // The first call starts a thread named DrawPOD_Thread running the draw view; later calls
        // only resume it if paused.
        if (mDrawThread == null) {
            mDrawThread = new Thread(mDrawRunble, "DrawPOD_Thread");
            mDrawThread.start();
        } else {
            if (mDrawRunble.isPause()) mDrawRunble.Continue();
        }
    }

    private void startFingerOximeter() {
        // Starts only when BLEManager holds a connected helper, which feeds both the reader and
        // the sender.
        if (BLEManager.mBleHelper != null) {
            mFingerOximeter = new FingerOximeter(new ReaderBLE(BLEManager.mBleHelper),
                    new SenderBLE(BLEManager.mBleHelper), new FingerOximeterCallBack());

            mFingerOximeter.Start();
            // The version answer arrives later through OnGetDeviceVer.
            mFingerOximeter.QueryDeviceVer();

            startDraw();
        }
    }

    private void stopDraw() {
        // Stops the draw view if it is still running and clears the thread reference, so the next
        // startDraw creates a new thread.
        if (!mDrawRunble.isStop()) {
            mDrawRunble.Stop();
        }
        mDrawThread = null;
    }
}
