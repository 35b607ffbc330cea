/*
 * Every request goes through one IWXAPI that getApi creates and registers on first use. auth sends
 * a SendAuth request with a fixed scope. share and shareCircle both build a web-page message
 * through send and differ only in the scene value.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wbr.com.libbase.base.wx.WxProcessor;

/**
 * WxProcessor on the WeChat open SDK: sign-in asks WeChat for an auth code (WXEntryActivity posts
 * it as a WxEvent), sharing sends a web page to a chat or to the moments.
 */
public class WxImpl implements WxProcessor {

  /**
   * The app id registered with WeChat's open platform for this app.
   */
  public static final String APP_ID = "wx0000000000000000";

  private IWXAPI api;

  @Override
  public IWXAPI getApi(Context context) {
    // Created once from the application context, so a passed Activity is not kept alive by the
    // cached api; registerApp runs only on that first call.
    if (api == null) {
      api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
      api.registerApp(APP_ID);
    }
    return api;
  }

  @Override
  public void auth(Context context) {
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    // The current time in milliseconds, so consecutive requests carry different state values.
    req.state = String.valueOf(System.currentTimeMillis());
    getApi(context).sendReq(req);
  }

  @Override
  public void share(Context context, String url, String title, String content) {
    send(context, url, title, content, SendMessageToWX.Req.WXSceneSession);
  }

  @Override
  public void shareCircle(Context context, String url, String title, String content) {
    send(context, url, title, content, SendMessageToWX.Req.WXSceneTimeline);
  }

  private void send(Context context, String url, String title, String content, int scene) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = content;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The prefix plus a timestamp gives each request its own transaction id.
    req.transaction = "webpage" + System.currentTimeMillis();
    req.message = msg;
    req.scene = scene;
    getApi(context).sendReq(req);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // WeChat answers through WXEntryActivity, not through onActivityResult.
  }
}
