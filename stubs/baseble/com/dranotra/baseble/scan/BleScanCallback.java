// Stand-in for the maker's BLE library (com.dranotra.baseble.scan.BleScanCallback): what a scan
// reports, on the main thread.
package com.dranotra.baseble.scan;

import com.dranotra.baseble.BleDevice;

public abstract class BleScanCallback {

    public abstract void onStart(boolean startScanSuccess, String info);

    public abstract void onLeScan(BleDevice device, int rssi, byte[] scanRecord);

    public abstract void onFinish();
}
