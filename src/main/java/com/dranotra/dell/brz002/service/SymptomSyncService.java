/*
 * Pushes locally pending symptom and temperature records to the server on the IntentService worker
 * thread. onHandleIntent loads each pending list and picks an action for each record from its
 * localStatus. It then hands the record to a helper that posts a JSON body to an endpoint under
 * SpfUser.getBaseUrl(). The helper calls netOperation on the record only when the response reports
 * success. Symptoms are handled before temperatures, and a failed request is logged while the loop
 * moves on.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.TelCheck;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

public class SymptomSyncService extends IntentService {
    private static final String TAG = "SymptomService";
    public SymptomSyncService() {
        super("SymptomService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            //症状同步
            List<BrzDbSymptom> cases = BrzDbSymptom.loadAllNeedUpload(getApplicationContext(), BrzDbSymptom.class);
            // Each symptom gets a fresh map. Token, updateTime and symType are filled the same way
            // for every record. Only statuses 1 and 2 lead to a request, so for any other status
            // the map is built and then dropped.
            for (BrzDbSymptom obj : cases) {
                Map<String, Object> map = new HashMap<>();
                map.put("token", SpfUser.getInstance().getCurrUserToken());
                map.put("symId", obj.symId);
                // updateTime is formatted from the current millisecond count passed as a string.
                // The createTime values below come from TimeUtils.stamp2Time with the same
                // pattern.
                map.put("updateTime", TelCheck.timeFormat(""+System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));//当前时间
                map.put("symDay",TimeUtils.stampDayMin( obj.symDay));//症状时间
                map.put("symType", "001");
                map.put("sym", obj.sym);
                map.put("symOther", obj.symOther);
                // Status 1 stamps createTime with the moment of upload, and status 2 keeps the
                // record's stored createTime. Both go to the same add endpoint.
                if (obj.localStatus==1){
                    //創建時間認為是上傳的時間
                    map.put("createTime", TimeUtils.stamp2Time(System.currentTimeMillis() , "yyyy-MM-dd HH:mm:ss"));
                    addsymp(map,obj);
                }else if (obj.localStatus==2){
                    map.put("createTime", obj.createTime);
                    addsymp(map,obj);
                }
            }
            //测量同步
            List<BrzDbTemp> templist = BrzDbTemp.loadAllNeedUpload(getApplicationContext(), BrzDbTemp.class);
            for (BrzDbTemp obj : templist) {
                // Only -1 (delete) and 1 (add) are acted on; temperature records with any other
                // status are skipped.
                if (obj.localStatus == -1) {
                    //删除，同时上传服务器器
                    Logger.d(TAG,"需要删除 "+obj.toString());
                    delTemp(obj);
                } else if (obj.localStatus == 1) {
                    addTemp(obj);
                    Logger.d(TAG,"需要上传" +obj.toString());
                }
            }

    }
    /**
     * Posts the map the record builds for itself rather than one made here. On failure only a
     * warning is logged and netOperation is not called.
     */
    private void addTemp(BrzDbTemp obj){
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/add")
                .upJson(obj.getUploadMap())
                .build().executeBaseResult();

        if (result.isSuccess()) {
            obj.netOperation(getApplicationContext());
        } else {
            Logger.w(TAG,"新增体温 fail:"+result.getResultMsg());
        }
    }
    /**
     * The caller fills the whole body, including createTime, so this method only posts it and
     * calls netOperation on success.
     */
    private void addsymp(Map<String,Object> map,BrzDbSymptom obj ){
        Log.d(TAG, "新增症状"+obj.localStatus);
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "symp/addsymp")
                .upJson(map)
                .build().executeBaseResult();
        if (result.isSuccess()) {
            obj.netOperation(getApplicationContext());
        } else {
            Logger.w(TAG,"新增症状 error="+result.getResultMsg());
        }
    }

    /**
     * Sends the record's delete map. netOperation runs only on success, so on a failed delete this
     * method does not touch the record and only logs an error.
     */
    private void delTemp(BrzDbTemp obj) {
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "monitorData/delete").upJson(obj.getDelMap()).build().executeBaseResult();
        if (result.isSuccess()) {
            obj.netOperation(getApplicationContext());
        } else {
            Logger.e(TAG,"删除体温 error="+result.getResultMsg());
        }
    }
}
