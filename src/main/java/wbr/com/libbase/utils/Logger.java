/*
 * Thin wrappers over android.util.Log at debug, info, warning and error levels; the one-argument
 * forms pass TAG to the two-argument forms.
 */
package wbr.com.libbase.utils;

import android.util.Log;

/**
 * 日志。不带 tag 的方法使用默认 tag；msg 为 null 时打印 "null"。
 */
public class Logger {

    /**
     * Every one-argument method logs under this tag.
     */
    private static final String TAG = "brz";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
