/*
 * Pushes locally pending checklist records and general medical info to the server from the
 * IntentService worker thread, using blocking calls through executeBaseResult. A pending-add
 * checklist with pending images goes through three steps: its images are compressed, uploadImage
 * posts them and writes the returned imgStr/imgUrl pairs into the image relations, and then
 * addmedicalimg posts the checklist with every relation it has. A pending-delete checklist goes to
 * delchecklist. After all checklists, each medical-info row with localStatus 1 is posted by
 * addmedicalgen. Every request calls netOperation on its row only when the server reports success.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.BrzDbMedicalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

public class ChecklistSyncService extends IntentService {
    private static final String TAG = "ChecklistSyncService";

    public ChecklistSyncService() {
        super("ChecklistSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<BrzDbCheckList> checkListList = BrzDbCheckList.loadAllNeedUpload(getApplicationContext(), BrzDbCheckList.class);
        for (BrzDbCheckList checkList : checkListList) {
            // Each checklist is wrapped on its own, so an exception from loading, compression,
            // upload or posting is printed and the loop moves on to the next checklist.
            try {
                // localStatus 1 means pending add, -1 pending delete; any other value is skipped.
                // A checklist with no pending images is posted directly; otherwise addmedicalimg
                // is reached through a successful image upload.
                if (checkList.localStatus == 1) {
                    //压缩图片上传
                    List<BrzDbImgRelates> imgRelatesList = checkList.loadDbImgRelates(getApplicationContext());
                    // When the relation list is null, neither the image upload nor the checklist
                    // post runs for this checklist in this pass.
                    if (imgRelatesList != null) {
                        List<String> list = new ArrayList<>();
                        for (BrzDbImgRelates db : imgRelatesList) {
                            // Only images still marked 1 are compressed and uploaded.
                            // addmedicalimg later reloads every relation, so images uploaded
                            // earlier are still listed in the checklist post.
                            if (db.localStatus == 1) {
                                list.add(db.localImgPath);
                            }
                        }
                        if (!list.isEmpty()) {
                            // uploadImage receives the files in the order compressSmallAndLarge
                            // returns them, and each position it reads back is passed to updateImg
                            // as the image index.
                            List<File> files = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(getApplicationContext(), list);
                            uploadImage(files, checkList);
                        } else {
                            addmedicalimg(checkList);
                        }
                    }
                } else if (checkList.localStatus == -1) {
                    delchecklist(checkList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //一般检查
        List<BrzDbMedicalInfo> dbMedicalInfoList = BrzDbMedicalInfo.loadAllNeedUpload(getApplicationContext(), BrzDbMedicalInfo.class);
        // This loop has no try block, so an exception thrown while handling one medical-info row
        // ends onHandleIntent.
        for (BrzDbMedicalInfo medicalInfo : dbMedicalInfoList) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("medicalId", medicalInfo.medicalId);
            map.put("medHistory", medicalInfo.medHistory);
            map.put("allergicHis", medicalInfo.allergicHis);
            map.put("familyMedHis", medicalInfo.familyMedHis);
            map.put("opeHis", medicalInfo.opeHis);
            map.put("updateTime", medicalInfo.updateTime);
            map.put("createTime", medicalInfo.createTime);

            // The map is built for every row, but only rows with localStatus 1 are sent. Rows with
            // any other status are passed over.
            if (medicalInfo.localStatus == 1) {
                addmedicalgen(map, medicalInfo);
            }
        }
    }

    //添加检查
    private void addmedicalgen(Map<String, Object> map, BrzDbMedicalInfo medicalInfo) {
        // Posts the prepared map as JSON to medical/addmedical. If the call fails, the row's
        // netOperation is not called.
        String url = SpfUser.getBaseUrl() + "medical/addmedical";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(map)
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            medicalInfo.netOperation(getApplicationContext());
        }
    }

    //添加检查检验
    private void addmedicalimg(BrzDbCheckList checkList) {
        JsonObject jsonObject = new JsonObject();
        // One clock reading is used for both createTime and updateTime, so the two formatted
        // strings always match.
        long currentTimeMillis = System.currentTimeMillis();
        jsonObject.addProperty("token", SpfUser.getInstance().getCurrUserToken());
        jsonObject.addProperty("checklistId", checkList.checklistId);
        jsonObject.addProperty("checkType", checkList.checkType);
        jsonObject.addProperty("checkDate", checkList.checkDate);
        jsonObject.addProperty("remark", checkList.remark);
        jsonObject.addProperty("createTime", TimeUtils.stamp2Time(currentTimeMillis, "yyyy-MM-dd HH:mm:ss"));
        jsonObject.addProperty("updateTime", TimeUtils.stamp2Time(currentTimeMillis, "yyyy-MM-dd HH:mm:ss"));
        // The relations are read again here so that the imgStr and imgUrl values written by
        // uploadImage are part of the payload.
        List<BrzDbImgRelates> imgRelatesList = checkList.loadDbImgRelates(getApplicationContext());
        JsonArray array = new JsonArray();
        for (BrzDbImgRelates imgRelates : imgRelatesList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("createTime", imgRelates.createTime);
            obj.addProperty("updateTime", imgRelates.updateTime);
            obj.addProperty("imgStr", imgRelates.imgStr);
            obj.addProperty("imgUrl", imgRelates.imgUrl);
            obj.addProperty("imgNo", imgRelates.imgNo);
            // Every image entry is tagged with 2003, the same value that uploadImage sends as
            // imgSource.
            obj.addProperty("imgSourceInt", 2003);
            array.add(obj);
        }
        jsonObject.add("imgRelates", array);
        String url = SpfUser.getBaseUrl() + "checklist/addchecklist";
        BaseResult baseResult = OkNet.post().url(url)
                .upJson(jsonObject.toString())
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            checkList.netOperation(getApplicationContext());
        }
    }

    //删除检查检验记录
    private void delchecklist(BrzDbCheckList checkList) {
        String url = SpfUser.getBaseUrl() + "checklist/delchecklist";
        // The delete request carries only the token, the checklist id and the current time
        // formatted as the update time.
        BaseResult baseResult = OkNet.post().url(url)
                .upJson("token", SpfUser.getInstance().getCurrUserToken())
                .upJson("checklistId", checkList.checklistId)
                .upJson("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
                .build().executeBaseResult();
        if (baseResult.isSuccess()) {
            checkList.netOperation(getApplicationContext());
        }
    }

    //上传检查检验图片
    private void uploadImage(List<File> files, BrzDbCheckList checkList) {
        String url = SpfUser.getDoctorUrl() + "file/uploadimgs";
        String imgSource = "2003";
        // Every file is sent under the same multipart name, "files", in list order.
        Pair<String, File>[] pairs = new Pair[files.size()];
        for (int i = 0; i < files.size(); i++) {
            Pair<String, File> pair = new Pair<>("files", files.get(i));
            pairs[i] = pair;
        }
        BaseResult baseResult = OkNet.upload().files(pairs)
                .url(url)
                .params("imgSource", imgSource)
                .build().executeBaseResult();
        // If the upload fails, the method returns without posting the checklist, so addmedicalimg
        // is not reached for this checklist.
        if (baseResult.isSuccess()) {
            String raw = baseResult.getRaw();
            try {
                JsonObject rawObj = JsonParser.parseString(raw).getAsJsonObject();
                JsonObject dataObj = rawObj.getAsJsonObject("data");
                // The data object is expected to have keys "0" to size-1. For example, with size
                // 4, index 0 is paired with key "2" and index 1 with key "3". With an odd size no
                // relation is updated, but the checklist is still posted below.
                int size = dataObj.size();
                // 前一半为imgStr，后一半为对应的imgUrl
                if (size % 2 == 0) {
                    for (int i = 0; i < size / 2; i++) {
                        JsonElement imgStrElement = dataObj.get(String.valueOf(i));
                        String imgStr = imgStrElement.getAsString();
                        JsonElement imgUrlElement = dataObj.get(String.valueOf(i + size / 2));
                        String imgUrl = imgUrlElement.getAsString();
                        Logger.d("ImgRelates", "imgStr:" + imgStr + ",imgUrl:" + imgUrl);
                        // The relation is located by checklist id and position i, so position i of
                        // the upload order must match the relation's image index.
                        BrzDbImgRelates.updateImg(getApplicationContext(), imgStr, imgUrl, checkList.checklistId, i);
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged, and execution still falls through to the
                // checklist post.
                Logger.e("ImgRelates", e.getMessage());
            }
            //上传检查检验记录
            addmedicalimg(checkList);
        }
    }
}
