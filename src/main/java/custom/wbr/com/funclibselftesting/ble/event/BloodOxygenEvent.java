/*
 * Carries one blood-oxygen reading (SpO2, pulse rate, perfusion index, status, mode, battery
 * voltage) and logs it when built. When the voltage is nonzero, the constructor replaces the
 * passed powerLevel with a level from 0 to 3 derived from that voltage.
 */
package custom.wbr.com.funclibselftesting.ble.event;

import wbr.com.libbase.utils.Logger;

public class BloodOxygenEvent {

    public int nSpO2;//血氧
    public int nPR;//心率
    public float fPI;//血流灌注指数
    /**
     * 是否脱落
     */
    public boolean nStatus;
    public int nMode;
    public float nPower;//电池电量,单位为伏特
    public int powerLevel;

    public BloodOxygenEvent(int nSp02, int nPulseRate, float fPI,boolean status, int nMode, float nPower, int powerLevel) {
        this.nSpO2 = nSp02;
        this.nPR = nPulseRate;
        this.fPI = fPI;
        this.nStatus = status;
        this.nMode = nMode;
        this.nPower = nPower;
        this.powerLevel = powerLevel;
        // A voltage of 0 keeps the caller's powerLevel; otherwise, for example, 2.9 V is below 3.0
        // but not below 2.8, giving level 2.
        if (nPower != 0) {
            if (nPower < 2.5f) {
                powerLevel = 0;
            } else if (nPower < 2.8f) {
                powerLevel = 1;
            } else if (nPower < 3.0f) {
                powerLevel = 2;
            } else {
                powerLevel = 3;
            }
            this.powerLevel = powerLevel;
        }

        Logger.d("logger","数据回调:血氧:" + nSpO2 + "%,心率:" + nPR + "次/分,血流灌注指数:" + fPI + ",模式:" + nMode + ",电量:" + powerLevel+ "是否脱落:" + !nStatus);

    }

    /**
     * True only when nMode is 0.
     */
    public boolean isPointMode() {
        return nMode == 0x00;
    }
}
