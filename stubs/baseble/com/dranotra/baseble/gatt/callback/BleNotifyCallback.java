// Stand-in for the maker's BLE library (com.dranotra.baseble.gatt.callback.BleNotifyCallback):
// what a notification subscription reports, on the main thread.
package com.dranotra.baseble.gatt.callback;

import com.dranotra.baseble.BleDevice;

public abstract class BleNotifyCallback {

    /**
     * @param notifyUuid the characteristic subscribed to
     */
    public abstract void onNotifySuccess(String notifyUuid, BleDevice device);

    public abstract void onCharacteristicChanged(byte[] data, BleDevice device);

    public abstract void onFailure(int failCode, String info, BleDevice device);
}
