/*
 * Uploads blood-oxygen records changed on the device. It loads the rows needing upload and sends
 * each one, with the same set of fields, to an add or a delete endpoint chosen by its localStatus.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import custom.wbr.com.libdb.BrzDbBloodOxygen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

public class BloodOxygenSyncService extends IntentService {
    private static final String TAG = "BloodFev1Service";

    public BloodOxygenSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only rows with localStatus 1 or -1 are acted on below. Any other value is skipped.
        List<BrzDbBloodOxygen> bloodOxygenList = BrzDbBloodOxygen.loadAllNeedUpload(getApplicationContext(), BrzDbBloodOxygen.class);

        // Each row goes out in its own request, so one failed request does not stop the rest. The
        // boolean results are not used here.
        for(BrzDbBloodOxygen bloodOxygen : bloodOxygenList){
            Map<String,Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("createTime",bloodOxygen.createTime);
            map.put("updateTime",bloodOxygen.updateTime);
            map.put("oxId",bloodOxygen.oxId);
            map.put("testType",bloodOxygen.testType);
            map.put("testDay",bloodOxygen.testDay);
            map.put("ox",bloodOxygen.ox);
            map.put("heartRate",bloodOxygen.heartRate);
            map.put("bloodFlow",bloodOxygen.bloodFlow);
            map.put("remark",bloodOxygen.remark);
            map.put("status",bloodOxygen.status);

            // 1: added locally, -1: deleted locally
            if(bloodOxygen.localStatus == 1){
                Log.d(TAG,"新增未同步记录:"+bloodOxygen.toString());
                addOX(getApplicationContext(),map,bloodOxygen);
            }else if(bloodOxygen.localStatus == -1){
                Log.d(TAG,"删除未同步记录:"+bloodOxygen.toString());
                delox(getApplicationContext(),map,bloodOxygen);
            }
        }
    }


    /**
     * netOperation runs only after the server accepts the row. A failed request leaves the local
     * row as it was and returns false.
     */
    private boolean addOX(Context context, Map<String, Object> map, BrzDbBloodOxygen bloodOxygen) {
        String url = SpfUser.getBaseUrl() + "ox/addox";
        BaseResult result = OkNet.post().url(url).upJson(map).build().executeBaseResult();
        if(result.isSuccess()){
            return bloodOxygen.netOperation(context);
        }
        return false;
    }

    /**
     * Same as addOX, but posts the full record body to the delete endpoint.
     */
    private boolean delox(Context context, Map<String, Object> map, BrzDbBloodOxygen bloodOxygen) {
        String url = SpfUser.getBaseUrl() + "ox/delox";
        BaseResult result = OkNet.post().url(url).upJson(map).build().executeBaseResult();
        if(result.isSuccess()){
            return bloodOxygen.netOperation(context);
        }
        return false;
    }
}
