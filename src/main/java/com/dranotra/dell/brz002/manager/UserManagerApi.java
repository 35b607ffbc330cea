/*
 * Sends doctor account requests (profile, password reset, verification code and message count) as
 * JSON bodies and publishes each outcome on the default EventBus. doctorinfo and sysmsgCount go
 * through the shared BRZApplication.retrofit, while forgetPassword and getVCode build their
 * IHttpRequest proxy from CommonHttpParam with the value of SpfUser.getDoctorUrl(). Each method
 * posts one bean type on every path: the server's parsed reply on success, or a new bean with code
 * -1 and the error message when the request fails or handling the reply throws.
 */
package com.dranotra.dell.brz002.manager;

import Interface.IHttpRequest;

import ResponseBean.ResponseDoctorInfoBean;
import ResponseBean.ResponseForgetBean;
import ResponseBean.ResponseVcodeBean;

import bean.MsgCountBean;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import custom.wbr.com.libnewwork.CommonHttpParam;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.SpfUser;

public class UserManagerApi {

    /**
     * The reply is published as a ResponseDoctorInfoBean; subscribers use code -1 to tell a local
     * failure from the server's own answer.
     */
    public void doctorinfo(Map<String, Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .doctorinfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseDoctorInfoBean>() {
                    @Override
                    public void onFailure(Call<ResponseDoctorInfoBean> call, Throwable t) {
                        // t.getMessage() is copied as is and may be null, so a subscriber should
                        // not assume msg always has text.
                        ResponseDoctorInfoBean zixunBaseBody = new ResponseDoctorInfoBean();
                        zixunBaseBody.setCode(-1);
                        zixunBaseBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(zixunBaseBody);
                    }

                    @Override
                    public void onResponse(Call<ResponseDoctorInfoBean> call, Response<ResponseDoctorInfoBean> response) {
                        ResponseDoctorInfoBean zixunBaseBody = new ResponseDoctorInfoBean();
                        try {
                            zixunBaseBody = response.body();
                            EventBus.getDefault().post(zixunBaseBody);
                        }catch (Exception e) {
                            // Rebuilt from scratch so the error event carries only code -1 and the
                            // exception message, never a partial server reply.
                            zixunBaseBody = new ResponseDoctorInfoBean();
                            zixunBaseBody.setCode(-1);
                            zixunBaseBody.setMsg(e.getMessage());
                            EventBus.getDefault().post(zixunBaseBody);
                        }
                    }
                });
    }

    /**
     * Uses a proxy from CommonHttpParam instead of the shared client, so it can run before the
     * shared client's settings matter, with SpfUser.getDoctorUrl() read at call time.
     */
    public void forgetPassword(Map<String,Object> map2) {
        Gson gson = new Gson();
        new CommonHttpParam().HttpParam(SpfUser.getDoctorUrl())
                .create(IHttpRequest.class)
                .forgetpassword1(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map2)))
                .enqueue(new Callback<ResponseForgetBean>() {
                    @Override
                    public void onFailure(Call<ResponseForgetBean> call, Throwable t) {
                        // Reset failures come back as a ResponseForgetBean, the same type as
                        // success, so one subscriber handles both and checks code.
                        ResponseForgetBean zixunBaseBody = new ResponseForgetBean();
                        zixunBaseBody.setCode(-1);
                        zixunBaseBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(zixunBaseBody);
                    }

                    @Override
                    public void onResponse(Call<ResponseForgetBean> call, Response<ResponseForgetBean> response) {
                        ResponseForgetBean zixunBaseBody = new ResponseForgetBean();
                        try {
                            zixunBaseBody = response.body();
                            EventBus.getDefault().post(zixunBaseBody);
                        }catch (Exception e) {
                            zixunBaseBody = new ResponseForgetBean();
                            zixunBaseBody.setCode(-1);
                            zixunBaseBody.setMsg(e.getMessage());
                            EventBus.getDefault().post(zixunBaseBody);
                        }
                    }
                });
    }

    /**
     * Like forgetPassword, the proxy is created per call from the stored URL, so a changed URL
     * takes effect on the next request.
     */
    public void getVCode(Map<String, Object> map1) {
        Gson gson = new Gson();
        new CommonHttpParam().HttpParam(SpfUser.getDoctorUrl())
                .create(IHttpRequest.class)
                .sendcode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map1)))
                .enqueue(new Callback<ResponseVcodeBean>() {
                    @Override
                    public void onFailure(Call<ResponseVcodeBean> call, Throwable t) {
                        // A failed send is published as a ResponseVcodeBean with code -1 so the
                        // screen can react, for example by re-enabling its send button.
                        ResponseVcodeBean zixunBaseBody = new ResponseVcodeBean();
                        zixunBaseBody.setCode(-1);
                        zixunBaseBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(zixunBaseBody);
                    }

                    @Override
                    public void onResponse(Call<ResponseVcodeBean> call, Response<ResponseVcodeBean> response) {
                        ResponseVcodeBean zixunBaseBody = new ResponseVcodeBean();
                        try {
                            zixunBaseBody = response.body();
                            EventBus.getDefault().post(zixunBaseBody);
                        }catch (Exception e) {
                            zixunBaseBody = new ResponseVcodeBean();
                            zixunBaseBody.setCode(-1);
                            zixunBaseBody.setMsg(e.getMessage());
                            EventBus.getDefault().post(zixunBaseBody);
                        }
                    }
                });
    }

    /**
     * Takes a map of strings only, so Gson writes every value as a JSON string; {"type": "1"} is
     * sent as {"type":"1"}, not as a number.
     */
    public void sysmsgCount(Map<String, String> map2) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .sysmsgCount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map2)))
                .enqueue(new Callback<MsgCountBean>() {
                    @Override
                    public void onFailure(Call<MsgCountBean> call, Throwable t) {
                        MsgCountBean zixunBaseBody = new MsgCountBean();
                        zixunBaseBody.setCode(-1);
                        zixunBaseBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(zixunBaseBody);
                    }

                    @Override
                    public void onResponse(Call<MsgCountBean> call, Response<MsgCountBean> response) {
                        MsgCountBean zixunBaseBody = new MsgCountBean();
                        try {
                            zixunBaseBody = response.body();
                            EventBus.getDefault().post(zixunBaseBody);
                        }catch (Exception e) {
                            // Same local error shape as the other methods here: code -1 plus the
                            // exception message, posted as MsgCountBean.
                            zixunBaseBody = new MsgCountBean();
                            zixunBaseBody.setCode(-1);
                            zixunBaseBody.setMsg(e.getMessage());
                            EventBus.getDefault().post(zixunBaseBody);
                        }
                    }
                });
    }
}
