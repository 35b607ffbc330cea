/*
 * Pushes pending FEV1 test rows to the server on the IntentService worker thread. Rows with
 * localStatus -1 are sent to delfev1, rows with 1 to addfev1, and rows with any other status are
 * skipped. Each post blocks until the reply arrives, and a successful reply calls the row's
 * netOperation.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import custom.wbr.com.libdb.BrzDbFev1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

public class Fev1SyncService extends IntentService {
    private static final String TAG = "Fev1SyncService";

    public Fev1SyncService() {
        super("Fev1SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<BrzDbFev1> fev1List = BrzDbFev1.loadAllNeedUpload(getApplicationContext(), BrzDbFev1.class);
        for (BrzDbFev1 fev1 : fev1List) {
            if (fev1.localStatus == -1) {
                delFev1(fev1);
            } else if (fev1.localStatus == 1) {
                addFev1(fev1);
            }
        }
    }

    private void addFev1(BrzDbFev1 fev1) {
        Logger.d(TAG, "添加FEV1:" + fev1.toString());
        // The add request carries the full record, built fresh for each row.
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        map.put("createTime", fev1.createTime);
        map.put("updateTime", fev1.updateTime);
        map.put("fev1Id", fev1.fev1Id);
        // The keys fev1, pef and fvc take the *Test fields, while f004, f005 and f006 take the
        // fvc, fev1 and pef fields, in that order.
        map.put("fev1", fev1.fev1Test);
        map.put("pef", fev1.pefTest);
        map.put("fvc", fev1.fvcTest);
        map.put("f004", fev1.fvc);
        map.put("f005", fev1.fev1);
        map.put("f006", fev1.pef);
        // testType is always the string "3", whatever the row holds.
        map.put("testType", "3");
        map.put("remark", fev1.remark);
        map.put("status", fev1.status);
        map.put("testDay", fev1.testDayStamp);
        String url = SpfUser.getBaseUrl() + "fev1/addfev1";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            fev1.netOperation(getApplicationContext());
        }
    }

    private void delFev1(BrzDbFev1 fev1) {
        Logger.d(TAG, "删除FEV1:" + fev1.toString());
        // The delete request sends only the token, the id and the deletion time, with no
        // measurement values.
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        // The update time is the current time in milliseconds, turned into a string and formatted
        // by TelCheck.timeFormat, not the row's stored updateTime.
        map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
        map.put("fev1Id", fev1.fev1Id);
        String url = SpfUser.getBaseUrl() + "fev1/delfev1";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            fev1.netOperation(getApplicationContext());
        }
    }
}
