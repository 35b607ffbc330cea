/*
 * Bound service that owns the oximeter link through the BleManager library. connect starts a
 * connection; on success it enables notifications on the NOTIFY characteristic. Every notification
 * is appended to a 4096-byte ring buffer, which read, available and clean drain under one lock.
 * Commands go out through write under the same service UUID. A lost or failed link empties the
 * buffer and is reported as a broadcast plus a ConnectEvent; unbinding calls close, which drops
 * the link and forgets the device.
 */
package bleservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.gatt.callback.BleConnectCallback;
import com.dranotra.baseble.gatt.callback.BleNotifyCallback;
import com.dranotra.baseble.gatt.callback.BleWriteCallback;

import custom.wbr.com.funclibselftesting.ble.event.ConnectEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.utils.Logger;

/**
 * 血氧仪BLE连接服务
 * 连接设备、打开数据通知，收到的数据放入缓冲区供血氧仪SDK读取（read/available），命令通过write发给设备。
 * 连接状态以广播（ACTION_*）和 ConnectEvent 通知界面。
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_SPO2_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE";
    public final static String ACTION_NOTIFICATION_SUCCESS = "com.example.bluetooth.le.notification.success";

    // 血氧仪的串口透传服务：设备经 NOTIFY 特征发数据，经 WRITE 特征收命令
    public final static UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID UUID_CHARACTER_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID UUID_CHARACTER_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Fixed capacity: when notifications arrive faster than the reader drains them, the oldest
     * bytes are overwritten.
     */
    private static final int BUFFER_SIZE = 4096;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BleDevice mDevice;
    private BluetoothGatt mBluetoothGatt;

    // 设备发来的数据（环形缓冲区）
    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    /**
     * mHead is the index of the oldest unread byte and mCount the number of bytes from there,
     * wrapping at BUFFER_SIZE. Both change only while the mBuffer lock is held.
     */
    private int mHead;
    private int mCount;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The link is dropped as soon as the last client unbinds, for example through
        // BLEManager.closeService.
        close();
        return super.onUnbind(intent);
    }

    /**
     * 取得蓝牙适配器
     *
     * @return false 手机不支持蓝牙
     */
    public boolean initialize() {
        // The adapter is fetched once and cached; later calls only report whether it exists.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    /**
     * 连接设备，结果由广播通知
     */
    public boolean connect(final String address) {
        // Returns false without trying when initialize has found no adapter or the address is
        // empty.
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Logger.d(TAG, "蓝牙未初始化或地址为空");
            return false;
        }
        // 已连接或正在连接同一设备
        if (mDevice != null && address.equalsIgnoreCase(mDevice.address)
                && (BleManager.getInstance().isConnected(address) || BleManager.getInstance().isConnecting(address))) {
            // While the same device (address compared ignoring case) is connected or connecting, a
            // repeated call starts no second connection.
            return true;
        }
        // Any other address replaces mDevice. True only means the attempt was started; the outcome
        // arrives through mConnectCallback.
        mDevice = new BleDevice(null, address, 0);
        BleManager.getInstance().connect(mDevice, mConnectCallback);
        return true;
    }

    public boolean isConnected(String address) {
        return BleManager.getInstance().isConnected(address);
    }

    private final BleConnectCallback mConnectCallback = new BleConnectCallback() {
        @Override
        public void onStart(boolean startConnectSuccess, String info, BleDevice device) {
        }

        @Override
        public void onConnected(BleDevice device, BluetoothGatt gatt) {
            Logger.d(TAG, "连接成功:" + device.address);
            // Kept for getGattCharacteristic, and cleared again on link loss or close.
            mBluetoothGatt = gatt;
            broadcastUpdate(ACTION_GATT_CONNECTED);
            // Connected and services-discovered are broadcast together right after connecting.
            // Notifications are requested only afterwards, and only their success posts the
            // success ConnectEvent.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            BleManager.getInstance().notify(device, UUID_SERVICE.toString(), UUID_CHARACTER_NOTIFY.toString(), mNotifyCallback);
        }

        @Override
        public void onDisconnected(String info, int status, BleDevice device) {
            Logger.d(TAG, "连接断开:" + device.address);
            // A dropped link and a failed connection attempt take the same path through
            // onLinkLost.
            onLinkLost();
        }

        @Override
        public void onFailure(int failCode, String info, BleDevice device) {
            Logger.d(TAG, "连接失败:" + info);
            onLinkLost();
        }
    };

    private final BleNotifyCallback mNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess(String notifyUuid, BleDevice device) {
            broadcastUpdate(ACTION_NOTIFICATION_SUCCESS);
            EventBus.getDefault().post(new ConnectEvent().setSuccess(true));
        }

        @Override
        public void onCharacteristicChanged(byte[] data, BleDevice device) {
            // The shared lock keeps this writer and read, available and clean from seeing mHead
            // and mCount half updated when they run on different threads.
            synchronized (mBuffer) {
                for (byte b : data) {
                    // 缓冲区满时丢弃最早的数据
                    if (mCount == BUFFER_SIZE) {
                        // Example: with the buffer full and mHead 10, the head moves to 11 and
                        // mCount drops to 4095. The new byte then lands at (11 + 4095) % 4096 =
                        // 10, the slot of the discarded byte.
                        mHead = (mHead + 1) % BUFFER_SIZE;
                        mCount--;
                    }
                    // The free slot follows the newest byte: with mHead 4095 and mCount 2 it is
                    // (4095 + 2) % 4096 = 1.
                    mBuffer[(mHead + mCount) % BUFFER_SIZE] = b;
                    mCount++;
                }
            }
            // One broadcast per notification, sent after its bytes are in the buffer.
            broadcastUpdate(ACTION_DATA_AVAILABLE);
        }

        @Override
        public void onFailure(int failCode, String info, BleDevice device) {
            Logger.d(TAG, "打开通知失败:" + info);
            // Without notifications no data can arrive, so the link is dropped.
            disconnect();
        }
    };

    private void onLinkLost() {
        mBluetoothGatt = null;
        // Bytes left from the lost link are discarded, so the next connection starts with an empty
        // buffer.
        clean();
        broadcastUpdate(ACTION_GATT_DISCONNECTED);
        EventBus.getDefault().post(new ConnectEvent().setDisconnected(true));
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        // setPackage keeps these broadcasts within this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 已发现服务中的特征，未连接或未发现时为null
     */
    public BluetoothGattCharacteristic getGattCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    public void write(BluetoothGattCharacteristic characteristic, byte[] data) {
        // Without a device from connect, write does nothing. Otherwise only the characteristic's
        // UUID is used, under UUID_SERVICE, and a failed write is only logged.
        if (mDevice == null) {
            return;
        }
        BleManager.getInstance().write(mDevice, UUID_SERVICE.toString(), characteristic.getUuid().toString(), data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(byte[] data, BleDevice device) {
                    }

                    @Override
                    public void onFailure(int failCode, String info, BleDevice device) {
                        Logger.d(TAG, "写入失败:" + info);
                    }
                });
    }

    /**
     * 读出缓冲区中的数据
     *
     * @return 读出的字节数，没有数据时为0
     */
    public int read(byte[] buf) {
        synchronized (mBuffer) {
            // Copies as many bytes as fit in buf, oldest first. With 10 bytes buffered and a
            // 4-byte buf it returns 4 and leaves 6; an empty buffer or an empty buf gives 0.
            int n = Math.min(buf.length, mCount);
            for (int i = 0; i < n; i++) {
                buf[i] = mBuffer[mHead];
                mHead = (mHead + 1) % BUFFER_SIZE;
            }
            mCount -= n;
            return n;
        }
    }

    public int available() {
        synchronized (mBuffer) {
            return mCount;
        }
    }

    public void clean() {
        synchronized (mBuffer) {
            // Resetting head and count is enough: old bytes stay in the array but are never read.
            mHead = 0;
            mCount = 0;
        }
    }

    public void disconnect() {
        // Drops every link the library holds, not only mDevice.
        BleManager.getInstance().disconnectAll();
    }

    /**
     * 断开连接并清空缓冲
     */
    public void close() {
        disconnect();
        // mDevice is forgotten, so the next connect starts a new connection even for the same
        // address.
        mDevice = null;
        mBluetoothGatt = null;
        clean();
    }
}
