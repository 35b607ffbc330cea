/*
 * Hosts a dialog whose theme, layout, view setup, window style and cancel and dismiss reactions
 * all come from one DialogLayoutCallback. init must run before show. It resolves the
 * FragmentActivity from the given context and stores the callback. The lifecycle methods then use
 * that callback in turn: bindTheme builds the dialog, bindLayout inflates the view, initView fills
 * it and setWindowStyle adjusts the window on start. When init was not called, show returns at
 * once because the activity is null.
 */
package custom.wbr.com.libcommonview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * DialogFragment 基类：子类在 init 中传入 {@link DialogLayoutCallback}，由它提供主题、布局和窗口样式，
 * 之后调用 show() 显示在 init 所给 context 的 Activity 上。
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Null when the context given to init does not lead to a FragmentActivity; show then does
     * nothing.
     */
    private FragmentActivity mActivity;
    private DialogLayoutCallback mLayoutCallback;

    /**
     * Returns this, so the call can be chained straight into show().
     */
    public BaseDialogFragment init(Context context, DialogLayoutCallback layoutCallback) {
        mActivity = getFragmentActivity(context);
        mLayoutCallback = layoutCallback;
        return this;
    }

    /**
     * 显示在 init 时所给的 Activity 上，Activity 已结束或已保存状态时不显示。
     */
    public void show() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // Committing a fragment transaction after the activity's state has been saved throws
        // IllegalStateException, so showing is skipped instead.
        if (mActivity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // The runtime class's simple name is used as the fragment tag, so each subclass gets its
        // own tag.
        show(mActivity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建（旋转、进程恢复）时没有调用 init，没有可显示的布局：不再显示，直接关闭
        if (mLayoutCallback == null) {
            // With showsDialog off, the fragment builds no dialog, so onCreateDialog is not asked
            // for a theme from the missing callback.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AppCompatDialog(requireContext(), mLayoutCallback.bindTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns no view when there is no callback; together with the dismissal in onCreate, this
        // leaves nothing on screen.
        return mLayoutCallback == null ? null : inflater.inflate(mLayoutCallback.bindLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutCallback.initView(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window is only styled when both the dialog and its window exist; for a
                // fragment that does not show as a dialog, getDialog is null and this step is
                // skipped.
                mLayoutCallback.setWindowStyle(window);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        mLayoutCallback.onCancel(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        mLayoutCallback.onDismiss(this);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. For example, a
     * ContextThemeWrapper around a FragmentActivity yields that activity. An Activity that is not
     * a FragmentActivity yields null, and so does an application context, whose chain ends without
     * an Activity.
     */
    private static FragmentActivity getFragmentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
