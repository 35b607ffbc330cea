/*
 * Runs an Alipay SDK payment for an order string through a PayTask built on the Activity resolved
 * from the given Context, and returns the SDK's result map.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import wbr.com.libbase.base.alipay.AlipayProcessor;
import wbr.com.libbase.utils.ActivityUtils;

public class AlipayImpl implements AlipayProcessor {

  @Override
  public Map<String, String> payV2(Context context, String orderInfo, boolean isShow) {
    try {
      PayTask payTask = new PayTask(ActivityUtils.getActivityByContext(context));
      return payTask.payV2(orderInfo, isShow);
    } catch (Exception e) {
      e.printStackTrace();
      return new HashMap<>();
    }
  }
}
