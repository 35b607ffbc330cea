// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView (the popup library is not served by any
// registry). Own code: the popup is a FrameLayout holding the subclass's layout, shown in a
// android.app.Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private boolean created;
    protected boolean dismissOnBackPressed = true;
    protected boolean dismissOnTouchOutside = true;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout inflated into the popup the first time it is shown; 0 when the subclass builds its
     * views itself in onCreate().
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Width of the popup in pixels; 0 wraps the content. */
    protected int getPopupWidth() {
        return 0;
    }

    /** Largest width of the popup in pixels; 0 for no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Where the dialog window places the popup. */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** Drawable behind the popup's content; null keeps the layout's own background. */
    protected Drawable getPopupBackground() {
        return null;
    }

    /**
     * Called once, after the layout has been inflated and before the popup first shows: the
     * place to look up views and set listeners.
     */
    protected void onCreate() {
    }

    /** Called each time the popup has been dismissed. */
    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, this, true);
            }
            Drawable background = getPopupBackground();
            if (background != null) {
                setBackground(background);
            }
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            dialog.setOnDismissListener(d -> onDismiss());
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(getPopupGravity());
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = popupWidth();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        }
        // The popup appears and leaves at once in a plain Dialog, whereas XPopup's BasePopupView
        // plays show and dismiss animations.
        dialog.show();
        return this;
    }

    private int popupWidth() {
        int width = getPopupWidth();
        int max = getMaxWidth();
        if (width <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return max > 0 ? Math.min(width, max) : width;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
