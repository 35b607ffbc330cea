/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers, and checks whether that
 * Activity can still be used.
 */
package wbr.com.libbase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Activity 相关
 */
public class ActivityUtils {

    /**
     * 从 Context（可能被 ContextWrapper 包了几层）找出所属的 Activity；
     * 找不到，或 Activity 已在 finish / 已销毁时返回 null。
     */
    public static Activity getActivityByContext(Context context) {
        Context ctx = context;
        while (ctx != null) {
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                return isActivityAlive(activity) ? activity : null;
            }
            // Example: an Application context is a wrapper whose base is not a wrapper, so the
            // walk ends at that base and returns null.
            if (ctx instanceof ContextWrapper) {
                Context base = ((ContextWrapper) ctx).getBaseContext();
                // Guards against a wrapper that returns itself as its base, which would otherwise
                // loop forever.
                if (base == ctx) {
                    break;
                }
                ctx = base;
            } else {
                break;
            }
        }
        return null;
    }

    /**
     * 不为 null、没有在 finish、也没有被销毁
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
