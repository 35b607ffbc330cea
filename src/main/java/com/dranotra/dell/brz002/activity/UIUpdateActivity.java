/*
 * Asks the server whether a newer app version exists and drives the download and install of the
 * update. doBusiness shows the running version and sends the check request asynchronously. The
 * callback packs the result into a UICheckVersionBean and posts it on EventBus, and the
 * MAIN-thread subscriber handles it on the main thread. The activity registers with EventManager
 * in initView and unregisters in onDestroy, which brackets the time it can receive these events.
 * An EventApkDownload event asks for install permission and then starts the installer for the
 * downloaded file.
 */
package com.dranotra.dell.brz002.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bean.UICheckVersionBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.event.EventApkDownload;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.UpDownload;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.APKVersionCodeUtils;
import wbr.com.libbase.utils.IntentUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 功能描述：app 更新页面
 */
public class UIUpdateActivity extends BaseActivity {

    /**
     * Created in bindViews and shared by the update button and showAlertUpdate, so bindViews must
     * run before either is used.
     */
    UpDownload upDownload;
    private Button btn_update;

    @Override
    public int getLayoutId() {
        return R.layout.ui_activity_update;
    }


    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        bindViews();
        EventManager.register(this);
    }

    @Override
    public void doBusiness() {

        String appVer = APKVersionCodeUtils.getVerName(this);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("当前版本V" + appVer);
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "brz002");
        params.put("appVer", appVer);
        params.put("changeOs", "2");
        params.put("osType", "1");
        // The loading dialog is hidden only in the version-result subscriber, so that event is
        // what dismisses it.
        mDialog.show("正在获取版本信息...");
        //检查版本号
        checkversion(params);
    }

    private void checkversion(Map<String, Object> params) {
        String baseUrl = SpfUser.getBaseUrl();
        OkNet.post().url(baseUrl + "sys/checkversion").upJson(params).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                UICheckVersionBean checkBean = new UICheckVersionBean();
                checkBean.setCode(result.getResultCode());
                checkBean.setMsg(result.getResultMsg());
                // The data part is converted for every result code but is read only when the code
                // is 1.
                checkBean.setData((UICheckVersionBean.DataBean) result.convert(new TypeToken<UICheckVersionBean.DataBean>() {
                }.getType()));
                // Views are not touched in this callback; the MAIN-thread subscriber receives the
                // bean and updates them.
                EventBus.getDefault().post(checkBean);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UICheckVersionBean checkBean) {
        mDialog.hide();
        if (checkBean != null) {
            switch (checkBean.getCode()) {
                case 1://有新版本更新
                    TextView tv_version = findViewById(R.id.tv_version);
                    tv_version.setText("检测到最新版本V" + checkBean.getData().getAppVer());
                    // The update button stays hidden from bindViews until a result with code 1
                    // arrives, and the download URL is stored before the alert is shown.
                    btn_update.setVisibility(View.VISIBLE);
                    SpfUser.getInstance().setApkUpdateUrl(checkBean.getData().getUrl());
                    showAlertUpdate(checkBean);
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                default:
                    String baseUrl = SpfUser.getBaseUrl();
                    // Error messages that contain the base URL are replaced with a string
                    // resource, so the server address never appears in the toast.
                    if (checkBean.getMsg().contains(baseUrl)) {
                        ToastUtils.showToast(this, getResources().getString(R.string.error_code3));
                    } else {
                        ToastUtils.showToast(this, checkBean.getMsg());
                    }
                    break;

            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventApkDownload eventApkDownload) {
        // If install permission needs explaining, a non-cancelable dialog either continues the
        // request or cancels it. Once permission is granted, the installer opens for the event's
        // file path and this activity finishes. Any exception while building or starting the
        // install intent shows a toast and leaves the activity open.
        AndPermission.with(this)
                .install()
                .rationale((context, filePath, executor) -> {
                    BaseDialog dialog1 = new BaseDialog.Builder(this)
                            .setCancelable(false)
                            .setContentView(R.layout.dialog_custom)
                            .setText(R.id.dialog_message, "应用需要安装权限来更新，是否开启")
                            .setOnClickListener(R.id.dialog_confirm, (dialog, confirm) -> executor.execute())
                            .setOnClickListener(R.id.dialog_cancel, (dialog, cancel) -> {
                                dialog.dismiss();
                                executor.cancel();
                            })
                            .create();
                    dialog1.show();
                })
                .onGranted(file -> {
                    try {
                        Intent installAppIntent = IntentUtils.getInstallAppIntent(this, eventApkDownload.filePath);
                        startActivity(installAppIntent);
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showToast(this, "安装失败");
                        e.printStackTrace();
                    }
                })
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    private void bindViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("版本更新");
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setVisibility(View.GONE);
        upDownload = new UpDownload(this);
        btn_update.setOnClickListener(v -> upDownload.download());
    }


    private void showAlertUpdate(UICheckVersionBean checkBean) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        upDownload.showAlert(checkBean.getData().getChangeType(), checkBean.getData().getAppVer(), this,
                checkBean.getData().getReadme(), progressDialog, true);
    }
}
