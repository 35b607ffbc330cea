// Stand-in for the maker's BLE library (com.dranotra.baseble.BleDeviceStore): the devices a scan
// found, one per address, in the order first found.
package com.dranotra.baseble;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleDeviceStore {

    private final Map<String, BleDevice> mDevices = new LinkedHashMap<>();

    /**
     * A device seen again replaces the earlier entry and keeps its place.
     */
    public synchronized void addDevice(BleDevice device) {
        mDevices.put(device.address, device);
    }

    public synchronized List<BleDevice> getDeviceList() {
        return new ArrayList<>(mDevices.values());
    }

    public synchronized void clear() {
        mDevices.clear();
    }
}
