/*
 * Wraps a full-screen BaseDialog that shows a device animation while a BLE scan runs. show and
 * hide synchronize on a private lock and post their work to the main thread. Hiding the dialog or
 * cancelling it stops the BleManager scan.
 */
package com.dranotra.dell.brz002.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.dranotra.baseble.BleManager;
import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.Logger;

public class BreatheDeviceDialog {
    private static final String TAG = "breathe";

    public final BaseDialog mDialog;
    /**
     * Bound to the context's main looper; hide clears every callback and message queued on it.
     */
    private final Handler handler;
    private Context mContext;
    private final Object object = new Object();

    public BreatheDeviceDialog(Context context) {
        mContext = context;
        handler = new Handler(context.getMainLooper());
        // Throws NullPointerException if the context does not resolve to an Activity, since the
        // dialog is built on one.
        mDialog = newDialog(Objects.requireNonNull(getActivity(context)));
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void hide() {
        synchronized (object) {
            //取消隐藏的任务调度
            handler.removeCallbacksAndMessages(null);
            if (mDialog == null) return;
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage() + "");
                }
                // Runs even when dismiss threw, so the scan is stopped either way.
                BleManager.getInstance().stopScan();
            });
        }
    }

    private Activity getActivity(Context context) {
        if (context != null) {
            // A non-null context replaces the stored one; with null, the context kept last is
            // used.
            mContext = context;
        }
        return ActivityUtils.getActivityByContext(mContext);
    }

    public void show() {
        synchronized (object) {
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                // Skips showing when no Activity can be found for the stored context.
                if (getActivity(mContext) == null) return;

                try {
                    mDialog.show();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage() + "");
                }

                ImageView imageView = mDialog.findViewById(R.id.iv_device);
                // The animation is loaded after show, so the view lookup runs on the shown dialog.
                LoaderFactory.getInstance().getImage().displayGif(R.drawable.s_r_450_201040, imageView);
            });
        }
    }

    /**
     * 构造
     */
    private BaseDialog newDialog(Activity activity) {
        return new BaseDialog.Builder(activity)
                .fullWidth()
                .fullHeight()
                .setContentView(R.layout.dialog_course_breathe_device)
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    BleManager.getInstance().stopScan();
                })
                .create();
    }
}
