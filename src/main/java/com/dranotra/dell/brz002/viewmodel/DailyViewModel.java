/*
 * Downloads a user's daily monitoring data from the server and merges it into the local database,
 * one category after another on a background disk thread. syncDaily drives the chain:
 * 6-minute-walk, blood oxygen, FEV1, medication plans and records, symptoms, temperature, then the
 * system message count. Each step sends the stored lastSync marker, applies every returned row
 * through netOperation or saveOrUpdate, and then stores the server's new marker, so later calls
 * fetch only what changed. Most steps return true when the server reports a logged-out session,
 * which ends the chain. Progress is reported through EventBus events.
 */
package com.dranotra.dell.brz002.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import bean.WarnRule;

import com.dranotra.dell.brz002.event.EventSyncDaily;
import com.dranotra.dell.brz002.event.EventSysMsgCount;
import com.dranotra.dell.brz002.event.EventWarnCountBlood;
import com.dranotra.dell.brz002.event.EventWarnCountFev1;
import com.dranotra.dell.brz002.service.SelfTestSyncService;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libdb.DBWarn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventAppSync;
import wbr.com.libbase.event.EventUserLogout;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

/**
 * Every network call in this class is blocking (executeBaseResult), so the public sync methods
 * must be called off the main thread, as syncDaily does.
 */
public class DailyViewModel extends AndroidViewModel {
    private static final String TAG = "logger.daily";
    /**
     * The application context, not an Activity, so keeping it for the ViewModel's whole lifetime
     * does not hold on to any screen; it is used for service starts, netOperation and the warning
     * store.
     */
    private final Context mContext;

    public DailyViewModel(Application application) {
        super(application);
        mContext = application.getApplicationContext();
    }


    /**
     * 同步日常监测
     */

    public void syncDaily() {
        // The steps run one after another on a single disk-IO task, so each finishes before the
        // next begins and a true return stops all later ones. download6mwt posts its own events
        // when it stops, so only the later steps post EventUserLogout here. The final event
        // carries true only when every step returned false.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            if (download6mwt()) return;
            EventBus.getDefault().post(new EventSyncDaily(false, "正在同步血氧记录"));
            if (syncBloodOxygen()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            EventBus.getDefault().post(new EventSyncDaily(false, "正在同步肺功能记录"));
            if (syncFEV1()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            EventBus.getDefault().post(new EventSyncDaily(false, "正在同步用药计划"));
            if (syncMedPlan()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            EventBus.getDefault().post(new EventSyncDaily(false, "正在同步每日症状"));
            if (syncSymptom()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            EventBus.getDefault().post(new EventSyncDaily(false, "正在同步体温记录"));
            if (syncTemperature()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            if (syncSysMsgCount()) {
                EventBus.getDefault().post(new EventUserLogout());
                return;
            }
            EventBus.getDefault().post(new EventSyncDaily(true, "日常同步完成"));
        });
    }


    /**
     * 下载6分钟步行试验数据
     */
    private boolean download6mwt() {
        Map<String, Object> params = new HashMap<>();
        params.put("monitorType", "20");
        // Incremental download: the server is sent the marker from the last successful pass.
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSync6mwt());

        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/download")
                .upJson(params).build().executeBaseResult();
        if (result.isLogout()) {
            EventBus.getDefault().post(new EventUserLogout());
            return true;
        } else if (result.isSuccess()) {
            String newLastSync = result.getLastSync();
            List<BrzDb6mwt> list = result.convert("monitorDataList", new TypeToken<List<BrzDb6mwt>>() {
            }.getType());
            if (list != null) {
                for (BrzDb6mwt item : list) {
                    item.netOperation(mContext);
                }
                // The marker advances only when a list came back, so a response without
                // monitorDataList leaves the old marker to be sent again next time.
                DBUser.getInstance().getCurrentUserPref().setLastSync6mwt(newLastSync);
            }
            //下载完成后启动自测数据同步服务
            Intent intent = new Intent(mContext, SelfTestSyncService.class);
            mContext.startService(intent);
        } else if (result.isConnectError()) {
            // The first argument true marks this progress event as finished, so listeners treat
            // the sync as ended even though it failed.
            EventBus.getDefault().post(new EventSyncDaily(true, "失败"));
            return true;
        } else {
            Logger.e(TAG, result.getResultMsg());
        }
        return false;
    }


    /**
     * 下载Fev1数据
     */
    public boolean syncFEV1() {
        if (warningSelect("肺功能")) return true;
        if (warningCount("肺功能")) return true;
        String url = SpfUser.getBaseUrl() + "fev1/downloadfev1";
        Logger.d(TAG, "---------------start  下载Fev1数据:" + url);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载FEV1数据..."));
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestFEV1());
        BaseResult result = OkNet.post().url(url).upJson(params).build().executeBaseResult();
        if (result.isLogout()) {
            return true;
        } else if (result.isSuccess()) {
            List<BrzDbFev1> fev1List = result.convert("fev1List", new TypeToken<List<BrzDbFev1>>() {
            }.getType());
            if (fev1List != null) {
                for (BrzDbFev1 fev1 : fev1List) {
                    fev1.netOperation(mContext);
                }
            }
            // Unlike the other categories, the FEV1 marker is written on every successful
            // response, even when fev1List is missing.
            DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestFEV1(result.getLastSync());
        } else {
            Logger.e(TAG, result.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载Fev1数据");
        return false;
    }

    /**
     * 同步血氧监测
     */
    public boolean syncBloodOxygen() {
        if (warningSelect("血氧")) return true;
        if (warningCount("血氧")) return true;
        String url = SpfUser.getBaseUrl() + "ox/downloadox";
        Logger.d(TAG, "---------------start  下载血氧数据:" + url);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载血氧数据..."));

        Map<String, Object> params = new HashMap<>();
        params.clear();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen());
        BaseResult result = OkNet.post().url(url).upJson(params).build().executeBaseResult();
        if (result.isLogout()) {
            return true;
        } else if (result.isSuccess()) {
            List<BrzDbBloodOxygen> bloodOxygenList = result.convert("oxList", new TypeToken<List<BrzDbBloodOxygen>>() {
            }.getType());
            if (bloodOxygenList != null) {
                for (BrzDbBloodOxygen item : bloodOxygenList) {
                    item.netOperation(mContext);
                }
                // Written only after all items are applied and only when oxList was present.
                DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestOxygen(result.getLastSync());
            }
        } else {
            Logger.e(TAG, result.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载血氧数据");
        return false;
    }


    /**
     * 下载用药计划 和用药记录
     */
    public boolean syncMedPlan() {
        Map<String, Object> params = new HashMap<>();
        String url = SpfUser.getBaseUrl() + "medplan/downloadplan";
        Logger.d(TAG, "---------------start  下载用药计划:" + url);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载用药计划..."));
        params.clear();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedPlan());
        BaseResult result = OkNet.post().url(url).upJson(params).build().executeBaseResult();
        if (result.isLogout()) {
            return true;
        } else if (result.isSuccess()) {
            List<BrzDbMedicinePlan> bloodOxygenList = result.convert("planList", new TypeToken<List<BrzDbMedicinePlan>>() {
            }.getType());
            if (bloodOxygenList != null) {
                for (BrzDbMedicinePlan item : bloodOxygenList) {
                    item.netOperation(mContext);
                }
                // Each of the two downloads has its own marker, so plans and records advance
                // independently.
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(result.getLastSync());
            }
        } else {
            Logger.e(TAG, result.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载用药计划");

        String urlRecord = SpfUser.getBaseUrl() + "medrecord/downloadrecord";
        Logger.d(TAG, "---------------start  下载用药记录：" + urlRecord);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载用药记录..."));
        params.clear();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedRecord());
        BaseResult result2 = OkNet.post().url(urlRecord).upJson(params).build().executeBaseResult();
        if (result2.isLogout()) {
            return true;
        } else if (result2.isSuccess()) {
            List<BrzDbMedRecord> recordList = result2.convert("recordList", new TypeToken<List<BrzDbMedRecord>>() {
            }.getType());
            if (recordList != null) {
                for (BrzDbMedRecord item : recordList) {
                    item.netOperation(mContext);
                }
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedRecord(result2.getLastSync());
            }
        } else {
            Logger.e(TAG, result2.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载用药记录");
        return false;
    }


    /**
     * 症状下载 每日症状
     */
    public boolean syncSymptom() {
        Map<String, Object> params = new HashMap<>();
        String urlSymptom = SpfUser.getBaseUrl() + "base/list";
        Logger.d(TAG, "---------------start  下载症状：" + urlSymptom);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载症状..."));
        params.clear();
        // The catalogue request always sends lastSync "0", so the full list comes back on each
        // pass rather than a delta.
        params.put("lastSync", "0");
        params.put("valueType", "String");
        params.put("setType", "4001");
        BaseResult resultSymptom = OkNet.post().url(urlSymptom).upJson(params).build().executeBaseResult();
        if (resultSymptom.isLogout()) {
            return true;
        } else if (resultSymptom.isSuccess()) {
            // The catalogue is converted from the whole data payload, not from a named key as in
            // the other downloads.
            List<DBSymptom> symptoms = resultSymptom.convert(new TypeToken<List<DBSymptom>>() {
            }.getType());
            if (symptoms != null) {
                for (DBSymptom item : symptoms) {
                    // Upsert keyed on symptomId: a repeated id updates the existing row instead of
                    // adding a duplicate, which keeps the full re-download from growing the table.
                    item.saveOrUpdate("symptomId = ?", item.symptomId);
                }
            }
        } else {
            Logger.e(TAG, resultSymptom.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载症状");

        String urlSymptomDaily = SpfUser.getBaseUrl() + "symp/downloadsymp";
        Logger.d(TAG, "---------------start  下载每日症状数据：" + urlSymptomDaily);
        EventBus.getDefault().post(new EventAppSync(false, "正在下载每日症状..."));
        params.clear();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncDailySymptom());
        BaseResult resultSymptomDaily = OkNet.post().url(urlSymptomDaily).upJson(params).build().executeBaseResult();
        if (resultSymptomDaily.isLogout()) {
            return true;
        } else if (resultSymptomDaily.isSuccess()) {
            List<BrzDbSymptom> symptomDailyList = resultSymptomDaily.convert("sympList", new TypeToken<List<BrzDbSymptom>>() {
            }.getType());
            if (symptomDailyList != null) {
                for (BrzDbSymptom item : symptomDailyList) {
                    item.netOperation(mContext);
                }
                DBUser.getInstance().getCurrentUserPref().setLastSyncDailySymptom(resultSymptomDaily.getLastSync());
            }
        } else {
            Logger.e(TAG, resultSymptomDaily.getResultMsg());
        }
        Logger.d(TAG, "---------------end    下载每日症状");
        return false;
    }


    /**
     * Refreshes the warning rules, then downloads temperature data incrementally. There is no
     * warning-count call for this group. A logout from the rules request, or a failed download
     * whose result is a logout, returns true; every other outcome returns false.
     */
    public boolean syncTemperature() {
        if (warningSelect("体温")) return true;
        Map<String, Object> params = new HashMap<>();
        params.put("monitorType", 10);
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncTemperature());
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/download")
                .upJson(params).build().executeBaseResult();
        if (result.isSuccess()) {
            List<BrzDbTemp> list = result.convert("monitorDataList", new TypeToken<List<BrzDbTemp>>() {
            }.getType());
            // A success without monitorDataList returns at once and leaves the stored marker
            // unchanged.
            if (list == null) return false;
            for (BrzDbTemp item : list) {
                item.netOperation(mContext);
            }
            // The marker is stored only after every item is applied, so a failed pass asks again.
            DBUser.getInstance().getCurrentUserPref().setLastSyncTemperature(result.getLastSync());
        } else {
            return result.isLogout();
        }
        return false;
    }

    /**
     * 系统消息数量
     */
    public boolean syncSysMsgCount() {
        String url = SpfUser.getBaseUrl() + "sysmsg/count";
        BaseResult result = OkNet.post().url(url)
                .upJson("currentTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
                .build().executeBaseResult();
        if (result.isSuccess()) {
            int count = result.getValueFromData("sysMsgCount", 0);
            EventBus.getDefault().post(new EventSysMsgCount(count));
        }
        return result.isLogout();
    }


    /**
     * 更新预警项目的数量
     */
    public boolean warningCount(String warning) {

        JsonObject json = new JsonObject();
        JsonObject itemJson = new JsonObject();
        itemJson.addProperty("itemGroup", warning);
        json.add("userWarningRule", itemJson);
        String url = SpfUser.getBaseUrl() + "warningrule/count";
        BaseResult result = OkNet.post().url(url).upJson(json.toString()).build().executeBaseResult();
        // Read before any success check, so a failed request yields the default 0.
        int count = result.getValueFromData("count", 0);
        // Only two groups produce an event. Any other group name (the temperature group, for
        // example) still makes the request but posts nothing.
        if (TextUtils.equals("血氧", warning)) {
            EventBus.getDefault().post(new EventWarnCountBlood(count));
        } else if (TextUtils.equals("肺功能", warning)) {
            EventBus.getDefault().post(new EventWarnCountFev1(count));
        }
        return result.isLogout();
    }

    /**
     * 请求预警规则
     */
    public boolean warningSelect(String warning) {
        JsonObject json = new JsonObject();
        JsonObject itemJson = new JsonObject();
        itemJson.addProperty("itemGroup", warning);
        json.add("userWarningRule", itemJson);
        // The request body has the shape {"userWarningRule":{"itemGroup":<group>},"type":10}.
        json.addProperty("type", 10);
        String url = SpfUser.getBaseUrl() + "warningrule/select";
        BaseResult result = OkNet.post().url(url).upJson(json.toString()).build().executeBaseResult();
        // The existing local record is loaded first, so a field with no matching rule in this
        // response keeps its earlier value.
        DBWarn dbWarn = DBWarn.getDbWarn(mContext);
        List<WarnRule> warnRules = result.convert("warningRules", new TypeToken<List<WarnRule>>() {
        }.getType());
        // Rules are matched by their item name. For most items the warning level picks the field:
        // level 10 fills the ...Level10 field, level 20 fills the ...Level20 field, and any other
        // level is ignored. When several rules map to one field, the last one in the list wins.
        if (warnRules != null) {
            for (WarnRule rule : warnRules) {
                if (TextUtils.equals("fev1%", rule.getItemName())) {
                    Logger.d(TAG, "fev1 % warningLevel " + rule.getWarningLevel() + ",value " + rule.getValueNum());
                    if (rule.getWarningLevel() == 10) {
                        // The int cast drops any fraction: a rule with value 85.6 is stored as 85.
                        dbWarn.fev1WarningLevel10 = (int) rule.getValueNum();
                    } else if (rule.getWarningLevel() == 20) {
                        dbWarn.fev1WarningLevel20 = (int) rule.getValueNum();
                    }
                } else if (TextUtils.equals("血氧饱和度", rule.getItemName())) {
                    Logger.d(TAG, "血氧饱和度 warningLevel " + rule.getWarningLevel() + ",value " + rule.getValueNum());
                    if (rule.getWarningLevel() == 10) {
                        dbWarn.bloodWarningLevel10 = (int) rule.getValueNum();
                    } else if (rule.getWarningLevel() == 20) {
                        dbWarn.bloodWarningLevel20 = (int) rule.getValueNum();
                    }
                } else if (TextUtils.equals("腋下体温", rule.getItemName())) {
                    Logger.d(TAG, "腋下体温 warningLevel " + rule.getWarningLevel() + ",value " + rule.getValueNum());
                    if (rule.getWarningLevel() == 10) {
                        // Temperature thresholds are assigned without the int cast, unlike the
                        // other items.
                        dbWarn.tempWarningLevel10 = rule.getValueNum();
                    } else if (rule.getWarningLevel() == 20) {
                        dbWarn.tempWarningLevel20 = rule.getValueNum();
                    }
                } else if (TextUtils.equals("心率", rule.getItemName())) {
                    Logger.d(TAG, "心率 operator " + rule.getWarningLevel() + ",value " + rule.getValueNum());
                    // Heart-rate rules are chosen by operator, not by level: ">" sets the upper
                    // bound and "<" sets the lower bound. For example, a rule {operator ">", value
                    // 120} sets heartUp to 120.
                    if (rule.getOperator().equals(">")) {
                        dbWarn.heartUp = (int) rule.getValueNum();
                    }
                    if (rule.getOperator().equals("<")) {
                        dbWarn.heartLow = (int) rule.getValueNum();
                    }
                } else {
                    Logger.d(TAG, rule.getItemName());
                }
            }
        }
        // Saved even when no rules came back, which writes the record in its current, unchanged
        // state.
        dbWarn.saveOrUpdate();
        return result.isLogout();
    }
}
