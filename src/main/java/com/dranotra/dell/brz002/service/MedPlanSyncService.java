/*
 * Syncs medicine plans in two directions. The server's changes are downloaded first, and then
 * local pending changes are uploaded. The download posts the user's stored lastSync value, applies
 * each returned plan through netOperation, and then stores the server's new lastSync. The upload
 * sends each pending plan to addplan, updateplan or delplan according to its localStatus, and a
 * successful reply calls netOperation on that plan.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

public class MedPlanSyncService extends IntentService {
    private static final String TAG = "MedPlanSyncService";

    public MedPlanSyncService() {
        super("MedPlanSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The download finishes before any upload begins, because every request blocks on this
        // worker thread.
        downloadPlan();
        uploadPlan();
    }

    /**
     * 上传用药计划
     */
    private void uploadPlan() {
        List<BrzDbMedicinePlan> dbMedicinePlanList = BrzDbMedicinePlan.loadAllNeedUpload(getApplicationContext(), BrzDbMedicinePlan.class);
        for (BrzDbMedicinePlan medicinePlan : dbMedicinePlanList) {
            // Status 1 means add, 2 means update and -1 means delete. Any other value is skipped.
            if (medicinePlan.localStatus == 1) {
                addPlan(medicinePlan);
            } else if (medicinePlan.localStatus == 2) {
                updatePlan(medicinePlan);
            } else if (medicinePlan.localStatus == -1) {
                delPlan(medicinePlan);
            }
        }
    }

    /**
     * 拉取用药计划
     */
    private void downloadPlan() {
        String url = SpfUser.getBaseUrl() + "medplan/downloadplan";
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedPlan());
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            // The planList field of the response is converted with a Gson type token. The result
            // is cast without a check.
            List<BrzDbMedicinePlan> planList = (List<BrzDbMedicinePlan>) baseResult.convert("planList", new TypeToken<List<BrzDbMedicinePlan>>() {
            }.getType());
            // lastSync is advanced only after every returned plan has been applied. When the call
            // fails or the list is null, the old value stays, so the next download asks from the
            // same point again.
            if (planList != null) {
                for (BrzDbMedicinePlan medicinePlan : planList) {
                    medicinePlan.netOperation(getApplicationContext());
                }
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(baseResult.getLastSync());
            }
        }
        // This check runs whether or not the download succeeded. When the flag is set, lastSync is
        // reset to "0" and the whole download runs again. closeFixPlanBug is called first, so the
        // repeat stops only if that call makes the flag read false.
        if (SpfUser.getInstance().getNeedFixPlanBug()) {
            DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(String.valueOf(0));
            SpfUser.getInstance().closeFixPlanBug();
            downloadPlan();
        }
    }

    /**
     * 添加用药计划
     */
    private void addPlan(BrzDbMedicinePlan medicinePlan) {
        Logger.d(TAG, "新增用药计划" + medicinePlan.toString());
        String url = SpfUser.getBaseUrl() + "medplan/addplan";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(medicinePlan.getUploadMap(getApplicationContext()))
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            medicinePlan.netOperation(getApplicationContext());
        }else {
            // On failure, only the server message is logged, and netOperation is not called for
            // the plan.
            Logger.w(TAG,"新增用药计划 fail:"+baseResult.getResultMsg());
        }
    }

    /**
     * 删除用药计划
     */
    private void delPlan(BrzDbMedicinePlan medicinePlan) {
        Logger.d(TAG, "删除用药计划" + medicinePlan.toString());
        String url = SpfUser.getBaseUrl() + "medplan/delplan";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(medicinePlan.getDelMap(getApplicationContext()))
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            medicinePlan.netOperation(getApplicationContext());
        }else {
            Logger.w(TAG,"删除用药计划 fail:"+baseResult.getResultMsg());
        }
    }

    /**
     * 更新用药计划
     */
    private void updatePlan(BrzDbMedicinePlan medicinePlan) {
        Logger.d(TAG, "更新用药计划" + medicinePlan.toString());
        String url = SpfUser.getBaseUrl() + "medplan/updateplan";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(medicinePlan.getUploadMap(getApplicationContext()))
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            medicinePlan.netOperation(getApplicationContext());
        }else {
            Logger.w(TAG,"更新用药计划 fail:"+baseResult.getResultMsg());
        }
    }
}
