/*
 * Hides and shows the soft keyboard, reports changes in its height, and clears input-method
 * references to an activity's views. The height listener is a global layout listener on the
 * window's content view, kept in that view's tag so the unregister method can find and remove it.
 * Each layout pass recomputes the height and calls back only when it differs. Height comes from
 * window insets on Android 11 and later, and from the visible display frame minus the navigation
 * bar before that.
 */
package wbr.com.libbase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /** 存放在 content view 上的全局布局监听，注销时取出 */
    private static final int TAG_ON_GLOBAL_LAYOUT_LISTENER = -8;

    /**
     * 关闭软键盘（当前焦点所在窗口）
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still carries the window token that
            // hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    /**
     * 关闭软键盘（如对话框的窗口）
     */
    public static void hideSoftInput(Window window) {
        View view = window.getCurrentFocus();
        if (view == null) {
            view = window.getDecorView();
        }
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = getImm(view.getContext());
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showSoftInput(View view) {
        // requestFocus does nothing on a view that is not focusable, so both flags are set before
        // it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = getImm(view.getContext());
        imm.showSoftInput(view, 0);
    }

    /**
     * 监听软键盘高度变化（弹出时为键盘高度，收起时为0），只在高度变化时回调。
     * 同一窗口只保留一个监听，重复注册会替换旧的。
     */
    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        final Window window = activity.getWindow();
        // Removing any earlier listener first keeps one listener per window, since the tag slot
        // holds only one.
        unregisterSoftInputChangedListener(window);
        final View contentView = window.findViewById(android.R.id.content);
        // A one-element array lets the lambda update the last height. It starts at the current
        // height, so a layout pass with the keyboard unchanged sends no callback.
        final int[] lastHeight = {getSoftInputHeight(window)};
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
            int height = getSoftInputHeight(window);
            if (lastHeight[0] != height) {
                lastHeight[0] = height;
                listener.onSoftInputChanged(height);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The tag is the only reference kept to the lambda, and unregister needs it to remove the
        // listener.
        contentView.setTag(TAG_ON_GLOBAL_LAYOUT_LISTENER, onGlobalLayoutListener);
    }

    public static void unregisterSoftInputChangedListener(Window window) {
        final View contentView = window.findViewById(android.R.id.content);
        // Nothing can be registered without a content view, so this returns without error.
        if (contentView == null) {
            return;
        }
        Object tag = contentView.getTag(TAG_ON_GLOBAL_LAYOUT_LISTENER);
        if (tag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) tag);
            contentView.setTag(TAG_ON_GLOBAL_LAYOUT_LISTENER, null);
        }
    }

    /**
     * 软键盘当前高度（像素），未弹出为0
     */
    private static int getSoftInputHeight(Window window) {
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null || !insets.isVisible(WindowInsets.Type.ime())) {
                return 0;
            }
            int ime = insets.getInsets(WindowInsets.Type.ime()).bottom;
            int nav = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            // The navigation bar height is taken off the IME inset: 900 and 130 give 770, and the
            // result never goes below 0.
            return Math.max(0, ime - nav);
        }
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        // This is the distance from the decor view's bottom to the bottom of the visible frame: a
        // decor bottom of 2340 and a visible bottom of 1440 give 900.
        int delta = Math.abs(decorView.getBottom() - outRect.bottom);
        // 差值不超过导航栏高度时视为键盘未弹出
        int navBarHeight = getNavBarHeight(window.getContext());
        // With a 130 navigation bar, a delta of 900 gives 770 and a delta of 100 gives 0.
        return delta <= navBarHeight ? 0 : delta - navBarHeight;
    }

    private static int getNavBarHeight(Context context) {
        android.content.res.Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimension resource.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Android 10 以前 InputMethodManager 会一直持有最后获得焦点的 View，导致 Activity 泄漏；
     * 这里把指向本 Activity 的引用清掉。Android 10 起系统已修复，不做处理。
     */
    public static void fixSoftInputLeaks(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        InputMethodManager imm = getImm(activity);
        String[] leakViews = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
        for (String leakView : leakViews) {
            try {
                Field leakViewField = InputMethodManager.class.getDeclaredField(leakView);
                leakViewField.setAccessible(true);
                Object obj = leakViewField.get(imm);
                if (!(obj instanceof View)) {
                    continue;
                }
                View view = (View) obj;
                // Only views whose root is this activity's decor root are cleared; references to
                // another window's views stay.
                if (view.getRootView() == activity.getWindow().getDecorView().getRootView()) {
                    leakViewField.set(imm, null);
                }
            } catch (Throwable ignore) {
                // 该系统版本没有这个字段
            }
        }
    }

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
