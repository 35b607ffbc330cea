/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both hand the intent to the API obtained
 * from LoaderFactory, which then calls onReq or onResp on this activity. The activity finishes
 * after either callback and has no layout of its own.
 */
package com.dranotra.dell.brz002.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.base.wx.WxEvent;

/**
 * WeChat calls back into this activity (package .wxapi, name WXEntryActivity); a granted sign-in
 * is handed to the login screen as a WxEvent carrying the auth code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderFactory.getInstance().getWx().getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when the running activity is
        // reused.
        setIntent(intent);
        LoaderFactory.getInstance().getWx().getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response is forwarded; other response types and error codes just
        // close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WxEvent(((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
