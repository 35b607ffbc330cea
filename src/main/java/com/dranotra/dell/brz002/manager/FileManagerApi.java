/*
 * Runs a version check and a multi-image upload against the server, plus the multipart builder the
 * upload uses, and delivers each outcome as an EventBus event instead of a return value. Both
 * requests are queued with Retrofit's enqueue; a transport failure or an exception inside the
 * response callback becomes a bean with code -1 holding the error message. The version check goes
 * through the shared BRZApplication.retrofit, while the upload gets its IHttpRequest proxy from
 * CommonHttpParam given the value of SpfUser.getDoctorUrl().
 */
package com.dranotra.dell.brz002.manager;

import Interface.IHttpRequest;

import ResponseBean.ResponseUploadImageBean;

import bean.UICheckVersionBean;
import bean.selfTestBaseData;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import custom.wbr.com.libnewwork.CommonHttpParam;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.SpfUser;

public class FileManagerApi {

    public void checkversion(Map<String,Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .checkversion(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<UICheckVersionBean>() {
                    @Override
                    public void onFailure(Call<UICheckVersionBean> call, Throwable t) {
                        // Failures are posted as selfTestBaseData, a different type from the
                        // UICheckVersionBean posted on success, so a listener needs a subscription
                        // for each.
                        selfTestBaseData testBaseDataBody = new selfTestBaseData();
                        testBaseDataBody.setCode(-1);
                        testBaseDataBody.setMsg(t.getMessage());
                        EventBus.getDefault().post(testBaseDataBody);
                    }

                    @Override
                    public void onResponse(Call<UICheckVersionBean> call, Response<UICheckVersionBean> response) {
                        UICheckVersionBean testBaseDataBody = new UICheckVersionBean();
                        try {
                            testBaseDataBody = response.body();
                            EventBus.getDefault().post(testBaseDataBody);
                        }catch (Exception e) {
                            // Uses the same type as onFailure, so one selfTestBaseData subscriber
                            // sees both transport failures and exceptions raised while handling
                            // the reply.
                            selfTestBaseData testBaseDataBody2 = new selfTestBaseData();
                            testBaseDataBody2.setCode(-1);
                            testBaseDataBody2.setMsg(e.getMessage());
                            EventBus.getDefault().post(testBaseDataBody2);
                        }
                    }
                });
    }

    /**
     * type is never sent; every bean the callbacks post carries it back, so a screen running
     * several uploads can tell which one finished. The body is built before enqueue, so an
     * exception from filesToMultipartBody reaches the caller directly instead of being posted.
     */
    public void uploadimgs(final int type, List<File> list, String imgSource) {
        new CommonHttpParam().HttpParam(SpfUser.getDoctorUrl())
                .create(IHttpRequest.class)
                .uploadImgs(filesToMultipartBody(list, imgSource))
                .enqueue(new Callback<ResponseUploadImageBean>() {
                    @Override
                    public void onFailure(Call<ResponseUploadImageBean> call, Throwable t) {
                        ResponseUploadImageBean responseBingLiBean = new ResponseUploadImageBean();
                        responseBingLiBean.setCode(-1);
                        responseBingLiBean.setType(type);
                        responseBingLiBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseBingLiBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseUploadImageBean> call, Response<ResponseUploadImageBean> response) {
                        ResponseUploadImageBean responseBingLiBean = new ResponseUploadImageBean();
                        try {
                            responseBingLiBean = response.body();
                            // If body() is null for a non-2xx reply this call throws a
                            // NullPointerException, and the catch posts a fresh code -1 bean that
                            // still carries type.
                            responseBingLiBean.setType(type);
                            EventBus.getDefault().post(responseBingLiBean);
                        }catch (Exception e) {
                            responseBingLiBean = new ResponseUploadImageBean();
                            responseBingLiBean.setCode(-1);
                            responseBingLiBean.setType(type);
                            responseBingLiBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseBingLiBean);
                        }
                    }
                });
    }

    /**
     * 组装多文件格式
     */
    public static MultipartBody filesToMultipartBody(List<File> files, String type) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("files", file.getName(), requestBody);
            builder.addFormDataPart("imgSource", type);
        }
        // FORM makes the content type multipart/form-data, the encoding these named form-data
        // parts are meant for.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        return multipartBody;
    }
}
