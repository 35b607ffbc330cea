/*
 * Sends the list request as a JSON body built from the caller's map through the shared
 * BRZApplication.retrofit, and publishes the result on the default EventBus as a
 * ResponseArgumentBean. The server's reply is posted unchanged on success; a failed request or an
 * exception while handling the reply becomes a new bean with code -1 and the error message.
 */
package com.dranotra.dell.brz002.manager;

import Interface.IHttpRequest;

import ResponseBean.ResponseArgumentBean;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZiXunManagerApi {

    /**
     * 获取资讯列表
     */
    public void commonList(Map<String, Object> map){
        // Returns at once; the caller's subscriber receives exactly one ResponseArgumentBean event
        // for each call, whether it succeeds or not.
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .commonList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseArgumentBean>() {
                    @Override
                    public void onFailure(Call<ResponseArgumentBean> call, Throwable t) {
                        // code -1 marks an outcome built locally rather than read from the server,
                        // so a subscriber can check it before reading the list.
                        ResponseArgumentBean zixunBaseBody = new ResponseArgumentBean();
                        zixunBaseBody.setCode(-1);
                        zixunBaseBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(zixunBaseBody);
                    }

                    @Override
                    public void onResponse(Call<ResponseArgumentBean> call, Response<ResponseArgumentBean> response) {
                        ResponseArgumentBean zixunBaseBody = new ResponseArgumentBean();
                        try {
                            zixunBaseBody = response.body();
                            EventBus.getDefault().post(zixunBaseBody);
                        }catch (Exception e) {
                            // A fresh bean is built because the variable may already point at the
                            // server's reply when the exception is raised.
                            zixunBaseBody = new ResponseArgumentBean();
                            zixunBaseBody.setCode(-1);
                            zixunBaseBody.setMsg(e.getMessage());
                            EventBus.getDefault().post(zixunBaseBody);
                        }
                    }
                });
    }
}
