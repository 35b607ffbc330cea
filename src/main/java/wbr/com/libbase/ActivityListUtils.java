/*
 * Keeps a static list of open Activities. Adding ignores duplicates, removing also finishes the
 * Activity, and removeALLActivity_ finishes every Activity in the list but does not remove any
 * entries.
 */
package wbr.com.libbase;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityListUtils {

    private static List<Activity> oList = new ArrayList<>();

    public static void addActivity_(Activity mActivity) {
        if(null == oList) {
            oList = new ArrayList<>();
        }
        if (!oList.contains(mActivity)) {
            oList.add(mActivity);
        }
    }

    public static void removeActivity_(Activity mActivity) {
        if(null == oList) {
            oList = new ArrayList<>();
        }
        if (oList.contains(mActivity)) {
            oList.remove(mActivity);
            mActivity.finish();
        }
    }

    public static void removeALLActivity_() {
        if(null == oList) {
            oList = new ArrayList<>();
        } else {
            for (Activity mActivity : oList) {
                // The match uses the simple class name, so any Activity named UserLoginActivity,
                // in any package, is left running.
                if (!mActivity.getClass().getSimpleName().equals("UserLoginActivity"))
                    mActivity.finish();
            }
        }
    }
}
