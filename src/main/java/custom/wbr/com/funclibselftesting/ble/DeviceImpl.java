/*
 * Manages one pulse oximeter over Bluetooth LE. startSearch scans for a device whose name contains
 * "PC-60F" or equals "BabyMonitor", keeps the first match, and calls connect, which binds
 * BluetoothLeService. Once the service is bound, bindChannel initializes it and connects to the
 * stored address. Scan discovery and scan end are announced through EventBus ScanEvent posts. The
 * service reference and scanDevice are filled in by callbacks, so the link is only attempted once
 * both exist, and disConnect clears both so that the next session needs a fresh scan.
 */
package custom.wbr.com.funclibselftesting.ble;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import bleservice.BluetoothLeService;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.scan.BleScanCallback;
import com.yanzhenjie.permission.AndPermission;

import custom.wbr.com.funclibselftesting.ble.event.ScanEvent;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.utils.Logger;

public class DeviceImpl implements IDevice {
    private final Activity mActivity;
    /**
     * Defaults to true, and isConnected reports false whenever it is turned off, whatever the
     * actual link state.
     */
    private boolean devMode = true;
    private Context applicationContext;
    private BluetoothLeService mBluetoothLeService;
    private BleDevice scanDevice;

    public DeviceImpl(Activity mActivity) {
        this.mActivity = mActivity;
        applicationContext = mActivity.getApplicationContext();
    }

    @Override
    public boolean isDevMode() {
        return devMode;
    }

    @Override
    public boolean isScanning() {
        return BleManager.getInstance().isScanning();
    }

    @Override
    public boolean isConnected() {
        // Needs both a found device and a bound service, then asks the service about that device's
        // address.
        return devMode && scanDevice != null && mBluetoothLeService != null &&
                mBluetoothLeService.isConnected(scanDevice.address);
    }

    @Override
    public boolean needScan() {
        return scanDevice == null;
    }

    @Override
    public boolean isBleSupported() {
        return BleManager.isSupportBle();
    }

    @Override
    public boolean isBleEnabled() {
        return BleManager.isBleEnable();
    }

    @Override
    public void enableBle() {
        BleManager.enableBluetooth(mActivity, 333);
    }

    @Override
    public boolean isLocationEnabled() {
        // True only when both coarse and fine location permissions are granted.
        return AndPermission.hasPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    public void connect() {
        // The first call binds asynchronously, and bindChannel then runs from onServiceConnected.
        // Later calls reuse the bound service directly.
        if (mBluetoothLeService == null) {
            Intent intent = new Intent(mActivity, BluetoothLeService.class);
            mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else
            bindChannel();
    }

    @Override
    public void disConnect() {
        // Clearing scanDevice makes needScan true again. The service is unbound before it is
        // closed, and its reference is dropped so that connect will bind again.
        BleManager.getInstance().disconnectAll();
        scanDevice = null;
        if (mBluetoothLeService != null) {
            mActivity.unbindService(mServiceConnection);
            mBluetoothLeService.close();
            mBluetoothLeService = null;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            bindChannel();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    public void startSearch() {
        BleManager.getInstance().stopScan();
        BleManager.getInstance().startScan(new BleScanCallback() {
            @Override
            public void onLeScan(BleDevice bleDevice, int rssi, byte[] scanRecord) {
                String name = bleDevice.name;
                // Advertisements without a name are skipped.
                if (TextUtils.isEmpty(name)) return;
                if (name.contains("PC-60F") || name.equalsIgnoreCase("BabyMonitor")) {
                    // Only the first matching device is kept, and later matches just stop the
                    // scan. The bindChannel call does nothing while the service is still unbound;
                    // in that case the connection callback calls it later.
                    if (scanDevice == null) {
                        EventBus.getDefault().post(new ScanEvent());
                        Logger.d("发现血氧设备:" + bleDevice.address);
                        scanDevice = bleDevice;
                        connect();
                        bindChannel();
                    }
                    stopSearch();
                }
            }

            @Override
            public void onFinish() {
                // Posted whenever the scan ends, whether or not a device was found.
                EventBus.getDefault().post(new ScanEvent().setScanFinish(true));
            }

            @Override
            public void onStart(boolean startScanSuccess, String info) {
            }
        });
    }

    @Override
    public void stopSearch() {
        BleManager.getInstance().stopScan();
    }

    @Override
    public String getDeviceMacAddress() {
        return scanDevice != null ? scanDevice.address : null;
    }

    @Override
    public void setDeviceMode(boolean mode) {
        devMode = mode;
    }

    @Override
    public void bindChannel() {
        // Connects only when the service exists and its initialize call succeeds; otherwise
        // nothing happens.
        if(mBluetoothLeService!=null && mBluetoothLeService.initialize()){
            mBluetoothLeService.connect(getDeviceMacAddress());
        }

    }

    @Override
    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }
}
