/*
 * Pushes pending device bindings to the server on the IntentService worker thread. Each device
 * loaded as needing upload gets one JSON map, which is posted to adduserdev when localStatus is 1
 * or to deluserdev when it is -1. Any other status sends nothing. A successful reply calls the
 * device's netOperation.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import custom.wbr.com.libdb.BrzDbDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

public class DeviceSyncService extends IntentService {
    public DeviceSyncService() {
        super("DeviceSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<BrzDbDevice> dbDeviceList = BrzDbDevice.loadAllNeedUpload(getApplicationContext(), BrzDbDevice.class);
        for (BrzDbDevice device : dbDeviceList) {
            // The same map is built for adds and deletes, so both endpoints receive the full
            // device record.
            Map<String, Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("devId", device.devId);
            map.put("createTime", device.createTime);
            map.put("updateTime", device.updateTime);
            map.put("medId", device.medId);
            map.put("devType", device.devType);
            map.put("devName", device.devName);
            map.put("devOther", device.devOther);

            // Colons are removed from the MAC address before sending, so "AA:BB:CC" becomes
            // "AABBCC".
            map.put("macAddress", device.getAndroidMacAddress().replace(":", ""));

            if (device.localStatus == 1) {
                addUserDev(map, device);
            } else if (device.localStatus == -1) {
                delUserDev(map, device);
            }
        }
    }

    private void addUserDev(Map<String, Object> map, BrzDbDevice device) {
        String url = SpfUser.getBaseUrl() + "userdev/adduserdev";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        // If the call fails, netOperation is not called for this device.
        if (baseResult.isSuccess()) {
            device.netOperation(getApplicationContext());
        }
    }

    private void delUserDev(Map<String, Object> map, BrzDbDevice device) {
        String url = SpfUser.getBaseUrl() + "userdev/deluserdev";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            device.netOperation(getApplicationContext());
        }
    }
}
