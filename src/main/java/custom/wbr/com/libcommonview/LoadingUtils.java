/*
 * show posts a runnable, tagged with mShowToken, to a main-thread Handler. It runs after mDelay,
 * or at once if the dialog is already showing. hide and dismissAll remove any pending runnable
 * with that token before dismissing, so a delayed show that has not run yet never appears.
 * Instances come from the Builder, or from the one-argument constructor, which sets no cancel and
 * no delay.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 加载中对话框：在 {@link FullDialog} 之上加了 show/hide、可否取消和延迟显示。
 * show 系列可在任意线程调用，显示总在主线程进行；延迟显示时，延迟内 hide 则对话框不会出现。
 */
public class LoadingUtils extends FullDialog {

    /**
     * Every pending show runnable carries this token, so all of them can be removed together.
     */
    private final Object mShowToken = new Object();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final boolean mCancelable;
    private final long mDelay;

    public LoadingUtils(Context context) {
        this(context, false, 0);
    }

    private LoadingUtils(Context context, boolean cancelable, long delay) {
        super(context);
        mContext = context;
        mCancelable = cancelable;
        mDelay = delay;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        show(msg, mCancelable);
    }

    /**
     * 已经显示时立即更新文字，否则按构建时的延迟显示。
     */
    public void show(String msg, boolean cancelable) {
        // Drops any earlier pending show, so rapid repeated calls produce one display with the
        // latest message.
        mMainHandler.removeCallbacksAndMessages(mShowToken);
        // When the dialog is already visible the delay is 0, so the new text appears immediately.
        long delay = isShowing() ? 0 : mDelay;
        mMainHandler.postAtTime(() -> {
            // Cancelability is set on every show, so the value passed to this call overrides the
            // builder default.
            mDialog.setCancelable(cancelable);
            showLoading(mContext, msg);
        }, mShowToken, SystemClock.uptimeMillis() + delay);
    }

    public void hide() {
        dismissAll();
    }

    @Override
    public void dismissAll() {
        // 还没到时间的延迟显示一并取消
        mMainHandler.removeCallbacksAndMessages(mShowToken);
        super.dismissAll();
    }

    public static class Builder {
        private Context context;
        private boolean cancelable;
        private long delay;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 是否允许返回键取消，默认不允许
         */
        public Builder withCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * show 之后延迟多少毫秒才显示，默认 0
         */
        public Builder withDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Fields that were never set stay at false and 0, meaning no back-key cancel and no delay.
         */
        public LoadingUtils build() {
            return new LoadingUtils(context, cancelable, delay);
        }
    }
}
