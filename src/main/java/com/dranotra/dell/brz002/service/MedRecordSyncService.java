/*
 * Syncs medication records in two directions. First, records changed on the server since the
 * stored lastSync are downloaded and applied through netOperation, and the new lastSync is saved.
 * Then LitePal is queried for the current user's rows marked 1 (add) and -1 (delete). Adds are
 * posted one at a time and block until each reply arrives. Deletes are queued asynchronously, and
 * their callbacks may run after onHandleIntent has returned.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;

public class MedRecordSyncService extends IntentService {
    public MedRecordSyncService() {
        super("MedRecordSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d(">>>", "start service medRecordSync");
        downloadMedRecord();
        // Both queries are filtered by the current local user id and are run before any upload, so
        // rows whose status changes during this pass are not picked up again.
        List<BrzDbMedRecord>dbadd = DataSupport.where("localUserId = ? and localStatus = 1", String.valueOf(BrzDbMedRecord.getLocalUserId(this))).find(BrzDbMedRecord.class);
        List<BrzDbMedRecord>dbdel = DataSupport.where("localUserId = ? and localStatus = -1", String.valueOf(BrzDbMedRecord.getLocalUserId(this))).find(BrzDbMedRecord.class);
        addMedRecord(dbadd);
        delMedRecord(dbdel);
    }

    /**
     * 下载用药记录
     */
    private void downloadMedRecord() {
        Logger.d(">>>", "start download MedRecord");
        String url = SpfUser.getBaseUrl() + "medrecord/downloadrecord";
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedRecord());
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            // Records are read from the recordList field of the response and cast without a check.
            List<BrzDbMedRecord> planList = (List<BrzDbMedRecord>) baseResult.convert("recordList", new TypeToken<List<BrzDbMedRecord>>() {
            }.getType());
            if (planList != null) {
                Logger.d(">>>", "download MedRecord success " + planList.size() + "条");
                for (BrzDbMedRecord medRecord : planList) {
                    medRecord.netOperation(getApplicationContext());
                }
                // The new lastSync is saved only after every downloaded record has been applied. A
                // failed call or a null list leaves the old value in place.
                DBUser.getInstance().getCurrentUserPref().setLastSyncMedRecord(baseResult.getLastSync());
            }
        }
    }

    /**
     * 增加用药记录
     */
    private void addMedRecord(List<BrzDbMedRecord> dbadd) {
        // A null list adds nothing. delMedRecord has no matching check.
        if (dbadd == null) {
            return;
        }
        for(BrzDbMedRecord medRecord:dbadd) {
            // Each record is passed to localOperation with 1 before its payload is built.
            medRecord.localOperation(this,1);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("updateTime", medRecord.updateTime);
            jsonObject.addProperty("createTime", medRecord.createTime);
            jsonObject.addProperty("useTime", medRecord.useTime);
            jsonObject.addProperty("useDay", medRecord.useDay);
            jsonObject.addProperty("recId", medRecord.recId);
            jsonObject.addProperty("medId", medRecord.medId);
            jsonObject.addProperty("sourceType", medRecord.sourceType);
            jsonObject.addProperty("urgentType", medRecord.urgentType);
            // useDos is always sent as an empty string, whatever the record holds.
            jsonObject.addProperty("useDos", "");
            jsonObject.addProperty("medName", medRecord.medName);
            jsonObject.addProperty("devId", medRecord.devId);
            Logger.d(">>>", "addMedRecord " + jsonObject.toString());
            String url = SpfUser.getBaseUrl() + "medrecord/addrecord";
            BaseResult baseResult = OkNet.post().url(url)
                    .upJson(jsonObject.toString())
                    .build().executeBaseResult();
            // If the post fails, netOperation is not called and the record is left as it is.
            if (baseResult.isSuccess()) {
                medRecord.netOperation(this);
            }
        }
    }

    /**
     * 删除用药记录
     */
    private void delMedRecord(List<BrzDbMedRecord> dbdel) {
        // One timestamp is taken for the whole batch, so every deletion in this pass carries the
        // same updateTime.
        String timestamp = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        for(final BrzDbMedRecord medRecord:dbdel) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", SpfUser.getInstance().getCurrUserToken());
            jsonObject.addProperty("recId", medRecord.recId);
            jsonObject.addProperty("updateTime",timestamp);
            // The record's own updateTime is set to the time that is sent, and localOperation with
            // -1 is called before the request is queued.
            medRecord.updateTime = timestamp;
            medRecord.localOperation(this, -1);
            Logger.d(">>>", "delMedRecord recId:" + medRecord.recId + ",updateTime:" + timestamp);
            String url = SpfUser.getBaseUrl() + "medrecord/delrecord";
            // enqueue returns immediately. The record is final so that the callback can reach it
            // when the reply arrives later.
            OkNet.post().url(url)
                    .upJson(jsonObject.toString())
                    .build().enqueue(new BaseResultCall() {
                @Override
                public void onComplete(BaseResult result) {
                    if (result.isSuccess()) {
                        // On success, the service's application context is passed to netOperation.
                        // A failure does nothing.
                        medRecord.netOperation(MedRecordSyncService.this.getApplicationContext());
                    }
                }
            });
        }
    }
}
