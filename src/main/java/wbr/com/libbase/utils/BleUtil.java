/*
 * Reports whether the default Bluetooth adapter exists and is switched on; a device without
 * Bluetooth has no adapter and gives false.
 */
package wbr.com.libbase.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙状态
 */
public class BleUtil {

    /**
     * 设备有蓝牙且已打开
     */
    @SuppressWarnings("deprecation")
    public static boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
