// Stand-in for the Creative finger oximeter SDK (com.creative.FingerOximeter.IPC60FCallBack):
// the work status a PC-60F model reports besides the common callbacks.
package com.creative.FingerOximeter;

public interface IPC60FCallBack {

    void onGetWorkStatus_60F(int mode, int pointMeasureStep, int param, int pr);
}
