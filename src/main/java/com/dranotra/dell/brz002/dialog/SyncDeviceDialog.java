/*
 * A progress dialog for device data sync, built through LoadViewBuilder and driven from any
 * thread. updateContent and updateProgress post work to the main looper. That work creates the
 * dialog lazily through newDialog, shows it and fills in its text views. hide dismisses the dialog
 * and sets the field back to null, so the next update builds a new dialog. The observer added to
 * the Activity's lifecycle dismisses the dialog on ON_DESTROY. The context must be set with
 * withContext. When it resolves to no Activity, updateContent, updateProgress and both hide
 * methods return without doing anything.
 */
package com.dranotra.dell.brz002.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.utils.ActivityUtils;

/**
 * 数据同步对话框
 */
public class SyncDeviceDialog {
  /**
   * Guards the lazy creation of the handler and the dialog, and the dismiss-and-clear step in both
   * hide methods.
   */
  private final Object mLock = new Object();
  private Handler mMainHandler;
  /**
   * Null until the first update runs. Both hide methods and ON_DESTROY reset it to null, which
   * makes the next update create a new dialog.
   */
  private Dialog dialog;
  private Context context;
  private boolean cancelable;
  private Runnable cancelAction;
  /**
   * Registered in newDialog when the dialog is created. On ON_DESTROY it dismisses and drops the
   * dialog so it does not outlive the Activity's window.
   */
  private final LifecycleObserver observer = (LifecycleEventObserver) (source, event) -> {
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    }
  };

  /**
   * Private, so instances come only from newBuilder().build().
   */
  private SyncDeviceDialog() {
  }

  public static LoadViewBuilder newBuilder() {
    return new LoadViewBuilder();
  }

  /**
   * Double-checked creation: the second null test inside the lock stops two threads that both saw
   * null from each creating a handler.
   */
  private Handler getMainHandler() {
    if (mMainHandler == null) {
      synchronized (mLock) {
        if (mMainHandler == null) {
          mMainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return mMainHandler;
  }

  /** 获得有效的Activity对象 */
  private Activity getValidActivity() {
    // Resolves the configured context to an Activity. A null result makes the public update and
    // hide calls return early.
    return ActivityUtils.getActivityByContext(context);
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  public void updateContent(String content) {
    Activity activity = getValidActivity();
    if (activity == null) {
      return;
    }
    // Posted to the main thread because creating, showing and changing views must happen there.
    // Each call reapplies the cancel settings to the new or reused dialog.
    getMainHandler().post(() -> {
          dialog = newDialog(activity);
          dialog.setCancelable(cancelable);
          if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
          }
          // Back or outside-touch cancel runs cancelAction and then hide. hide clears the field,
          // so a later update creates a new dialog.
          dialog.setOnCancelListener(dialog1 -> {
            if (cancelAction != null) {
              cancelAction.run();
            }
            hide();
          });
          // A reused dialog that is already visible is not shown again, and only its text and GIF
          // are updated.
          if (!dialog.isShowing()) {
            dialog.show();
          }
          TextView tv = dialog.findViewById(R.id.sync_content);
          tv.setText(content);

          ImageView gifView = dialog.findViewById(R.id.sync_gif);
          LoaderFactory.getInstance().getImage().displayGif(R.drawable.yongyaoshebei, gifView);
        }
    );
  }

  public void updateProgress(String progress) {
    Activity activity = getValidActivity();
    if (activity == null) {
      return;
    }
    getMainHandler().post(
        () -> {
          // Reuses the same dialog as updateContent. The cancel listener set here replaces the
          // earlier one and runs cancelAction without calling hide.
          dialog = newDialog(activity);
          dialog.setCancelable(cancelable);
          if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
          }
          dialog.setOnCancelListener(dialog1 -> {
            if (cancelAction != null) {
              cancelAction.run();
            }
          });
          if (!dialog.isShowing()) {
            dialog.show();
          }
          TextView tvProgress = dialog.findViewById(R.id.sync_progress);
          // The progress view is made visible on each call and stays visible while the same dialog
          // instance is reused.
          tvProgress.setVisibility(View.VISIBLE);
          tvProgress.setText(progress);
        }
    );
  }

  /**
   * Called only from runnables posted to the main looper. The observer is added only on the path
   * where the field was null on entry.
   */
  private Dialog newDialog(Activity activity) {
    if (dialog == null) {
      // 防止多线程并发的重复初始化
      synchronized (mLock) {
        if (dialog == null) {
          dialog = new BaseDialog.Builder(activity, R.style.CommonLoadingDialogStyle)
              .setContentView(R.layout.common_dialog_sync)
              .setOnClickListener(R.id.sync_cancel, (dialog, v) -> {
                dialog.dismiss();
                if (cancelAction != null) {
                  cancelAction.run();
                }
              })
              .create();
        }
      }
      // Automatic dismissal on destroy applies only when the Activity implements LifecycleOwner.
      if (activity instanceof LifecycleOwner) {
        ((LifecycleOwner) activity).getLifecycle().addObserver(observer);
      }
    }
    return dialog;
  }

  public void hide() {
    Activity activity = getValidActivity();
    if (activity == null) {
      return;
    }
    // Posted rather than run directly, so a hide issued after an update from the same thread runs
    // after that update has shown the dialog.
    getMainHandler().post(
        () -> {
          synchronized (mLock) {
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
              dialog = null;
            }
          }
        }
    );
  }

  public void hide(int delayMillis) {
    Activity activity = getValidActivity();
    if (activity == null) {
      return;
    }
    // The dismissal runs after delayMillis on the main looper. If the dialog is no longer showing
    // by then, the runnable does nothing.
    getMainHandler().postDelayed(
        () -> {
          synchronized (mLock) {
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
              dialog = null;
            }
          }
        },
        delayMillis);
  }


  // ==========================================================================================
  // builder

  public static class LoadViewBuilder {

    private final SyncDeviceDialog loadView;

    private LoadViewBuilder() {
      // Every with* call writes straight into this single instance.
      loadView = new SyncDeviceDialog();
    }

    public LoadViewBuilder withCancelable(boolean cancelable) {
      loadView.cancelable = cancelable;
      return this;
    }

    public LoadViewBuilder withContext(Context context) {
      loadView.context = context;
      return this;
    }

    public LoadViewBuilder withCancelAction(Runnable cancelAction) {
      loadView.cancelAction = cancelAction;
      return this;
    }

    /**
     * Returns the same instance every time, so a later with* call on this builder still changes a
     * dialog that was already built.
     */
    public SyncDeviceDialog build() {
      return loadView;
    }
  }
}
