/*
 * Builds a full-screen loading dialog on BaseDialogFragment, whose callback supplies the theme,
 * layout and window setup.
 */
package custom.wbr.com.libcommonview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import custom.wbr.com.libcommonview.R;

import wbr.com.libbase.utils.BarUtils;

public class LoadingDialog extends BaseDialogFragment {

    /**
     * Returns this so setup can be chained. Passing null makes the dialog non-cancelable;
     * otherwise, cancelling runs the given Runnable.
     */
    public LoadingDialog init(Context context, final Runnable onCancelListener) {
        super.init(context, new DialogLayoutCallback() {
            @Override
            public int bindTheme() {
                return R.style.CommonLoadingDialogStyle;
            }

            @Override
            public int bindLayout() {
                return R.layout.common_dialog_loading;
            }

            @Override
            public void initView(BaseDialogFragment fragment, View rootView) {
                setCancelable(onCancelListener != null);
            }

            @Override
            public void setWindowStyle(Window window) {
                // Matching the parent in both directions and making the status bar transparent
                // lets the dialog cover the whole screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // 透明状态栏
                BarUtils.setStatusBarColor(window, Color.TRANSPARENT);
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                // Guarded because null is allowed and means there is no cancel action.
                if (onCancelListener != null) {
                    onCancelListener.run();
                }
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {

            }
        });
        return this;
    }
}
