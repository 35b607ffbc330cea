/*
 * Keeps one LitePal row per user with a last-sync marker for each kind of synced data, plus
 * time_use_med, a notification switch and a skip flag. getUserPref loads the row for a userId, and
 * creates and saves one when none exists. Every setter writes straight to the database through
 * localSave, so no separate save call is needed. Most getters return forceRefreshTimestamp when
 * their field is null or empty, but getLastSyncBmi, getLastSync6mwt and getLastSyncTemperature
 * return the raw field, which can be null.
 */
package custom.wbr.com.libdb;

import android.text.TextUtils;

import org.litepal.crud.DataSupport;

public class BrzUserPref extends DataSupport {

    /**
     * Fallback marker that the getters return when a field is empty. It is public, so callers can
     * compare a returned marker with it to detect the never-synced case.
     */
    public static final String forceRefreshTimestamp = "1514736000000";

    public BrzUserPref(String userId) {
        this.userId = userId;
    }

    /**
     * Row key that both getUserPref and localSave match on. The only constructor sets it, so it is
     * in place before any setter can run.
     */
    private final String userId;
    private String time_use_med;
    private String lastSync_med_outline;
    private String lastSync_device;
    private String lastSync_med_record;
    private String lastSync_med_plan;
    private String lastSync_med_base;
    private String lastSync_med_common;
    private String lastSync_med_urgent;
    private String lastSync_temperature;
    private String lastSync_self_test_fev1;
    private String lastSync_self_test_oxygen;

    private String lastSync_self_test_copd;
    private String lastSync_self_test_mMRC;
    private String lastSync_self_test_cat;
    private String lastSync_checklist_img;
    private String lastSync_daily_symptom;
    private String lastSync_bmi;
    private String lastSync_6mwt;


    public boolean isNotifyOpen() {
        return notify_open;
    }

    public void setNotifyOpen(boolean notify_open) {
        this.notify_open = notify_open;
        localSave();
    }

    /**
     * Starts true for a new row, so notifications stay on until setNotifyOpen(false) is called.
     */
    private boolean notify_open = true;//是否通知提醒

    public static BrzUserPref getUserPref(String userId) {
        // findLast returns the last matching row if the same userId was stored more than once.
        BrzUserPref userPref = DataSupport.where("userId = ?", userId).findLast(BrzUserPref.class);
        if (userPref == null) {
            userPref = new BrzUserPref(userId);
            // Saved at once so that later localSave calls update this row instead of inserting
            // another.
            userPref.save();
        }
        return userPref;
    }

    private void localSave() {
        // Updates the rows whose userId matches, or inserts this object when none match. Each
        // setter calls it right after changing its field.
        saveOrUpdate("userId = ?", userId);
    }

    public String getTimeUseMed() {
        // The fallback is written into the field but not saved, so the database keeps the empty
        // value until setTimeUseMed runs.
        if (TextUtils.isEmpty(time_use_med)) {
            time_use_med = forceRefreshTimestamp;
        }
        return time_use_med;
    }

    public void setTimeUseMed(String time_use_med) {
        this.time_use_med = time_use_med;
        localSave();
    }

    public String getLastSyncBmi() {
        // Returned as stored, so this is null for a row that never had it set; callers must handle
        // null here rather than expect forceRefreshTimestamp.
        return lastSync_bmi;
    }

    public void setLastSyncBmi(String lastSyncTemperature) {
        this.lastSync_bmi = lastSyncTemperature;
        localSave();
    }

    public String getLastSync6mwt() {
        return lastSync_6mwt;
    }

    public void setLastSync6mwt(String last) {
        this.lastSync_6mwt = last;
        localSave();
    }

    public String getLastSyncSelfTestOxygen() {
        if (TextUtils.isEmpty(lastSync_self_test_oxygen)) {
            return forceRefreshTimestamp;
        }
        return lastSync_self_test_oxygen;
    }

    public void setLastSyncSelfTestOxygen(String lastSyncSelfTestOxygen) {
        this.lastSync_self_test_oxygen = lastSyncSelfTestOxygen;
        localSave();
    }

    public String getLastSyncMedPlan() {
        if (TextUtils.isEmpty(lastSync_med_plan)) {
            return forceRefreshTimestamp;
        }
        // String.valueOf on a non-empty String returns the same text, so this behaves like the
        // other getters.
        return String.valueOf(lastSync_med_plan);
    }

    public void setLastSyncMedPlan(String lastSyncMedPlan) {
        this.lastSync_med_plan = lastSyncMedPlan;
        localSave();
    }

    public String getLastSyncMedRecord() {
        if (TextUtils.isEmpty(lastSync_med_record)) {
            return forceRefreshTimestamp;
        }
        return lastSync_med_record;
    }

    public void setLastSyncMedRecord(String lastSyncMedRecord) {
        this.lastSync_med_record = lastSyncMedRecord;
        localSave();
    }

    public String getLastSyncMedBase() {
        if (TextUtils.isEmpty(lastSync_med_base)) {
            return forceRefreshTimestamp;
        }
        return lastSync_med_base;
    }

    public void setLastSyncMedBase(String lastSync_med_base) {
        this.lastSync_med_base = lastSync_med_base;
        localSave();
    }

    public String getLastSyncMedCommon() {
        if (TextUtils.isEmpty(lastSync_med_common)) {
            return forceRefreshTimestamp;
        }
        return lastSync_med_common;
    }

    public void setLastSyncMedCommon(String lastSync_med_common) {
        this.lastSync_med_common = lastSync_med_common;
        localSave();
    }

    public String getLastSyncDevice() {
        if (TextUtils.isEmpty(lastSync_device)) {
            return forceRefreshTimestamp;
        }
        return lastSync_device;
    }

    public void setLastSyncDevice(String lastSync_device) {
        this.lastSync_device = lastSync_device;
        localSave();
    }

    public String getLastSyncMedUrgent() {
        if (TextUtils.isEmpty(lastSync_med_urgent)) {
            return forceRefreshTimestamp;
        }
        return lastSync_med_urgent;
    }

    public void setLastSyncMedUrgent(String lastSync_med_urgent) {
        this.lastSync_med_urgent = lastSync_med_urgent;
        localSave();
    }

    public String getLastSyncTemperature() {
        return lastSync_temperature;
    }

    public void setLastSyncTemperature(String lastSyncTemperature) {
        this.lastSync_temperature = lastSyncTemperature;
        localSave();
    }

    public String getLastSyncMedOutline() {
        if (TextUtils.isEmpty(lastSync_med_outline)) {
            return forceRefreshTimestamp;
        }
        return lastSync_med_outline;
    }

    /**
     * Pairs with getLastSyncMedOutline despite the different spelling of the method name.
     */
    public void setLastSynMedOutline(String lastSyncMedOutLine) {
        this.lastSync_med_outline = lastSyncMedOutLine;
        localSave();
    }

    /**
     * 同步CAT数据
     */
    public String getLastSyncSelfTestCAT() {
        if (TextUtils.isEmpty(lastSync_self_test_cat)) {
            return forceRefreshTimestamp;
        }
        return lastSync_self_test_cat;
    }

    public void setLastSyncSelfTestCAT(String lastSyncSelfTestCat) {
        this.lastSync_self_test_cat = lastSyncSelfTestCat;
        localSave();
    }

    public String getLastSyncDailySymptom() {
        if (TextUtils.isEmpty(lastSync_daily_symptom)) {
            return forceRefreshTimestamp;
        }
        return lastSync_daily_symptom;
    }

    public void setLastSyncDailySymptom(String lastSyncDailySymptom) {
        this.lastSync_daily_symptom = lastSyncDailySymptom;
        localSave();
    }

    public String getLastSyncChecklistImg() {
        if (TextUtils.isEmpty(lastSync_checklist_img)) {
            return forceRefreshTimestamp;
        }
        return lastSync_checklist_img;
    }

    public void setLastSyncChecklistImg(String lastSyncChecklistImg) {
        this.lastSync_checklist_img = lastSyncChecklistImg;
        localSave();
    }

    /**
     * 同步fev1数据
     */
    public String getLastSyncSelfTestFEV1() {
        if (TextUtils.isEmpty(lastSync_self_test_fev1)) {
            return forceRefreshTimestamp;
        }
        return lastSync_self_test_fev1;
    }

    public void setLastSyncSelfTestFEV1(String lastSyncSelfTestFEV1) {
        this.lastSync_self_test_fev1 = lastSyncSelfTestFEV1;
        localSave();
    }

    public String getLastSyncSelfTestCOPD() {
        if (TextUtils.isEmpty(lastSync_self_test_copd)) {
            return forceRefreshTimestamp;
        }
        return lastSync_self_test_copd;
    }

    public void setLastSyncSelfTestCOPD(String testCOPD) {
        this.lastSync_self_test_copd = testCOPD;
        localSave();
    }

    public String getLastSyncSelfTestMMRC() {
        if (TextUtils.isEmpty(lastSync_self_test_mMRC)) {
            return forceRefreshTimestamp;
        }
        return lastSync_self_test_mMRC;
    }

    public void setLastSyncSelfTestMMRC(String testMRC) {
        this.lastSync_self_test_mMRC = testMRC;
        localSave();
    }

    public boolean getSkipSelfTest6mwt() {
        return skip_self_test_6mwt;
    }

    public void setSkipSelfTest6mwt(boolean skip) {
        this.skip_self_test_6mwt = skip;
        localSave();
    }

    /**
     * Defaults to false in a new row until setSkipSelfTest6mwt changes it.
     */
    private boolean skip_self_test_6mwt;
}
