/*
 * LitePal entity holding one user's warning thresholds for blood oxygen, fev1, heart rate and
 * temperature, and mapping a measured value to a display color. getDbWarn fetches the row for the
 * current user from SpfUser, or creates and saves an all-zero row if none exists. The blood and
 * fev1 checks have two warning levels, the heart check has one, and the temperature check uses its
 * own color below its range instead of normalColor. Changed thresholds are stored with
 * saveOrUpdate, which matches on userId.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.graphics.Color;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.Logger;

/**
 * 血氧、呼吸、体温等等预警值
 */
public class DBWarn extends DataSupport {

    public int heartUp;//心率最大值
    public int heartLow; //心率最小值
    public int bloodWarningLevel10;//血氧预警值
    public int bloodWarningLevel20;//血氧最小值
    public int fev1WarningLevel10;//呼吸预警值
    public int fev1WarningLevel20;//呼吸最小值
    public double tempWarningLevel10;//体温预警值
    public double tempWarningLevel20;//体温高温预警值

    /**
     * Unique, so there is at most one row per user; getDbWarn and saveOrUpdate both match on it.
     */
    @Column(unique = true, defaultValue = "0")
    private long userId;

    public static DBWarn getDbWarn(Context context) {
        // The user comes from SpfUser, not from the context parameter.
        long localUserId = SpfUser.getInstance().getCurrUserId();
        DBWarn warn = DataSupport.where("userId = ?", localUserId + "").findLast(DBWarn.class);
        if (warn != null) {
            return warn;
        } else {
            warn = new DBWarn();
            warn.userId = localUserId;
            warn.save();
            return warn;
        }
    }

    public static int normalColor() {
        return Color.parseColor("#5b8cff");
    }

    public static int warnColorLevel10() {
        return Color.parseColor("#ffa763");
    }

    public static int warnColorLevel20() {
        return Color.parseColor("#ff1a00");
    }

    public int getBloodColor(int value) {
        // With bloodWarningLevel10 = 93 and bloodWarningLevel20 = 90, a value of 91 gets level10,
        // 89 gets level20, and 93 or above gets normal. These bands assume level10 is above
        // level20.
        if (value < bloodWarningLevel10 && value >= bloodWarningLevel20) {
            return warnColorLevel10();
        } else if (value < bloodWarningLevel20) {
            return warnColorLevel20();
        } else {
            return normalColor();
        }
    }

    public int getFev1Color(int value) {
        // Same bands as the blood check, using the fev1 thresholds.
        if (value < fev1WarningLevel10 && value >= fev1WarningLevel20) {
            return warnColorLevel10();
        } else if (value < fev1WarningLevel20) {
            return warnColorLevel20();
        } else {
            return normalColor();
        }
    }

    public int getHeartColor(int value) {
        // Both bounds are in the normal range: with heartLow 60 and heartUp 100, the values 60 and
        // 100 are normal, while 59 and 101 get level20.
        if (value < heartLow || value > heartUp) {
            return warnColorLevel20();
        } else {
            return normalColor();
        }
    }

    private DBWarn() {
    }

    public double getTempNormal() {
        // A stored 0, as in a new row, falls back to 37.3; getTempWarn falls back to 38.5 the same
        // way.
        return tempWarningLevel10 == 0 ? 37.3 : tempWarningLevel10;
    }

    public double getTempWarn() {
        return tempWarningLevel20 == 0 ? 38.5 : tempWarningLevel20;
    }


    public int getTemperatureColor(double value) {
        int temperatureColor;
        // With the defaults, 37.0 gets the fixed #333333 color, 37.3 up to just below 38.5 gets
        // level10, and 38.5 or more gets level20.
        if (value >= getTempNormal() && value < getTempWarn()) {
            temperatureColor = warnColorLevel10();
            Logger.d("logger.temp", "橙色" + getTempNormal() + "<=" + value + "<" + getTempWarn());
        } else if (value >= getTempWarn()) {
            temperatureColor = warnColorLevel20();
            Logger.d("logger.temp", value + ",红色>=" + getTempWarn());
        } else {
            temperatureColor = Color.parseColor("#333333");
            Logger.d("logger.temp", "temp:" + value);
        }

        return temperatureColor;
    }

    public void saveOrUpdate() {
        // Updates this user's row, or inserts one if it is missing.
        saveOrUpdate("userId = ?", userId + "");
    }


}
