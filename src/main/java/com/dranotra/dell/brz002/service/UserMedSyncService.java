/*
 * Two-way sync of common medication entries on the IntentService worker thread. It pulls server
 * changes since the stored common-medication lastSync cursor and applies each row with
 * netOperation. It then posts local pending adds and deletes. Every request carries urgentType
 * false, which separates these entries from the emergency list that shares the usermed download,
 * add and delete endpoints.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDbUserMed;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

/**
 * 常用药下载上传
 */
public class UserMedSyncService extends IntentService {
    private static final String TAG = "UserMedService";
    public UserMedSyncService() {
        super("UserMedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Downloading first means the pending-upload query below sees the rows just applied from
        // the server.
        downloadUserMed();
        uploadUserMed();
    }

    private void downloadUserMed(){
        BaseResult result = OkNet.post()
                .url(SpfUser.getBaseUrl() + "usermed/downloadusermed")
                .upJson("urgentType",false)
                .upJson("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedCommon())
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            // The userMedList field is converted into BrzDbUserMed objects. A null list leaves
            // both the local rows and the cursor unchanged.
            List<BrzDbUserMed> modules = (List<BrzDbUserMed>) result.convert("userMedList", new TypeToken<List<BrzDbUserMed>>(){}.getType());
            if (null != modules) {
                for (BrzDbUserMed med : modules) {
                    med.netOperation(getApplicationContext());
                }
                // Saved only after all rows are applied, using the lastSync the server returned.
                // The common cursor is kept apart from the emergency one, so each list resumes
                // independently.
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedCommon(result.getLastSync());
            }
        }
    }
    private void uploadUserMed(){
        List<BrzDbUserMed> cases = BrzDbUserMed.loadAllNeedUpload(getApplicationContext(), BrzDbUserMed.class);
        for (BrzDbUserMed obj : cases) {
            // Status 1 uploads name and both timestamps for adding. Status -1 sends just the id,
            // updateTime and type flag for deletion. Any other status is ignored.
            if (obj.localStatus == 1) {
                Map<String, Object> map = new HashMap<>();
                map.put("medId", obj.medId);
                map.put("medName", obj.medName);
                map.put("urgentType", false);
                map.put("createTime", obj.createTime);
                // updateTime is the upload moment; createTime keeps the stored value.
                map.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                addUserMed(map, obj);
            }else if (obj.localStatus == -1){
                Map<String, Object> map = new HashMap<>();
                map.put("medId", obj.medId);
                map.put("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                map.put("urgentType", false);
                delUserMed(map, obj);
            }
        }
    }

    /**
     * Posts the prepared map. netOperation is called only on success, and a failure is not logged.
     */
    private void  addUserMed(Map<String,Object> map,BrzDbUserMed obj ){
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
     * Posts the delete map. The record is passed to netOperation only when the server reports
     * success.
     */
    private void delUserMed(Map<String,Object> map,BrzDbUserMed obj ){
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
