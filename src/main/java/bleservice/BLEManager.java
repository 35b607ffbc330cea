/*
 * Runs the oximeter connection from an Activity. scanLeDevice searches through BleManager and
 * takes the first device whose name matches, then either uses an already bound BluetoothLeService
 * or binds it and connects once the binding arrives. The found address is kept in mDeviceAddress,
 * so the direct path and onServiceConnected connect to the same device. Scan progress goes out as
 * app-local broadcasts, and makeGattUpdateIntentFilter lets one receiver hear both those and the
 * service's broadcasts. closeService unbinds, which makes the service close its link; disconnect
 * stops scanning and drops the link but keeps the binding.
 */
package bleservice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.scan.BleScanCallback;

import wbr.com.libbase.utils.Logger;

/**
 * 血氧检测页的蓝牙流程：搜索血氧仪，找到后绑定 BluetoothLeService 并连接。
 * 搜索状态以广播通知页面（start_scan、find_device、search_timeout），连接状态由 BluetoothLeService 广播。
 */
public class BLEManager {
    private static final String TAG = "BLEManager";

    public static final String ACTION_START_SCAN = "start_scan";
    public static final String ACTION_FIND_DEVICE = "find_device";
    public static final String ACTION_SEARCH_TIMEOUT = "search_timeout";

    /**
     * 当前连接的读写通道，服务绑定后可用，关闭服务后为null
     */
    public static BLEHelper mBleHelper;

    private final Activity mActivity;
    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;
    /**
     * True while a bindService call has succeeded and not been undone; it keeps connect from
     * binding a second time while the first binding is still pending.
     */
    private boolean mBound;
    /**
     * Address of the found oximeter. It is set before connecting and read by onServiceConnected,
     * and disconnect clears it so a later scan is not skipped.
     */
    private String mDeviceAddress;
    /**
     * Set by the first matching scan result, so later results in the same scan are ignored and
     * onFinish knows whether to report a timeout.
     */
    private boolean mFound;

    public BLEManager(Activity activity, BluetoothAdapter adapter) {
        mActivity = activity;
        mBluetoothAdapter = adapter;
    }

    /**
     * Filter for a single receiver that follows the whole flow: the service's connection and data
     * actions plus this class's scan actions.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_SPO2_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_NOTIFICATION_SUCCESS);
        intentFilter.addAction(ACTION_FIND_DEVICE);
        intentFilter.addAction(ACTION_SEARCH_TIMEOUT);
        intentFilter.addAction(ACTION_START_SCAN);
        return intentFilter;
    }

    /**
     * 开始或停止搜索血氧仪；找到第一台即停止搜索并连接
     */
    public void scanLeDevice(boolean enable) {
        if (!enable) {
            BleManager.getInstance().stopScan();
            return;
        }
        // With a null adapter nothing is scanned and no broadcast is sent.
        if (mBluetoothAdapter == null) {
            return;
        }
        // 已连接时不再搜索
        if (mDeviceAddress != null && BleManager.getInstance().isConnected(mDeviceAddress)) {
            return;
        }
        // Reset before each scan so that a device found in an earlier scan does not suppress this
        // one.
        mFound = false;
        sendAction(ACTION_START_SCAN);
        BleManager.getInstance().startScan(new BleScanCallback() {
            @Override
            public void onStart(boolean startScanSuccess, String info) {
            }

            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                String name = device.name;
                // Unnamed devices are skipped, as are all results after the first match.
                if (mFound || TextUtils.isEmpty(name)) {
                    return;
                }
                if (name.contains("PC-60F") || name.equalsIgnoreCase("BabyMonitor")) {
                    Logger.d(TAG, "发现血氧设备:" + device.address);
                    mFound = true;
                    mDeviceAddress = device.address;
                    // Scanning stops before connecting; the found broadcast goes out first, then
                    // connect either uses the bound service or starts binding.
                    BleManager.getInstance().stopScan();
                    sendAction(ACTION_FIND_DEVICE);
                    connect();
                }
            }

            @Override
            public void onFinish() {
                // mFound ensures that a search which found a device never reports a timeout.
                if (!mFound) {
                    sendAction(ACTION_SEARCH_TIMEOUT);
                }
            }
        });
    }

    /**
     * With a bound service it connects directly, after initialize has fetched the adapter.
     * Otherwise it binds once, and onServiceConnected makes the connection. While a binding is
     * pending (mBound true, service still null) it does nothing, because the pending callback will
     * connect to the current mDeviceAddress.
     */
    private void connect() {
        if (mBluetoothLeService != null) {
            if (mBluetoothLeService.initialize()) {
                mBluetoothLeService.connect(mDeviceAddress);
            }
        } else if (!mBound) {
            Intent intent = new Intent(mActivity, BluetoothLeService.class);
            // bindService returns false when the service cannot be bound, which leaves mBound
            // false so a later call can try again.
            mBound = mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast holds because BluetoothLeService.onBind returns its LocalBinder.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // Every binding gets a fresh BLEHelper, published through the static field.
            mBleHelper = new BLEHelper(mBluetoothLeService);
            if (mBluetoothLeService.initialize()) {
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mBound stays true here, so connect will not call bindService again.
            mBluetoothLeService = null;
            mBleHelper = null;
        }
    };

    /**
     * 解绑服务（服务解绑时断开连接）
     */
    public void closeService() {
        if (mBound) {
            // Cleared before unbinding so that a repeated call does not unbind twice.
            mBound = false;
            mActivity.unbindService(mServiceConnection);
        }
        // Cleared here as well, because unbindService does not trigger onServiceDisconnected.
        mBluetoothLeService = null;
        mBleHelper = null;
    }

    /**
     * 停止搜索并断开设备
     */
    public void disconnect() {
        BleManager.getInstance().stopScan();
        // With a bound service, the service does the disconnecting. Without one, the library is
        // told to drop all links only if it still reports this device as connected.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        } else if (mDeviceAddress != null && BleManager.getInstance().isConnected(mDeviceAddress)) {
            BleManager.getInstance().disconnectAll();
        }
        // Forgetting the address lets the next scanLeDevice run instead of returning early at the
        // connected check.
        mDeviceAddress = null;
    }

    private void sendAction(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }
}
