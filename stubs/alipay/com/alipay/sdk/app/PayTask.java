// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): no payment service here, so
// every payment answers unpaid, with the result map a cancelled payment gives
// (resultStatus "6001"). Only a test may make the next call answer otherwise, through
// setNextResult; nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Result code of a payment the user cancelled. */
    private static final String STATUS_CANCELLED = "6001";

    private static Map<String, String> sNextResult;

    /**
     * The SDK shows its pay screen over this activity; there is none to show here.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Answers with the keys resultStatus, result and memo, as the SDK does.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // This returns at once, unlike the SDK's payV2, which blocks until the pay screen closes
        // and must not run on the main thread.
        Map<String, String> next;
        synchronized (PayTask.class) {
            next = sNextResult;
            sNextResult = null;
        }
        if (next != null) {
            return new HashMap<>(next);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    /**
     * Test hook: the map the next payV2 call returns (once); null restores the unpaid answer.
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        sNextResult = result == null ? null : new HashMap<>(result);
    }
}
