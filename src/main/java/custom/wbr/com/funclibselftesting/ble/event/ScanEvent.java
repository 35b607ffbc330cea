/*
 * Scan-progress message carrying a device store plus finished and timed-out flags. Each setter
 * returns this for chaining, and fields never set stay null or false.
 */
package custom.wbr.com.funclibselftesting.ble.event;

import com.dranotra.baseble.BleDeviceStore;

public class ScanEvent {
    private BleDeviceStore bluetoothLeDeviceStore;
    public BleDeviceStore getBluetoothLeDeviceStore() {
        return bluetoothLeDeviceStore;
    }
    public boolean isScanFinish() {
        return isScanFinish;
    }

    private boolean isScanFinish;

    public boolean isScanTimeout() {
        return isScanTimeout;
    }

    private boolean isScanTimeout;

    /**
     * Keeps the passed reference itself, so later changes to that store show through this event.
     */
    public ScanEvent setBluetoothLeDeviceStore(BleDeviceStore bluetoothLeDeviceStore) {
        this.bluetoothLeDeviceStore = bluetoothLeDeviceStore;
        return this;
    }

    public ScanEvent setScanFinish(boolean scanFinish) {
        isScanFinish = scanFinish;
        return this;
    }

    public ScanEvent setScanTimeout(boolean scanTimeout) {
        isScanTimeout = scanTimeout;
        return this;
    }
}
