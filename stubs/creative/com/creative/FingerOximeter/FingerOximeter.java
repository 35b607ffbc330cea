// Stand-in for the Creative finger oximeter SDK (com.creative.FingerOximeter.FingerOximeter).
// There is no oximeter here: the instance last started stands for the device link, and what the
// device would send (readings, wave, work status, a lost link) is what a test hands to the static
// hooks below. Each hook calls the callback at once, on the caller's thread (the SDK calls it
// from its reading thread). QueryDeviceVer answers with the version set by setDeviceVersion.
package com.creative.FingerOximeter;

import com.creative.base.BaseDate;
import com.creative.base.Ireader;
import com.creative.base.Isender;

import java.util.ArrayList;
import java.util.List;

import creative.draw.DrawThreadNW;

public class FingerOximeter {

    private static final String DEFAULT_HARDWARE_VER = "1.0";
    private static final String DEFAULT_SOFTWARE_VER = "1.0";
    private static final String DEFAULT_DEVICE_ID = "PC-60F";

    /** The started instance, which the hooks deliver to; null when none runs. */
    private static FingerOximeter sStarted;
    private static String sHardwareVer = DEFAULT_HARDWARE_VER;
    private static String sSoftwareVer = DEFAULT_SOFTWARE_VER;
    private static String sDeviceId = DEFAULT_DEVICE_ID;

    private final Ireader mReader;
    private final Isender mSender;
    private final IFingerOximeterCallBack mCallBack;

    public FingerOximeter(Ireader reader, Isender sender, IFingerOximeterCallBack callBack) {
        mReader = reader;
        mSender = sender;
        mCallBack = callBack;
    }

    /**
     * Only records this instance as the one the test hooks deliver to and never reads from
     * mReader, so nothing reaches the callback unless a test calls feed, feedWave, feedWorkStatus
     * or loseConnection, unlike the SDK, which reads the device's frames from the reader.
     */
    public void Start() {
        synchronized (FingerOximeter.class) {
            sStarted = this;
        }
    }

    /**
     * Ends the link and closes both streams.
     */
    public void Stop() {
        synchronized (FingerOximeter.class) {
            if (sStarted == this) {
                sStarted = null;
            }
        }
        mReader.close();
        mSender.close();
    }

    /**
     * Answers at once, on the caller's thread, with the values set by setDeviceVersion and sends
     * nothing through mSender, unlike the SDK, which queries the device.
     */
    public void QueryDeviceVer() {
        String hardwareVer;
        String softwareVer;
        String deviceId;
        synchronized (FingerOximeter.class) {
            hardwareVer = sHardwareVer;
            softwareVer = sSoftwareVer;
            deviceId = sDeviceId;
        }
        mCallBack.OnGetDeviceVer(hardwareVer, softwareVer, deviceId);
    }

    private static synchronized FingerOximeter started() {
        return sStarted;
    }

    // ---- test hooks: what the device sends ----

    /**
     * Test hook: a valid reading (probe on, full battery). Returns false when no instance is
     * started.
     */
    public static boolean feed(int spo2, int pr, float pi) {
        return feed(spo2, pr, pi, true, 0, 3.0f, 3);
    }

    /**
     * Test hook: a reading with every field the device reports.
     */
    public static boolean feed(int spo2, int pr, float pi, boolean status, int mode, float power, int powerLevel) {
        FingerOximeter oximeter = started();
        if (oximeter == null) {
            return false;
        }
        oximeter.mCallBack.OnGetSpO2Param(spo2, pr, pi, status, mode, power, powerLevel);
        return true;
    }

    /**
     * Test hook: wave points (flag 0). They go to the callback and to the wave view.
     */
    public static boolean feedWave(int... points) {
        FingerOximeter oximeter = started();
        if (oximeter == null) {
            return false;
        }
        List<BaseDate.Wave> waves = new ArrayList<>();
        for (int point : points) {
            waves.add(new BaseDate.Wave(point, 0));
        }
        DrawThreadNW.addWaves(waves);
        oximeter.mCallBack.OnGetSpO2Wave(waves);
        return true;
    }

    /**
     * Test hook: a PC-60F work status, given only to a callback that takes it.
     */
    public static boolean feedWorkStatus(int mode, int pointMeasureStep, int param, int pr) {
        FingerOximeter oximeter = started();
        if (oximeter == null || !(oximeter.mCallBack instanceof IPC60FCallBack)) {
            return false;
        }
        ((IPC60FCallBack) oximeter.mCallBack).onGetWorkStatus_60F(mode, pointMeasureStep, param, pr);
        return true;
    }

    /**
     * Test hook: the device drops the link.
     */
    public static boolean loseConnection() {
        FingerOximeter oximeter = started();
        if (oximeter == null) {
            return false;
        }
        oximeter.mCallBack.OnConnectLose();
        return true;
    }

    /**
     * Test hook: the versions QueryDeviceVer answers with.
     */
    public static synchronized void setDeviceVersion(String hardwareVer, String softwareVer, String deviceId) {
        sHardwareVer = hardwareVer;
        sSoftwareVer = softwareVer;
        sDeviceId = deviceId;
    }

    /**
     * Test hook: whether an instance is started.
     */
    public static boolean isRunning() {
        return started() != null;
    }

    /**
     * Test hook: back to the start state (nothing started, default versions, no wave queued).
     */
    public static void reset() {
        synchronized (FingerOximeter.class) {
            sStarted = null;
            sHardwareVer = DEFAULT_HARDWARE_VER;
            sSoftwareVer = DEFAULT_SOFTWARE_VER;
            sDeviceId = DEFAULT_DEVICE_ID;
        }
        DrawThreadNW.clearWaves();
    }
}
