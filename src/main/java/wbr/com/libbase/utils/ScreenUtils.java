/*
 * Measures the display and the app's usable area in pixels, through window metrics from Android 11
 * on and through the default Display before that. Each public getter measures anew and takes one
 * entry of a {width, height} array, so a rotation between two calls can mix orientations.
 */
package wbr.com.libbase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * 屏幕尺寸（像素）。
 * Screen：整块屏幕（含状态栏、导航栏）；AppScreen：应用可用的区域（不含系统栏占去的部分）。
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }

    public static int getAppScreenWidth(Context context) {
        return getAppScreenSize(context)[0];
    }

    public static int getAppScreenHeight(Context context) {
        return getAppScreenSize(context)[1];
    }

    @SuppressWarnings("deprecation")
    private static int[] getScreenSize(Context context) {
        WindowManager wm = getWindowManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Maximum window metrics cover the whole display with system bars included, like
            // getRealSize below.
            android.graphics.Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            return new int[]{bounds.width(), bounds.height()};
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    @SuppressWarnings("deprecation")
    private static int[] getAppScreenSize(Context context) {
        WindowManager wm = getWindowManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.view.WindowMetrics metrics = wm.getCurrentWindowMetrics();
            // Visibility is ignored, so bars hidden in immersive mode are still taken off. Status
            // bar insets are not in the mask and stay in the height.
            android.graphics.Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                    android.view.WindowInsets.Type.navigationBars()
                            | android.view.WindowInsets.Type.displayCutout());
            // Bounds of 1080x2400 with a 126 navigation bar at the bottom and an 80 cutout at the
            // top give 1080x2194.
            return new int[]{metrics.getBounds().width() - insets.left - insets.right,
                    metrics.getBounds().height() - insets.top - insets.bottom};
        }
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return new int[]{point.x, point.y};
    }

    private static WindowManager getWindowManager(Context context) {
        // Activity 自带的 WindowManager 能反映多窗口等情况；其他 Context 用系统服务
        if (context instanceof Activity) {
            return ((Activity) context).getWindowManager();
        }
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
