/*
 * Uploads pending examination checklist records and their images. For a record with localStatus 1,
 * onHandleIntent collects its image paths that have status 1, compresses them and passes the files
 * to uploadImage. uploadImage posts them as a multipart form to the doctor URL, writes the
 * returned image ids back to the image relation rows, then calls addmedicalimg to create the
 * checklist with those relations. For a record with status -1 it calls delchecklist. Both server
 * calls store lastSync and call netOperation when the response code is 1, and a static application
 * flag is set after the loop.
 */
package com.dranotra.dell.brz002.service;

import Interface.IHttpRequest;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import bean.selfTestBaseData;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import custom.wbr.com.libconsult.bean.ResponseAddBingLiBean;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libnewwork.CommonHttpParam;
import custom.wbr.com.libnewwork.UploadImageResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import utils.TelCheck;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;

public class BingLiTuPianService extends IntentService {

    private static final String TAG = "BingLiTuPianService";

    public BingLiTuPianService() {
        super("BingLiTuPianService");
    }

    /**
     * files转为MultipartBody
     */
    public static MultipartBody filesToMultipartBody(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        List<File> fileList = new ArrayList<>();
        fileList.addAll(files);
        fileList.addAll(files);
        for (File file : fileList) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("files", file.getName(), requestBody);
            builder.addFormDataPart("imgSource", "2003");
            builder.addFormDataPart("imgType", "0");
        }
        // FORM gives the body the multipart/form-data type that the upload endpoint reads.
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {


        List<BrzDbCheckList> lists = BrzDbCheckList.loadAllNeedUpload(getApplicationContext(), BrzDbCheckList.class);


        for (BrzDbCheckList info : lists) {
            // Each record has its own try, so an exception from one record, including a failed
            // number parse inside the calls below, is printed and the loop goes on to the next.
            try {

                if (info.localStatus == 1) {//新增

                    List<BrzDbImgRelates> loadAll = info.loadDbImgRelates(getApplicationContext());
                    if (loadAll != null) {
                        List<String> files = new ArrayList<>();
                        for (BrzDbImgRelates imgRelates :
                                loadAll) {
                            // Only relations with status 1 are uploaded; if none qualify, neither
                            // the image upload nor the add call happens for this record.
                            if (imgRelates.localStatus == 1) {
                                String file = imgRelates.localImgPath;
                                files.add(file);
                            }

                        }
                        if (!files.isEmpty()) {
                            // The compressed file list, not the raw paths, is what gets uploaded
                            // and later paired by index in uploadImage.
                            uploadImage(LoaderFactory.getInstance().getCompress().compressSmallAndLarge(getApplicationContext(), files), info);

                        }
                    }

                } else if (info.localStatus == -1) {//删除

                    Map<String, Object> params = new HashMap<>();
                    params.put("token", SpfUser.getInstance().getCurrUserToken());
                    params.put("checklistId", info.checklistId);
                    // The deletion time is the current clock formatted as "yyyy-MM-dd HH:mm:ss".
                    params.put("updateTime", TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

                    delchecklist(params, info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Set once all records have been tried, independent of how many succeeded.
        BRZApplication.bingliTuPian = 1;
        Log.e(TAG, "onHandleIntent end");

    }

    /**
     * Posts the checklist as JSON; on code 1 it first stores the returned lastSync as the
     * checklist image sync time, then marks the record through netOperation.
     */
    private void addmedicalimg(Map<String, Object> params, final BrzDbCheckList info) {

        IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(JSON, json);
        Call<ResponseAddBingLiBean> call = iHttpRequest.addchecklist(requestBody);
        try {
            Response<ResponseAddBingLiBean> execute = call.execute();
            if (1 == execute.body().getCode()) {
                SpfUser.getInstance().setLastSyncChecklistImg(Long.parseLong(execute.body().getData().get("lastSync")));
                info.netOperation(getApplicationContext());

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void delchecklist(Map<String, Object> params, final BrzDbCheckList info) {

        IHttpRequest iHttpRequest = BRZApplication.retrofit.create(IHttpRequest.class);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        RequestBody requestBody = RequestBody.create(JSON, json);
        Call<selfTestBaseData<Map<String, String>>> call = iHttpRequest.delchecklist(requestBody);
        try {
            Response<selfTestBaseData<Map<String, String>>> execute = call.execute();
            if (1 == execute.body().getCode()) {

                // The appended empty string turns the map value into a String before parsing.
                SpfUser.getInstance().setLastSyncChecklistImg(Long.parseLong(execute.body().getData().get("lastSync") + ""));
                info.netOperation(getApplicationContext());


            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses a separate request interface built on the doctor URL instead of the shared application
     * Retrofit instance.
     */
    private void uploadImage(List<File> files, BrzDbCheckList info) {
        custom.wbr.com.libnewwork.IHttpRequest iHttpRequest = new CommonHttpParam().HttpParam(SpfUser.getDoctorUrl())
                .create(custom.wbr.com.libnewwork.IHttpRequest.class);
        MultipartBody multipartBody = filesToMultipartBody(files);
        UploadImageResult uploadImageResult = null;
        try {
            Response<UploadImageResult> response = iHttpRequest.uploadImgs(multipartBody).execute();
            // If execute throws, uploadImageResult stays null and the record is left for the
            // caller with nothing sent.
            uploadImageResult = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (uploadImageResult != null) {
            if (uploadImageResult.isSuccess()) {
                Map<String, Object> params = new HashMap<>();
                long systemTime = System.currentTimeMillis();
                params.put("token", SpfUser.getInstance().getCurrUserToken());
                params.put("checklistId", info.checklistId);
                params.put("checkType", info.checkType);
                params.put("checkDate", info.checkDate);
                params.put("remark", info.remark);
                // createTime and updateTime share one timestamp, so both hold the same formatted
                // instant.
                params.put("createTime", TimeUtils.stamp2Time(systemTime, "yyyy-MM-dd HH:mm:ss"));
                params.put("updateTime", TimeUtils.stamp2Time(systemTime, "yyyy-MM-dd HH:mm:ss"));
                Map<String, String> images = uploadImageResult.getData();


                // The returned ids are split into two halves keyed "0" to "size-1": id i is paired
                // with id i + size/2 and written to relation position i. For size 4 this pairs "0"
                // with "2" and "1" with "3". With an odd size no relation rows are updated, but
                // the checklist is still sent.
                int size = images.size();
                if (0 == size % 2) {

                    for (int i = 0; i < size / 2; i++) {

                        String imgId = images.get(String.valueOf(i));
                        String imgIdArg = images.get(String.valueOf(i + size / 2));

                        BrzDbImgRelates.updateImg(getApplicationContext(), imgId, imgIdArg, info.checklistId, i);

                    }


                }


                // The relations are read after the updates above, so the JSON holds whatever
                // updateImg wrote to them.
                params.put("imgRelates", info.loadDbImgRelates(getApplicationContext()));

                addmedicalimg(params, info);
            }

        }
    }
}
