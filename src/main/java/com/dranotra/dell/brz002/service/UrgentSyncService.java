/*
 * Two-way sync of emergency medication entries, run on the IntentService worker thread.
 * onHandleIntent first downloads server changes since the stored lastSync cursor and applies each
 * one through netOperation. It then loads local records pending upload and posts adds or deletes.
 * Every request sends urgentType true, which keeps these entries apart from the common-medication
 * sync that uses the same usermed endpoints with false.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

/**
 * 急救用藥下載上傳
 */
public class UrgentSyncService extends IntentService{

    public UrgentSyncService() {
        super("UrgentSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Download runs before upload, so the pending list is read only after the downloaded rows
        // have been applied.
        downloadMedUrgent();
        uploadMedUrgent();
    }

    private void downloadMedUrgent(){
        BaseResult result = OkNet.post()
                .url(SpfUser.getBaseUrl() + "usermed/downloadusermed")
                .upJson("urgentType",true)
                .upJson("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedUrgent())
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            //保存本地 用户 dload 时间
            List<BrzDbUrgentMed> modules = (List<BrzDbUrgentMed>) result.convert("userMedList", new TypeToken<List<BrzDbUrgentMed>>(){}.getType());
            if (modules != null) {
                for (BrzDbUrgentMed med:modules) {
                    med.netOperation(getApplicationContext());
                }
                // The cursor moves only after every row is applied and takes the value the
                // response returns. A failed response or a missing list keeps the old lastSync, so
                // the next run asks again from the same point.
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedUrgent(result.getLastSync());
            }
        }
    }
    private void uploadMedUrgent(){
        List<BrzDbUrgentMed> cases = BrzDbUrgentMed.loadAllNeedUpload(getApplicationContext(), BrzDbUrgentMed.class);
        for (BrzDbUrgentMed obj : cases) {
            // Status 1 sends the full entry to be added. Status -1 sends only medId, updateTime
            // and urgentType for deletion. Other statuses are skipped.
            if (obj.localStatus == 1) {
                Map<String, Object> map = new HashMap<>();
                map.put("medId", obj.medId);
                map.put("medName", obj.medName);
                map.put("urgentType", true);
                map.put("createTime", obj.createTime);
                // updateTime is always the current time, while createTime is the value stored with
                // the record.
                map.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                addUrgentMed(map, obj);
            } else if (obj.localStatus == -1) {
                Map<String, Object> map = new HashMap<>();
                map.put("medId", obj.medId);
                map.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                map.put("urgentType", true);
                delUrgentMed(map, obj);
            }
        }
    }

    /**
     * On failure nothing is logged and netOperation is not called, so the record is left as
     * loaded.
     */
    private void addUrgentMed(Map<String,Object> map,BrzDbUrgentMed obj ){
        BaseResult result = OkNet.post()
                .url( SpfUser.getBaseUrl() + "usermed/addusermed")
                .upJson(map)
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            obj.netOperation(getApplicationContext());
        }
    }
    /**
     * Same pattern as the add call, against the delete endpoint; netOperation runs only when the
     * server reports success.
     */
    private void delUrgentMed(Map<String,Object> map,BrzDbUrgentMed obj ){
        BaseResult result = OkNet.post()
                .url( SpfUser.getBaseUrl() + "usermed/delusermed")
                .upJson(map)
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            obj.netOperation(getApplicationContext());
        }
    }
}
