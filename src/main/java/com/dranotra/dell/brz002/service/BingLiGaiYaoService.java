/*
 * Uploads locally pending medical history outlines to the server on the IntentService worker
 * thread. onHandleIntent loads the records that need upload and builds a parameter map for each,
 * holding the current user token and the record's fields. It sends records with localStatus 1 to
 * the add endpoint and those with status 2 to the update endpoint. Both calls run synchronously
 * through Retrofit; when the response code is 1 they call netOperation on the record and store the
 * returned lastSync timestamp. Creation and destruction are broadcast under ACTION_SERVICE_STATE,
 * and a static application flag is set once the loop finishes.
 */
package com.dranotra.dell.brz002.service;

import Interface.IHttpRequest;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bean.selfTestBaseData;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import custom.wbr.com.libdb.BrzDbMedicalInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import wbr.com.libbase.SpfUser;

public class BingLiGaiYaoService extends IntentService {

    private static final String TAG = "BingLiGaiYaoService";
    /**
     * Broadcast action used by sendProgress; the integer progress travels under the PROGRESS extra
     * key.
     */
    public static final String ACTION_UP_PROGRESS = "com.dranotra.service.progress";
    public static final String PROGRESS = "progress";
    /**
     * Extra key under which sendServiceState puts the lifecycle string, so receivers of
     * ACTION_SERVICE_STATE read "onCreate" or "onDestroy" from it.
     */
    public static final String SERVICE_STATE = "BingLiGaiYaoService";
    public static final  String ACTION_SERVICE_STATE="com.dranotra.service.state";
    public BingLiGaiYaoService() {
        super("MyIntentService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        // Lets receivers know the service is up before any work starts on the worker thread.
        sendServiceState("onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        sendServiceState("onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.e(TAG, "onHandleIntent thread:" + Thread.currentThread());

        // Runs on the IntentService worker thread, so the blocking execute calls below do not
        // touch the main thread.
        List<BrzDbMedicalInfo> lists = BrzDbMedicalInfo.loadAllNeedUpload(getApplicationContext(), BrzDbMedicalInfo.class);

        for (BrzDbMedicalInfo info : lists) {
            Map<String, Object> params = new HashMap<>();
            params.put("token", SpfUser.getInstance().getCurrUserToken());
            params.put("medicalId", info.medicalId);
            params.put("medHistory", info.medHistory);
            params.put("allergicHis", info.allergicHis);
            params.put("familyMedHis", info.familyMedHis);
            params.put("opeHis", info.opeHis);
            params.put("updateTime", info.updateTime);
            params.put("createTime", info.createTime);
            // Status 1 goes to the add call and status 2 to the update call; a record with any
            // other status is not sent in this pass.
            if (info.localStatus == 1) {
                addmedicalgen(params, info);
            } else if (info.localStatus == 2) {
                updatemedicalgen(params, info);
            }
        }

        // Set after every record has been tried, whether or not each upload succeeded.
        BRZApplication.bingliGaiYao = 1;
        Log.e(TAG, "onHandleIntent end");

    }
    /**
     * Serialises the map to a JSON body and posts it synchronously; on success the local record is
     * marked through netOperation and the lastSync value from the response data becomes the stored
     * outline sync time.
     */
    private void addmedicalgen(Map<String, Object> params, final BrzDbMedicalInfo info) {

        IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(JSON, json);
        Call<selfTestBaseData<Map<String, String>>> call = iHttpRequest.addmedicalgen(requestBody);
        try {
            Response<selfTestBaseData<Map<String, String>>> execute = call.execute();
            // A success needs both a non-null body and code 1; any other response leaves the
            // record and the sync time unchanged.
            if (execute.body() != null && 1 == execute.body().getCode()) {
                info.netOperation(getApplicationContext());
                SpfUser.getInstance().setLastSyncMedOutline(Long.parseLong(execute.body().getData().get("lastSync")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same flow as addmedicalgen, differing only in the endpoint that receives the body.
     */
    private void updatemedicalgen(Map<String, Object> params, final BrzDbMedicalInfo info) {

        IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(JSON, json);
        Call<selfTestBaseData<Map<String, String>>> call = iHttpRequest.updatemedicalgen(requestBody);

        try {
            Response<selfTestBaseData<Map<String, String>>> execute = call.execute();

            if (execute.body() != null && 1 == execute.body().getCode()) {
                info.netOperation(getApplicationContext());
                SpfUser.getInstance().setLastSyncMedOutline(Long.parseLong(execute.body().getData().get("lastSync")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Broadcasts a progress value under ACTION_UP_PROGRESS.
     */
    private void sendProgress(int progress){
        Intent i = new Intent();
        i.setAction(ACTION_UP_PROGRESS);
        i.putExtra(PROGRESS,progress);
        sendBroadcast(i);
    }
    private void sendServiceState(String state){
        Intent i = new Intent();
        i.setAction(ACTION_SERVICE_STATE);
        i.putExtra(SERVICE_STATE,state);
        sendBroadcast(i);
    }
}
