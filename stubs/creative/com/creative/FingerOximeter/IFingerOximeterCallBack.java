// Stand-in for the Creative finger oximeter SDK (com.creative.FingerOximeter.IFingerOximeterCallBack):
// what the SDK reports from the device.
package com.creative.FingerOximeter;

import com.creative.base.BaseDate;

import java.util.List;

public interface IFingerOximeterCallBack {

    void OnConnectLose();

    void OnGetDeviceVer(String hardwareVer, String softwareVer, String deviceId);

    /**
     * @param status false while the probe is off the finger
     */
    void OnGetSpO2Param(int spo2, int pr, float pi, boolean status, int mode, float power, int powerLevel);

    void OnGetSpO2Wave(List<BaseDate.Wave> waves);
}
