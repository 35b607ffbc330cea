/*
 * Helpers for the status and navigation bars: reading the status bar height from system resources,
 * pushing a view below a transparent status bar, and setting colour, light mode and navigation bar
 * visibility. On Android R and later, light mode and navigation visibility go through the window's
 * WindowInsetsController. Earlier versions toggle the older system UI visibility flags on the
 * decor view.
 */
package wbr.com.libbase.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * 状态栏 / 导航栏
 */
public class BarUtils {

    /** 记录 View 已加过状态栏高度的 tag key，避免重复加 */
    private static final int KEY_OFFSET = -123;

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looked up by name in the platform resources; a result of 0 means the name was not found,
        // and the height then falls back to 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 给 View 的上外边距加一个状态栏高度（透明状态栏时让标题栏让出位置）。同一个 View 只加一次。
     */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        Object haveSetOffset = view.getTag(KEY_OFFSET);
        // The tag stays on the view, so a second call does not stack margins: a topMargin of 10
        // with a 72 px bar becomes 82 once and stays 82.
        if (haveSetOffset != null && (Boolean) haveSetOffset) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only layout params that support margins can be shifted; any other kind leaves the view
        // untouched and the tag unset.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lp;
        layoutParams.setMargins(layoutParams.leftMargin,
                layoutParams.topMargin + getStatusBarHeight(),
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        // Setting the params again triggers a new layout pass after they were edited in place.
        view.setLayoutParams(layoutParams);
        view.setTag(KEY_OFFSET, true);
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Window window, int color) {
        // A translucent status flag draws its own scrim, and the bar colour is only painted when
        // the window draws system bar backgrounds, so both flags change before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarTransparent(Activity activity) {
        setStatusBarTransparent(activity.getWindow());
    }

    /**
     * 透明状态栏：内容延伸到状态栏下面（导航栏不受影响）
     */
    @SuppressWarnings("deprecation")
    public static void setStatusBarTransparent(Window window) {
        View decorView = window.getDecorView();
        // ORed into the existing flags so that light mode or navigation flags set earlier are
        // kept; LAYOUT_STABLE keeps the insets steady when bars show or hide.
        int option = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        setStatusBarColor(window, Color.TRANSPARENT);
    }

    /**
     * 状态栏浅色模式：true 时状态栏文字/图标为深色（适合浅色背景），false 时为浅色
     */
    @SuppressWarnings("deprecation")
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // The mask limits the change to the light-status-bar bit and leaves other
                // appearance bits as they are; without a controller nothing changes.
                controller.setSystemBarsAppearance(
                        isLightMode ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
            return;
        }
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (isLightMode) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only that bit, so other visibility flags survive.
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    /**
     * 显示 / 隐藏导航栏；隐藏时从屏幕边缘滑动可临时呼出
     */
    @SuppressWarnings("deprecation")
    public static void setNavBarVisibility(Activity activity, boolean isVisible) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller == null) {
                return;
            }
            if (isVisible) {
                controller.show(WindowInsets.Type.navigationBars());
            } else {
                // Set before hiding, so a swipe from the edge brings the bar back temporarily;
                // showing does not reset this behaviour.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                controller.hide(WindowInsets.Type.navigationBars());
            }
            return;
        }
        View decorView = window.getDecorView();
        // Both flags are added or removed together: HIDE_NAVIGATION alone brings the bar back on
        // the first touch, and IMMERSIVE_STICKY hides swiped-in bars again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int vis = decorView.getSystemUiVisibility();
        if (isVisible) {
            vis &= ~uiOptions;
        } else {
            vis |= uiOptions;
        }
        decorView.setSystemUiVisibility(vis);
    }
}
