package wbr.com.libbase.base.wx;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import wbr.com.libbase.IModuleApi;

/**
 * 微信登陆
 */
public interface WxProcessor extends IModuleApi {


    /**
     * 获取API
     * @param context
     * @return
     */
    IWXAPI getApi(Context context);

    /**
     * 微信身份认证，获取身份认证的CODE
     *
     * @param context
     */
    void auth(Context context);

    /**
     * 分享
     * @param context
     * @param url
     * @param title
     */
    void share(Context context, String url, String title, String content);

    /**
     * 朋友圈分享
     * @param context
     * @param url
     * @param title
     */
    void shareCircle(Context context, String url, String title, String content);

    /**
     * 当前的页面需要监听onActivityResult事件回传结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
