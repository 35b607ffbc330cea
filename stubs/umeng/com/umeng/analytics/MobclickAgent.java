// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics
// service here, so every call is accepted and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /**
     * Does nothing here, unlike Umeng, which records the event.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
