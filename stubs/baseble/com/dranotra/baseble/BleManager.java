// Stand-in for the maker's BLE library (com.dranotra.baseble.BleManager). There is no Bluetooth
// radio behind it: a scan finds the devices a test registered with addFakeDevice, a connection to
// one of them succeeds (its GATT comes from the system's BluetoothDevice.connectGatt, so under
// Robolectric a test may add services through the shadow device's connection interceptor),
// writes are recorded for getWrittenData, and pushData is what the device sends: it reaches the
// notify callbacks and the socket links open to that device. As in the library, every callback
// arrives on the main thread (posted, so a test idles the main looper to get it).
package com.dranotra.baseble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dranotra.baseble.gatt.callback.BleConnectCallback;
import com.dranotra.baseble.gatt.callback.BleNotifyCallback;
import com.dranotra.baseble.gatt.callback.BleWriteCallback;
import com.dranotra.baseble.scan.BleScanCallback;
import com.dranotra.baseble.socket.BluetoothSocketHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleManager {

    public static final int CODE_DEVICE_NOT_FOUND = 100;
    public static final int CODE_NOT_CONNECTED = 101;

    private static final int DEFAULT_RSSI = -60;
    private static final BleManager INSTANCE = new BleManager();

    /** Devices in range, by upper-case address. */
    private final Map<String, BleDevice> mFakeDevices = new LinkedHashMap<>();
    /** Connections made or being made, by upper-case address. */
    private final Map<String, Link> mLinks = new HashMap<>();
    /** Data written to each device, by upper-case address. */
    private final Map<String, List<byte[]>> mWrites = new HashMap<>();

    private boolean mScanning;
    private BleScanCallback mScanCallback;
    private String mScanAddress;
    /** Raised by every scan start and end, so posted results of an ended scan are dropped. */
    private int mScanId;

    private static class Link {
        final BleDevice device;
        final BleConnectCallback callback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new LinkedHashMap<>();
        BluetoothGatt gatt;
        boolean connected;

        Link(BleDevice device, BleConnectCallback callback) {
            this.device = device;
            this.callback = callback;
        }
    }

    public static class ScanOptions {
        private static final long DEFAULT_SCAN_PERIOD = 10000;

        private long scanPeriod = DEFAULT_SCAN_PERIOD;
        private String deviceAddress;

        public static ScanOptions newInstance() {
            return new ScanOptions();
        }

        /**
         * Only the device with this address is reported.
         */
        public ScanOptions scanDeviceAddress(String address) {
            deviceAddress = address;
            return this;
        }
    }

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on; the answer comes to the activity's
     * onActivityResult with this request code.
     */
    public static void enableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    private static String key(String address) {
        return address == null ? "" : address.toUpperCase(Locale.US);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- scan ----

    public synchronized boolean isScanning() {
        return mScanning;
    }

    public void startScan(BleScanCallback callback) {
        startScan(ScanOptions.newInstance(), callback);
    }

    /**
     * A scan still running is ended first. The scan ends by stopScan or after its period.
     */
    public void startScan(ScanOptions options, final BleScanCallback callback) {
        stopScan();
        final int scanId;
        List<BleDevice> found = new ArrayList<>();
        synchronized (this) {
            mScanning = true;
            mScanCallback = callback;
            mScanAddress = options.deviceAddress;
            scanId = ++mScanId;
            for (BleDevice device : mFakeDevices.values()) {
                if (matchesScan(device)) {
                    found.add(device);
                }
            }
        }
        post(() -> callback.onStart(true, "开始扫描"));
        for (BleDevice device : found) {
            postScanResult(scanId, callback, device);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> endScan(scanId), options.scanPeriod);
    }

    private boolean matchesScan(BleDevice device) {
        return mScanAddress == null || mScanAddress.equalsIgnoreCase(device.address);
    }

    private void postScanResult(final int scanId, final BleScanCallback callback, final BleDevice device) {
        post(() -> {
            synchronized (BleManager.this) {
                if (!mScanning || mScanId != scanId) {
                    return;
                }
            }
            callback.onLeScan(device, device.rssi, new byte[0]);
        });
    }

    public void stopScan() {
        int scanId;
        synchronized (this) {
            scanId = mScanId;
        }
        endScan(scanId);
    }

    private void endScan(int scanId) {
        final BleScanCallback callback;
        synchronized (this) {
            if (!mScanning || mScanId != scanId) {
                return;
            }
            mScanning = false;
            mScanId++;
            callback = mScanCallback;
            mScanCallback = null;
        }
        post(callback::onFinish);
    }

    // ---- connection ----

    public synchronized boolean isConnecting(String address) {
        Link link = mLinks.get(key(address));
        return link != null && !link.connected;
    }

    public synchronized boolean isConnected(String address) {
        Link link = mLinks.get(key(address));
        return link != null && link.connected;
    }

    public void connect(final BleDevice device, final BleConnectCallback callback) {
        final String key = key(device.address);
        final Link link;
        synchronized (this) {
            link = mFakeDevices.containsKey(key) ? new Link(device, callback) : null;
            if (link != null) {
                mLinks.put(key, link);
            }
        }
        post(() -> callback.onStart(true, "开始连接", device));
        if (link == null) {
            post(() -> callback.onFailure(CODE_DEVICE_NOT_FOUND, "未找到设备", device));
            return;
        }
        post(() -> {
            synchronized (BleManager.this) {
                // Disconnected before the connection was made.
                if (mLinks.get(key) != link) {
                    return;
                }
            }
            BluetoothGatt gatt = device.getDevice().connectGatt(null, false, new BluetoothGattCallback() {
            });
            gatt.discoverServices();
            synchronized (BleManager.this) {
                link.gatt = gatt;
                link.connected = true;
            }
            device.connected = true;
            callback.onConnected(device, gatt);
        });
    }

    public void disconnectAll() {
        List<Link> links;
        synchronized (this) {
            links = new ArrayList<>(mLinks.values());
            mLinks.clear();
        }
        for (final Link link : links) {
            if (link.gatt != null) {
                link.gatt.disconnect();
                link.gatt.close();
            }
            link.device.connected = false;
            if (link.connected) {
                post(() -> link.callback.onDisconnected("断开连接", 0, link.device));
            }
        }
    }

    private synchronized Link connectedLink(BleDevice device) {
        Link link = mLinks.get(key(device.address));
        return link != null && link.connected ? link : null;
    }

    /**
     * Subscribes to a characteristic's notifications; a later subscription to the same
     * characteristic replaces the callback.
     */
    public void notify(final BleDevice device, String serviceUuid, final String notifyUuid,
                       final BleNotifyCallback callback) {
        Link link = connectedLink(device);
        if (link == null) {
            post(() -> callback.onFailure(CODE_NOT_CONNECTED, "设备未连接", device));
            return;
        }
        synchronized (this) {
            link.notifyCallbacks.put(notifyUuid.toLowerCase(Locale.US), callback);
        }
        post(() -> callback.onNotifySuccess(notifyUuid, device));
    }

    public void write(final BleDevice device, String serviceUuid, String writeUuid, byte[] data,
                      final BleWriteCallback callback) {
        if (connectedLink(device) == null) {
            post(() -> callback.onFailure(CODE_NOT_CONNECTED, "设备未连接", device));
            return;
        }
        final byte[] copy = data.clone();
        recordWrite(device.address, copy);
        post(() -> callback.onWriteSuccess(copy, device));
    }

    // ---- stand-in internals (used by the socket link) ----

    public synchronized boolean isFakeDevice(String address) {
        return mFakeDevices.containsKey(key(address));
    }

    public synchronized void recordWrite(String address, byte[] data) {
        List<byte[]> list = mWrites.get(key(address));
        if (list == null) {
            list = new ArrayList<>();
            mWrites.put(key(address), list);
        }
        list.add(data.clone());
    }

    // ---- test hooks ----

    /**
     * Test hook: a device in range. Scans running now or later report it. Under Robolectric the
     * system device's own name (getDevice().getName()) is set through its shadow.
     */
    public BleDevice addFakeDevice(String name, String address) {
        BleDevice device = new BleDevice(name, address, DEFAULT_RSSI);
        int scanId;
        BleScanCallback callback;
        synchronized (this) {
            mFakeDevices.put(key(address), device);
            scanId = mScanId;
            callback = mScanning && matchesScan(device) ? mScanCallback : null;
        }
        if (callback != null) {
            postScanResult(scanId, callback, device);
        }
        return device;
    }

    /**
     * Test hook: the device sends data. It reaches every notify callback of the connection to
     * the device and every socket link open to it.
     */
    public void pushData(String address, byte[] data) {
        final List<BleNotifyCallback> callbacks = new ArrayList<>();
        final BleDevice device;
        synchronized (this) {
            Link link = mLinks.get(key(address));
            device = link != null && link.connected ? link.device : null;
            if (device != null) {
                callbacks.addAll(link.notifyCallbacks.values());
            }
        }
        for (final BleNotifyCallback callback : callbacks) {
            final byte[] copy = data.clone();
            post(() -> callback.onCharacteristicChanged(copy, device));
        }
        BluetoothSocketHelper.deliverFromDevice(address, data);
    }

    /**
     * Test hook: everything written to the device, oldest first.
     */
    public synchronized List<byte[]> getWrittenData(String address) {
        List<byte[]> list = mWrites.get(key(address));
        List<byte[]> copy = new ArrayList<>();
        if (list != null) {
            for (byte[] data : list) {
                copy.add(data.clone());
            }
        }
        return copy;
    }

    /**
     * Test hook: back to the start state: no device, connection, socket link, scan or record.
     */
    public void resetFakes() {
        synchronized (this) {
            mFakeDevices.clear();
            mLinks.clear();
            mWrites.clear();
            mScanning = false;
            mScanCallback = null;
            mScanAddress = null;
            mScanId++;
        }
        BluetoothSocketHelper.closeAll();
    }
}
