/*
 * Module API for a payment call that takes order info and returns a string result map.
 */
package wbr.com.libbase.base.alipay;

import android.content.Context;

import java.util.Map;

import wbr.com.libbase.IModuleApi;

public interface AlipayProcessor extends IModuleApi {
    Map<String, String> payV2(Context context, String orderInfo, boolean isShowLoading);
}
