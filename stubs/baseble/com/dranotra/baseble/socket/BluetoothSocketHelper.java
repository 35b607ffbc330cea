// Stand-in for the maker's BLE library (com.dranotra.baseble.socket.BluetoothSocketHelper): a
// classic Bluetooth socket link. There is no radio: a link to a device registered with
// BleManager.addFakeDevice opens, any other fails; written data are recorded by BleManager and
// what a test pushes with BleManager.pushData arrives as messages. Status changes and messages
// arrive on the main thread (posted).
package com.dranotra.baseble.socket;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dranotra.baseble.BleManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSocketHelper {

    /** Links open now. */
    private static final List<BluetoothSocketHelper> sOpen = new ArrayList<>();

    private BlueSocketListener mListener;
    private BluetoothDevice mDevice;

    public interface BlueSocketListener {
        void onBlueSocketStatusChange(BlueSocketBaseThread.BlueSocketStatus status, BluetoothDevice device);

        void onBlueSocketMessageReceiver(BlueMessage message);
    }

    public void setBlueSocketListener(BlueSocketListener listener) {
        mListener = listener;
    }

    /**
     * A link still open is closed first.
     */
    public void connect(BluetoothDevice device) {
        stop();
        tell(BlueSocketBaseThread.BlueSocketStatus.CONNECTIONING, device);
        if (BleManager.getInstance().isFakeDevice(device.getAddress())) {
            synchronized (sOpen) {
                mDevice = device;
                sOpen.add(this);
            }
            tell(BlueSocketBaseThread.BlueSocketStatus.CONNEDTIONED, device);
        } else {
            tell(BlueSocketBaseThread.BlueSocketStatus.DISCONNECTION, device);
        }
    }

    /**
     * Dropped when no link is open.
     */
    public void write(byte[] data) {
        BluetoothDevice device;
        synchronized (sOpen) {
            device = sOpen.contains(this) ? mDevice : null;
        }
        if (device != null) {
            BleManager.getInstance().recordWrite(device.getAddress(), data);
        }
    }

    public void stop() {
        BluetoothDevice device;
        synchronized (sOpen) {
            device = sOpen.remove(this) ? mDevice : null;
            mDevice = null;
        }
        if (device != null) {
            tell(BlueSocketBaseThread.BlueSocketStatus.DISCONNECTION, device);
        }
    }

    private void tell(final BlueSocketBaseThread.BlueSocketStatus status, final BluetoothDevice device) {
        final BlueSocketListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBlueSocketStatusChange(status, device));
        }
    }

    /**
     * Stand-in internal: data the device sends, given to every link open to it.
     */
    public static void deliverFromDevice(String address, byte[] data) {
        List<BluetoothSocketHelper> targets = new ArrayList<>();
        synchronized (sOpen) {
            for (BluetoothSocketHelper helper : sOpen) {
                if (helper.mDevice.getAddress().equalsIgnoreCase(address)) {
                    targets.add(helper);
                }
            }
        }
        for (BluetoothSocketHelper helper : targets) {
            final BlueSocketListener listener = helper.mListener;
            if (listener != null) {
                final BlueMessage message = new BlueMessage(data.clone());
                new Handler(Looper.getMainLooper()).post(() -> listener.onBlueSocketMessageReceiver(message));
            }
        }
    }

    /**
     * Stand-in internal: drops every open link without telling (test reset).
     */
    public static void closeAll() {
        synchronized (sOpen) {
            for (BluetoothSocketHelper helper : sOpen) {
                helper.mDevice = null;
            }
            sOpen.clear();
        }
    }
}
