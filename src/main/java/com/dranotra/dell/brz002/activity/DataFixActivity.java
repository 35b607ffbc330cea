/*
 * Repairs locally stored data for three kinds of record (checklists with their images,
 * blood-oxygen records and medicine entries), each started from its own button after a
 * confirmation dialog. Each repair shows the inherited progress dialog, does all its work on the
 * ArchTaskExecutor disk-IO thread, and downloads server pages numbered from 0 until an empty page
 * or a failed request, storing every returned item locally. The checklist and oxygen repairs first
 * push pending local additions and deletions to the server. Every repair ends by posting its
 * outcome back to the main thread, where showAlertResult offers an app restart or a failure
 * notice.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.BrzDbRefresh;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libnewwork.FixApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.ActivityListUtils;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.StringUtil;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

/**
 * getLayoutId supplies the layout and initView binds the views that doBusiness then uses, so
 * doBusiness needs initView to have run first or its fields are still null.
 */
public class DataFixActivity extends BaseActivity {

    private static final String TAG = "logger.fix";
    private ImageView titleLeft;
    private TextView tvTitle;
    /**
     * Each of the three buttons starts one repair flow; tvDesc only shows the help text set in
     * doBusiness.
     */
    private TextView btnFixYaopinku, btnFixBingli, btnFixXueyang, tvDesc;

    @Override
    public int getLayoutId() {
        return R.layout.activity_data_fix;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        titleLeft = (ImageView) findViewById(R.id.title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnFixYaopinku = (TextView) findViewById(R.id.btn_fix_yaopinku);
        btnFixBingli = (TextView) findViewById(R.id.btn_fix_bingli);
        btnFixXueyang = (TextView) findViewById(R.id.btn_fix_xueyang);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    public void doBusiness() {
        tvTitle.setText("数据异常修复");
        titleLeft.setOnClickListener(v -> finish());
        // Cancelling only dismisses the dialog; confirming dismisses it and then starts the
        // repair, so nothing touches the data unless the user confirms.
        btnFixBingli.setOnClickListener(v -> {
            BaseDialog dialog = new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom_reversal)
                    .setText(R.id.dialog_message, "修复过程中可能会有其他的数据异常，是否确认修复")
                    .setText(R.id.dialog_confirm, "确认")
                    .setText(R.id.dialog_cancel, "取消")
                    .setOnClickListener(R.id.dialog_cancel, (dialog1, view1) -> dialog1.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, view1) -> {
                        dialog1.dismiss();
                        fixChecklist();
                    })
                    .create();
            dialog.show();

        });
        tvDesc.setText(StringUtil.ToDBC("在使用该应用中如遇数据异常，如病历数据丢失，药品数据不全等问题，请选择列表中的相关功能尝试修复"));
        // Same confirmation pattern as above, here leading to the blood-oxygen repair.
        btnFixXueyang.setOnClickListener(v -> {
            BaseDialog dialog = new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom_reversal)
                    .setText(R.id.dialog_message, "修复过程中可能会有其他的数据异常，是否确认修复")
                    .setText(R.id.dialog_confirm, "确认")
                    .setText(R.id.dialog_cancel, "取消")
                    .setOnClickListener(R.id.dialog_cancel, (dialog1, view1) -> dialog1.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, view1) -> {
                        dialog1.dismiss();
                        fixOxygen();
                    })
                    .create();
            dialog.show();
        });
        // Same confirmation pattern, leading to the medicine repair, which has no upload step.
        btnFixYaopinku.setOnClickListener(v -> {
            BaseDialog dialog = new BaseDialog.Builder(this)
                    .setContentView(R.layout.dialog_custom_reversal)
                    .setText(R.id.dialog_message, "修复过程中可能会有其他的数据异常，是否确认修复")
                    .setText(R.id.dialog_confirm, "确认")
                    .setText(R.id.dialog_cancel, "取消")
                    .setOnClickListener(R.id.dialog_cancel, (dialog1, view1) -> dialog1.dismiss())
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, view1) -> {
                        dialog1.dismiss();
                        fixMedicine();
                    })
                    .create();
            dialog.show();
        });
    }

    /**
     * Reached on the main thread from all three repairs through postToMainThread. It hides the
     * progress dialog first so it never stays open, and builds no result dialog once the activity
     * is finishing.
     */
    private void showAlertResult(boolean success) {
        mDialog.hide();
        if (isFinishing()) {
            return;
        }
        if (success) {
            // The success dialog cannot be cancelled, so its restart button is the only way to
            // close it.
            BaseDialog dialog = new BaseDialog.Builder(DataFixActivity.this)
                    .setContentView(R.layout.dialog_custom_reboot)
                    .setText(R.id.dialog_message, "已完成修复")
                    .setText(R.id.dialog_confirm, "重启APP")
                    .setCancelable(false)
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, view) -> {
                        dialog1.dismiss();
                        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start SplashActivity from it. Because the current process is
                        // killed afterwards, that launch runs in a new process.
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        ActivityListUtils.removeALLActivity_();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    })
                    .create();
            dialog.show();
        } else {
            BaseDialog dialog = new BaseDialog.Builder(DataFixActivity.this)
                    .setContentView(R.layout.dialog_custom_reboot)
                    .setText(R.id.dialog_message, "修复失败，请检查后重试")
                    .setText(R.id.dialog_confirm, "确认")
                    .setOnClickListener(R.id.dialog_confirm, (dialog1, view) -> dialog1.dismiss())
                    .create();
            dialog.show();
        }
    }


    private void fixChecklist() {
        mDialog.show("正在恢复数据...", false);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // The local upload has to run before the download loop: syncChecklist clears both
            // local tables at its end once no new checklist is left unsent, so reversing the order
            // would delete the records just restored.
            syncChecklist(); //先上传本地数据
            // This list is non-empty only when some new checklist failed to upload. In that case
            // syncChecklist left both tables intact, so the repair reports failure without
            // downloading anything.
            if (!BrzDbCheckList.loadAllByStatus(getApplicationContext(), 1, BrzDbCheckList.class).isEmpty()) {
                ArchTaskExecutor.getInstance().postToMainThread(() -> showAlertResult(false));
                return;
            }
            // Pages are requested from 0 upward, with page++ advancing after each call. Example:
            // pages 0 and 1 return items and page 2 is empty, so three requests are made and
            // success stays true. A failed call stops the loop at once, and items from earlier
            // pages remain stored.
            boolean hasNext = true;
            int page = 0;
            boolean success = true;
            while (hasNext) {
                FixApi.FixResult result = FixApi.fixChecklist(SpfUser.getInstance().getCurrUserId(), page++, 10, 10, null, null, null);
                if (!result.success) {
                    success = false;
                    break;
                } else {
                    mDialog.show("正在恢复数据,已完成:" + result.progress + "%");
                    if (result.result.isEmpty()) {
                        hasNext = false;
                    } else {
                        for (Object item : result.result) {
                            // Each item is cast to BrzDbCheckList. Before its own netOperation
                            // call, each of its image relations is marked valid and given the
                            // parent's checklistId, which ties the stored images to the checklist.
                            BrzDbCheckList checkList = (BrzDbCheckList) item;
                            checkList.netOperation(this);
                            for (BrzDbImgRelates relates : checkList.imgRelates) {
                                relates.validFlag = true;
                                relates.checklistId = checkList.checklistId;
                                relates.netOperation(this);
                            }
                        }
                    }
                }
            }
            // The sleep blocks only this worker thread, keeping the success text visible for two
            // seconds. showAlertResult hides the dialog again afterwards either way.
            if (success) {
                mDialog.show("数据恢复成功", false);
                SystemClock.sleep(2000);
                mDialog.hide();
            }
            // success is reassigned inside the loop, so the lambda needs this effectively final
            // copy.
            boolean finalSuccess = success;
            ArchTaskExecutor.getInstance().postToMainThread(() -> showAlertResult(finalSuccess));
        });
    }

    /**
     * Sends the token, the checklist id and the current time. Only on server success is
     * netOperation called on the local row; otherwise the row is left unchanged and no error is
     * reported to the caller.
     */
    private void delchecklist(BrzDbCheckList checkList) {
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "checklist/delchecklist")
                .upJson("token", SpfUser.getInstance().getCurrUserToken())
                .upJson("checklistId", checkList.checklistId)
                .upJson("updateTime", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            checkList.netOperation(getApplicationContext());
        }
    }

    /**
     * Returns false when the server rejects the request; otherwise it returns whatever
     * netOperation reports. fixOxygen ignores this value, so a failed delete does not stop the
     * download.
     */
    private boolean delox(Context context, Map<String, Object> params, BrzDbBloodOxygen bloodOxygen) {
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "ox/delox")
                .upJson(params)
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            return bloodOxygen.netOperation(context);
        } else {
            return false;
        }
    }


    /**
     * Same flow as delox but against the add endpoint. Its result is also ignored by fixOxygen.
     */
    private boolean addOX(Context context, Map<String, Object> params, BrzDbBloodOxygen bloodOxygen) {
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "ox/addox")
                .upJson(params)
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            return bloodOxygen.netOperation(context);
        } else {
            return false;
        }
    }

    private void fixOxygen() {
        mDialog.show("正在恢复数据...", false);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // The upload message appears only when there are pending records; with none, the loop
            // below does nothing.
            List<BrzDbBloodOxygen> dbBloodOxygens = BrzDbBloodOxygen.loadAllNeedUpload(DataFixActivity.this, BrzDbBloodOxygen.class);
            if (!dbBloodOxygens.isEmpty()) {
                mDialog.show("正在上传数据...");
            }
            for (BrzDbBloodOxygen bloodOxygen : dbBloodOxygens) {
                // The same parameter map serves both add and delete. A record whose localStatus is
                // neither 1 nor -1 gets a map built, but no request is sent for it.
                Map<String, Object> params = new HashMap<>();
                params.put("token", SpfUser.getInstance().getCurrUserToken());
                params.put("createTime", bloodOxygen.createTime);
                params.put("updateTime", bloodOxygen.updateTime);
                params.put("oxId", bloodOxygen.oxId);
                params.put("testType", bloodOxygen.testType);
                params.put("testDay", bloodOxygen.testDay);
                params.put("ox", bloodOxygen.ox);
                params.put("heartRate", bloodOxygen.heartRate);
                params.put("bloodFlow", bloodOxygen.bloodFlow);
                params.put("remark", bloodOxygen.remark);
                params.put("status", bloodOxygen.status);
                if (bloodOxygen.localStatus == 1) { //新增数据
                    Log.d(TAG, "新增未同步记录:" + bloodOxygen.toString());
                    addOX(getApplicationContext(), params, bloodOxygen);
                } else if (bloodOxygen.localStatus == -1) { //删除数据
                    Log.d(TAG, "删除未同步记录:" + bloodOxygen.toString());
                    delox(getApplicationContext(), params, bloodOxygen);
                }
            }
            // Unlike fixChecklist, the local oxygen table is not cleared here and upload failures
            // do not abort the repair; downloaded records are simply passed to netOperation one by
            // one.
            boolean hasNext = true;
            int page = 0;
            boolean success = true;
            while (hasNext) {
                FixApi.FixResult result = FixApi.fixOxygen(SpfUser.getInstance().getCurrUserId(), page++, 10, 10, null, null, null);
                if (!result.success) {
                    success = false;
                    break;
                } else {
                    mDialog.show("正在恢复数据,已完成:" + result.progress + "%");
                    if (result.result.isEmpty()) {
                        hasNext = false;
                    } else {
                        for (Object item : result.result) {
                            BrzDbBloodOxygen bloodOxygen = (BrzDbBloodOxygen) item;
                            bloodOxygen.netOperation(this);
                        }
                    }
                }
            }
            if (success) {
                mDialog.show("数据恢复成功", false);
                SystemClock.sleep(2000);
                mDialog.hide();
                // Only the oxygen repair posts this event. It tells EventBus subscribers that
                // BrzDbBloodOxygen data changed, and it is posted only after a fully successful
                // download.
                EventBus.getDefault().post(new BrzDbRefresh(BrzDbBloodOxygen.class));
            }
            boolean finalSuccess = success;
            ArchTaskExecutor.getInstance().postToMainThread(() -> showAlertResult(finalSuccess));
        });
    }

    private void fixMedicine() {
        mDialog.show("正在恢复数据...", false);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            boolean hasNext = true;
            int page = 0;
            boolean success = true;
            while (hasNext) {
                // No user id is passed here, unlike the checklist and oxygen calls; paging and
                // stopping work exactly as in fixChecklist.
                FixApi.FixResult result = FixApi.fixMedicine(page++, 10, 10, null, null, null);
                if (!result.success) {
                    success = false;
                    break;
                } else {
                    mDialog.show("正在恢复数据,已完成:" + result.progress + "%");
                    if (result.result.isEmpty()) {
                        hasNext = false;
                    } else {
                        for (Object item : result.result) {
                            DBMedcin dbMedcin = (DBMedcin) item;
                            // collection is reset to false on every downloaded medicine. LitePal's
                            // saveOrUpdate with the medId condition updates a row already holding
                            // that medId and inserts only when none matches. Example: if medId 42
                            // is stored locally, that row is overwritten rather than duplicated.
                            dbMedcin.collection = false;
                            dbMedcin.saveOrUpdate("medId = ?", String.valueOf(dbMedcin.getMedId()));
                        }
                    }
                }
            }
            if (success) {
                mDialog.show("数据恢复成功", false);
                SystemClock.sleep(2000);
                mDialog.hide();
            }
            boolean finalSuccess = success;
            ArchTaskExecutor.getInstance().postToMainThread(() -> showAlertResult(finalSuccess));
        });
    }


    /**
     * Runs on the worker thread from fixChecklist. Each checklist is wrapped in its own try/catch,
     * so an exception on one only prints a stack trace and the loop moves on to the next.
     */
    private void syncChecklist() {
        mDialog.show("正在备份数据...");
        List<BrzDbCheckList> checkLists = BrzDbCheckList.loadAllNeedUpload(getApplicationContext(), BrzDbCheckList.class);
        for (BrzDbCheckList checkList : checkLists) {
            try {
                // New checklists that still have images with localStatus 1 upload those images
                // first. A new checklist whose images are all uploaded, or whose image list is
                // empty, is sent directly.
                if (checkList.localStatus == 1) { //新增数据
                    List<BrzDbImgRelates> dbImgRelatesList = checkList.loadDbImgRelates(getApplicationContext());
                    // If the image list is null, nothing is sent for that checklist, which keeps
                    // it among the status-1 rows checked before the wipe below.
                    if (dbImgRelatesList != null) {
                        List<String> uploadPaths = new ArrayList<>();
                        for (BrzDbImgRelates relates : dbImgRelatesList) {
                            if (relates.localStatus == 1) { //表示未上传过图片
                                uploadPaths.add(relates.localImgPath);
                            }
                        }
                        if (!uploadPaths.isEmpty()) {
                            // The images are compressed before upload. uploadImage calls
                            // addmedicalimg only when the upload request itself succeeds.
                            uploadImage(LoaderFactory.getInstance().getCompress()
                                    .compressSmallAndLarge(mActivity.getApplicationContext(), uploadPaths), checkList);
                        } else {
                            addmedicalimg(checkList);
                        }
                    }
                } else if (checkList.localStatus == -1) {//删除数据
                    delchecklist(checkList);//删除服务器对应数据
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every local checklist and image-relation row is wiped only when no new checklist is left
        // unsent; the server pages pulled afterwards become the only source of local data.
        if (BrzDbCheckList.loadAllByStatus(getApplicationContext(), 1, BrzDbCheckList.class).isEmpty()) {
            DataSupport.deleteAll(BrzDbCheckList.class);
            DataSupport.deleteAll(BrzDbImgRelates.class);
        }
        // Hides the backup message before fixChecklist goes on to its own checks and progress
        // updates.
        mDialog.hide();
    }

    /**
     * Every file is added under the same "files" part name. The checklist is sent only when the
     * upload request succeeds; a parse error or an odd key count skips the image updates, but
     * addmedicalimg still runs.
     */
    private void uploadImage(List<File> files, BrzDbCheckList checkList) {
        final Pair[] pairs = new Pair[files.size()];
        for (int i = 0; i < files.size(); i++) {
            final File file = files.get(i);
            pairs[i] = new Pair<>("files", file);
        }
        BaseResult result = OkNet.upload().files(pairs)
                .url(SpfUser.getDoctorUrl() + "file/uploadimgs")
                .params("imgType", "0")
                .params("imgSource", "2003")
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            String raw = result.getRaw();
            try {
                JsonObject jsonObject = JsonParser.parseString(raw).getAsJsonObject();
                JsonObject data = jsonObject.getAsJsonObject("data");
                int size = data.size();
                // first half of the keys holds image strings, second half the matching urls
                if (size % 2 == 0) {
                    for (int i = 0; i < size / 2; i++) {
                        final String con = data.get(String.valueOf(i)).getAsString();
                        final String url = data.get(String.valueOf(size / 2 + i)).getAsString();
                        Logger.d("ImgRelates", "imgStr:" + con + ",imgUrl:" + url);
                        BrzDbImgRelates.updateImg(getApplicationContext(), con, url, checkList.checklistId, i);
                    }
                }
            } catch (Exception e) {
                Logger.e("ImgRelates", e.getMessage());
            }
            addmedicalimg(checkList);
        }
    }


    /**
     * createTime and updateTime are both set to the moment of sending, not to the checklist's
     * stored times. Only after server success is netOperation called on the local checklist.
     */
    private void addmedicalimg(final BrzDbCheckList checkList) {
        JsonObject params = new JsonObject();
        long currTime = System.currentTimeMillis();
        params.addProperty("token", SpfUser.getInstance().getCurrUserToken());
        params.addProperty("checklistId", checkList.checklistId);
        params.addProperty("checkType", checkList.checkType);
        params.addProperty("checkDate", checkList.checkDate);
        params.addProperty("remark", checkList.remark);
        params.addProperty("createTime", TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss"));
        params.addProperty("updateTime", TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss"));
        // The relations are reloaded from the database at this point, so the imgStr and imgUrl
        // values written by updateImg in uploadImage are included in the request.
        List<BrzDbImgRelates> dbImgRelatesList = checkList.loadDbImgRelates(getApplicationContext());
        JsonArray imgRelates = new JsonArray();
        for (BrzDbImgRelates relates : dbImgRelatesList) {
            JsonObject relate = new JsonObject();
            relate.addProperty("createTime", relates.createTime);
            relate.addProperty("updateTime", relates.updateTime);
            relate.addProperty("imgStr", relates.imgStr);
            relate.addProperty("imgUrl", relates.imgUrl);
            relate.addProperty("imgNo", relates.imgNo);
            // Every relation is sent with the same fixed source value, matching the imgSource
            // parameter used in uploadImage.
            relate.addProperty("imgSourceInt", 2003);
            imgRelates.add(relate);
        }
        params.add("imgRelates", imgRelates);
        BaseResult result = OkNet.post().url(SpfUser.getBaseUrl() + "checklist/addchecklist")
                .upJson(params.toString())
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            checkList.netOperation(getApplicationContext());
        }
    }

}
