/*
 * Static d and e pass tag and message unchanged to Logger's methods of the same name.
 */
package wbr.com.libbase;

import wbr.com.libbase.utils.Logger;

/**
 * 旧的日志入口，转给 utils.Logger。
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
