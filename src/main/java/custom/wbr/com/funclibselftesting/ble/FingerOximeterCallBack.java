package custom.wbr.com.funclibselftesting.ble;

import com.creative.FingerOximeter.IFingerOximeterCallBack;
import com.creative.FingerOximeter.IPC60FCallBack;
import com.creative.base.BaseDate;

import custom.wbr.com.funclibselftesting.ble.event.BloodOxygenEvent;
import custom.wbr.com.funclibselftesting.ble.event.BloodOxygenStatus;
import custom.wbr.com.funclibselftesting.ble.event.EventOxygenFail;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.utils.Logger;

/**
 * Receives decoded results from the oximeter SDK and republishes them on the default EventBus.
 * Screens therefore subscribe to BloodOxygenEvent, BloodOxygenStatus and EventOxygenFail instead
 * of holding this callback. Version info is only logged, and waveform data is dropped.
 */
public class FingerOximeterCallBack implements IFingerOximeterCallBack, IPC60FCallBack {

    @Override
    public void OnConnectLose() {
        Logger.e("logger", "连接丢失");
        // A lost link is reported with the same event used for a failed measurement.
        EventBus.getDefault().post(new EventOxygenFail());
    }

    @Override
    public void OnGetDeviceVer(String hardwareVer, String softwareVer, String deviceID) {
        Logger.e("logger", "硬件版本:" + hardwareVer + ",软件版本:" + softwareVer + ",设备名:" + deviceID);
    }

    @Override
    public void OnGetSpO2Wave(List<BaseDate.Wave> waveList) {
    }

    @Override
    public void OnGetSpO2Param(int SpO2, int HR, float PI, boolean valid, int retry, float PVI, int SignalIntensity) {
        // Every reading field, including the valid flag and the retry count, is passed through
        // unchanged, so subscribers decide what to do with invalid readings.
        EventBus.getDefault().post(new BloodOxygenEvent(SpO2, HR, PI, valid, retry, PVI, SignalIntensity));
    }

    @Override
    public void onGetWorkStatus_60F(int workMode, int workStatus, int workErrorCode, int version) {
        EventBus.getDefault().post(new BloodOxygenStatus(workMode, workStatus, workErrorCode, version));
    }
}
