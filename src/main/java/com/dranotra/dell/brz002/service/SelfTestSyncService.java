/*
 * Pushes pending six-minute-walk test (6mwt) and BMI rows to the server on the IntentService
 * worker thread. All 6mwt rows are handled before any BMI row. For each type, localStatus 1 posts
 * the row's getUploadMap to monitorData/add and -1 posts a small delete map to monitorData/delete.
 * Any other status sends nothing. A successful reply calls the row's netOperation.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbBmi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

public class SelfTestSyncService extends IntentService {
    private static final String TAG = "SelfTestSyncService";

    public SelfTestSyncService() {
        super("SelfTestSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //6mwt处理
        List<BrzDb6mwt> db6mwtList = BrzDb6mwt.loadAllNeedUpload(getApplicationContext(), BrzDb6mwt.class);
        for (BrzDb6mwt db6mwt : db6mwtList) {
            // Deletion is checked first, but a row has only one status, so at most one request is
            // sent per row.
            if (db6mwt.localStatus == -1) {
                del6mwt(db6mwt);
            } else if (db6mwt.localStatus == 1) {
                add6mwt(db6mwt);
            }
        }
        //BMI处理
        List<BrzDbBmi> dbBmiList = BrzDbBmi.loadAllNeedUpload(getApplicationContext(), BrzDbBmi.class);
        for (BrzDbBmi dbBmi : dbBmiList) {
            if (dbBmi.localStatus == 1) {
                addbmi(dbBmi);
            } else if (dbBmi.localStatus == -1) {
                delBmi(dbBmi);
            }
        }
    }

    /**
     * The delete map holds only the stored updateTime, the record id as a string and the monitor
     * type.
     */
    private void delBmi(BrzDbBmi dbBmi) {
        Map<String, Object> map = new HashMap<>();
        map.put("updateTime", dbBmi.updateTime);
        map.put("dataId", String.valueOf(dbBmi.recId));
        // Both delete methods share the same endpoint. This one sends "30", while the 6mwt delete
        // sends "20".
        map.put("monitorType", "30");

        String url = SpfUser.getBaseUrl() + "monitorData/delete";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            dbBmi.netOperation(getApplicationContext());
        }
    }

    private void del6mwt(BrzDb6mwt db6mwt) {
        Map<String, Object> map = new HashMap<>();
        map.put("updateTime", db6mwt.updateTime);
        map.put("dataId", String.valueOf(db6mwt.recId));
        // This "20" is the only thing that marks the request as a 6mwt delete rather than a BMI
        // delete.
        map.put("monitorType", "20");

        String url = SpfUser.getBaseUrl() + "monitorData/delete";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            db6mwt.netOperation(getApplicationContext());
        }
    }

    private void add6mwt(BrzDb6mwt dbtest) {
        String url = SpfUser.getBaseUrl() + "monitorData/add";
        // The payload comes entirely from the row's getUploadMap, and it goes to the same add
        // endpoint that BMI uses.
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(dbtest.getUploadMap())
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            dbtest.netOperation(getApplicationContext());
        }
    }

    private void addbmi(BrzDbBmi dbBmi) {
        String url = SpfUser.getBaseUrl() + "monitorData/add";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(dbBmi.getUploadMap())
                .build().executeBaseResult();
        // If the post fails, netOperation is not called for this row.
        if (baseResult.isSuccess()) {
            dbBmi.netOperation(getApplicationContext());
        }
    }
}
