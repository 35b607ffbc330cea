// Stand-in for the maker's BLE library (com.dranotra.baseble.BleDevice): a device found by a
// scan, with its advertised name, its address and whether it is connected.
package com.dranotra.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDevice {

    public String name;
    public String address;
    public boolean connected;
    public int rssi;

    private BluetoothDevice device;

    public BleDevice(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /**
     * The system's device for this address, or null without a Bluetooth adapter.
     */
    public synchronized BluetoothDevice getDevice() {
        if (device == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                device = adapter.getRemoteDevice(address);
            }
        }
        return device;
    }
}
