// Stand-in for the maker's BLE library (com.dranotra.baseble.gatt.callback.BleWriteCallback):
// what a write reports, on the main thread.
package com.dranotra.baseble.gatt.callback;

import com.dranotra.baseble.BleDevice;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(byte[] data, BleDevice device);

    public abstract void onFailure(int failCode, String info, BleDevice device);
}
