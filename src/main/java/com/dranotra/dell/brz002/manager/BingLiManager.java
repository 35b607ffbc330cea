/*
 * Sends one medical-record checklist entry to the server as JSON and reports the outcome later
 * over the default EventBus instead of returning it. The map is serialized with Gson and queued
 * through the IHttpRequest proxy of the shared BRZApplication.retrofit, and the callback publishes
 * one event per call.
 */
package com.dranotra.dell.brz002.manager;

import Interface.IHttpRequest;

import ResponseBean.ResponseCollectBean;
import ResponseBean.ResponseUploadImageBean;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import custom.wbr.com.libconsult.bean.ResponseAddBingLiBean;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BingLiManager {

    /**
     * checklistId is not sent; the callbacks capture it and stamp it onto the server's reply so a
     * subscriber can match the reply to its entry.
     */
    public void addmedicalimg(Map<String,Object> map, final long checklistId) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .addchecklist(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseAddBingLiBean>() {
                    @Override
                    public void onFailure(Call<ResponseAddBingLiBean> call, Throwable t) {
                        // A transport failure is published as a ResponseUploadImageBean with code
                        // -1, not as the success type, so a subscriber must also listen for that
                        // type.
                        ResponseUploadImageBean responseBingLiBean = new ResponseUploadImageBean();
                        responseBingLiBean.setCode(-1);
                        responseBingLiBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseBingLiBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseAddBingLiBean> call, Response<ResponseAddBingLiBean> response) {
                        ResponseAddBingLiBean responseBingLiBean = new ResponseAddBingLiBean();
                        try {
                            responseBingLiBean = response.body();
                            // Retrofit leaves body() null for a non-2xx status; this call then
                            // throws a NullPointerException and the catch publishes a code -1
                            // ResponseCollectBean instead.
                            responseBingLiBean.setChecklistId(checklistId);
                            EventBus.getDefault().post(responseBingLiBean);
                        }catch (Exception e) {
                            ResponseCollectBean responseCollectBean = new ResponseCollectBean();
                            responseCollectBean.setCode(-1);
                            responseCollectBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseCollectBean);
                        }
                    }
                });
    }

}
