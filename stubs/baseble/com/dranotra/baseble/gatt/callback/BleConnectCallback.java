// Stand-in for the maker's BLE library (com.dranotra.baseble.gatt.callback.BleConnectCallback):
// what a connection reports, on the main thread.
package com.dranotra.baseble.gatt.callback;

import android.bluetooth.BluetoothGatt;

import com.dranotra.baseble.BleDevice;

public abstract class BleConnectCallback {

    public abstract void onStart(boolean startConnectSuccess, String info, BleDevice device);

    public abstract void onConnected(BleDevice device, BluetoothGatt gatt);

    public abstract void onDisconnected(String info, int status, BleDevice device);

    public abstract void onFailure(int failCode, String info, BleDevice device);
}
