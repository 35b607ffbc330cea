/*
 * Manages one full-screen loading dialog, built at construction for the activity that the given
 * context resolves to, which callers on any thread can show, relabel or dismiss. Each UI change is
 * posted to the main thread through the shared executor. The show methods re-resolve the activity
 * on that thread and do nothing if none is found. If the activity is a lifecycle owner, an
 * observer registered while the dialog is built dismisses it on ON_DESTROY. A lock object
 * serialises the posting of show and dismiss requests, but the posted work itself runs later on
 * the main thread.
 */
package custom.wbr.com.libcommonview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.util.Objects;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.Logger;

public class FullDialog {
    private static final String TAG = "loading";

    private final Object object = new Object();
    public final BaseDialog mDialog;
    private Context mContext;
    private final Handler handler;

    public FullDialog(Context context) {
        this.mContext = context;
        handler = new Handler(context.getMainLooper());
        Activity activity = getActivity(context);
        // Throws NullPointerException when the context does not resolve to an activity, so
        // construction fails instead of building a dialog with no window.
        Objects.requireNonNull(activity);
        mDialog = newDialog(activity);
    }


    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismissAll() {
        synchronized (object) {
            // A null token clears every callback and message queued on this handler before the
            // dismissal is posted.
            handler.removeCallbacksAndMessages(null);
            if (mDialog != null) {
                // Posting moves the dismissal onto the main thread even when dismissAll is called
                // from a worker thread; any exception it throws is logged instead of propagated.
                ArchTaskExecutor.getInstance().postToMainThread(() ->{
                    try {
                        mDialog.dismiss();
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage() + "");
                    }
                });
            }
        }
    }


    /**
     * mContext is replaced only by a non-null argument, so a null context falls back to the last
     * one stored. The activity is then looked up from whichever context is current.
     */
    private Activity getActivity(Context context) {
        if (context != null) {
            mContext = context;
        }
        return ActivityUtils.getActivityByContext(mContext);
    }


    /**
     * Closes the dialog together with its activity by calling dismissAll when the ON_DESTROY event
     * arrives.
     */
    private final LifecycleObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dismissAll();
            }
        }
    };


    /**
     * Behaves like showLoading but also makes the dialog cancelable once shown. showLoading never
     * resets this, so the dialog stays cancelable for later showLoading calls on the same
     * instance.
     */
    public void showMsg(Context context, String msg) {
        synchronized (object) {
            Logger.d(TAG, "showLoading " + msg);
            ArchTaskExecutor.getInstance().postToMainThread(()->{
                // The activity is resolved when the posted task runs. If the context no longer
                // maps to an activity, nothing is shown; the lookup also stores a non-null context
                // as mContext.
                Activity activity = getActivity(context);
                if (activity == null) return;
                try {
                    mDialog.show();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage() + "");
                }
                mDialog.setCancelable(true);
                TextView mTvMsg = (TextView) mDialog.findViewById(R.id.id_tv_loadingmsg);
                if (mTvMsg != null) {
                    mTvMsg.setText(msg);
                    // A null or empty message hides the text view instead of leaving a blank line;
                    // any other text makes it visible again.
                    if(TextUtils.isEmpty(msg)) {
                        mTvMsg.setVisibility(View.GONE);
                    } else {
                        mTvMsg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void showLoading(Context context, String msg) {
        synchronized (object) {
            Logger.d(TAG, "showLoading " + msg);
            ArchTaskExecutor.getInstance().postToMainThread(()->{
                Activity activity = getActivity(context);
                if (activity == null) return;
                try {
                    mDialog.show();
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage() + "");
                }
                TextView mTvMsg = (TextView) mDialog.findViewById(R.id.id_tv_loadingmsg);
                if (mTvMsg != null) {
                    mTvMsg.setText(msg);
                    if(TextUtils.isEmpty(msg)) {
                        mTvMsg.setVisibility(View.GONE);
                    } else {
                        mTvMsg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Registers the destroy observer on the activity first, then builds a full-width, full-height
     * dialog from progress_dialog_full that starts out non-cancelable.
     */
    private BaseDialog newDialog(Activity context) {
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(observer);
        }
        return new BaseDialog.Builder(context)
                .fullWidth().fullHeight()
                .setContentView(R.layout.progress_dialog_full)
                .setCancelable(false)
                .create();
    }

    /**
     * Unlike the show methods, this is not synchronised, reads the activity from the stored
     * context, and changes the text only while the dialog is already showing. Otherwise the update
     * is dropped.
     */
    public void updateMsg(String msg) {
        Logger.d(TAG, msg);
        ArchTaskExecutor.getInstance().postToMainThread(()->{
            Activity activity = getActivity(mContext);
            if (activity != null &&mDialog != null && mDialog.isShowing()) {
                TextView mTvMsg = (TextView) mDialog.findViewById(R.id.id_tv_loadingmsg);
                if (mTvMsg != null) {
                    Logger.d(TAG, "msg=" + msg);
                    mTvMsg.setText(msg);
                    if(TextUtils.isEmpty(msg)) {
                        mTvMsg.setVisibility(View.GONE);
                    } else {
                        mTvMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}
