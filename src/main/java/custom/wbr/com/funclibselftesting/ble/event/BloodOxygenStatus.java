/*
 * Holds a device status report (mode, point-measurement step, detail parameter, pulse rate) stored
 * as given. When built, it logs readable labels for mode and step only.
 */
package custom.wbr.com.funclibselftesting.ble.event;

import wbr.com.libbase.utils.Logger;

public class BloodOxygenStatus {

    public int mode;
    public int pointMesureStep;//如果是点测模式
    public int param;//细节参数
    public int pr;//脉率

    public BloodOxygenStatus(int mode, int pointMesureStep, int param, int pr) {
        this.mode =mode;
        this.pointMesureStep = pointMesureStep;
        this.param = param;
        this.pr = pr;
        // Any mode other than 1 or 2 is logged as the menu.
        String modeStr = "菜单";
        if (mode == 1) {
            modeStr = "点测模式";
        } else if (mode == 2) {
            modeStr = "连续模式";
        }
        String stepStr = "";
        if (pointMesureStep == 0) {
            stepStr = "空闲";
        } else if (pointMesureStep == 1) {
            stepStr = "准备";
        } else if (pointMesureStep == 2) {
            stepStr = "正在测量/剩余时间";
        } else if (pointMesureStep == 3) {
            stepStr = "播报血氧结果/显示结果";
        } else if (pointMesureStep == 4) {
            stepStr = "脉率分析结果";
        }else {
            stepStr = pointMesureStep+"";
        }
        Logger.d("logger","模式:" +modeStr+ ",状态:" + stepStr);
    }


}
