/*
 * Reports the scroll state (idle, touch scroll, fling) and each offset change of a
 * NestedScrollView to one listener. The touch hooks set mIsTouched on down and clear it on up or
 * cancel. onScrollChanged uses that flag to pick touch scroll or fling, and when no finger is down
 * it schedules a delayed check on the main looper. The check reports idle only when getScrollY is
 * unchanged between two checks 80 ms apart with no finger down. setScrollState drops repeated
 * states, so the listener hears each change once.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class ObservableScrollView extends NestedScrollView {
    private static final int MSG_SCROLL = 1;
    private boolean mIsTouched = false;
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so no idle callback fires until some other
     * state has been set first.
     */
    private int mScrollState = 0;
    private OnScrollListener mOnScrollListener;
    private static final int CHECK_SCROLL_STOP_DELAY_MILLIS = 80;
    /**
     * mLastY keeps the position from the previous check, and MIN_VALUE means there is none yet, so
     * the first check after a reset never counts as stopped. Example: y is 300 and then 300 again
     * 80 ms later with no finger down, so the state goes to idle; if y has moved to 320, the check
     * is queued again.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int mLastY = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                final int y = getScrollY();
                log("handleMessage, lastY = " + mLastY + ", y = " + y);
                if (!mIsTouched && mLastY == y) {
                    mLastY = Integer.MIN_VALUE;
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    mLastY = y;
                    restartCheckStopTiming();
                }
                return true;
            }
            return false;
        }
    });

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(ObservableScrollView software, int scrollState);

        void onScroll(ObservableScrollView software, boolean isUser, int l, int t, int oldl, int oldt);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is caught at intercept time because it can reach this view before any child
        // claims the touch. UP and CANCEL are also checked here because a child that consumes the
        // gesture keeps them from reaching onTouchEvent.
        handleDownEvent(ev);
        handleUpEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Up or cancel reaching this view's own touch handling also ends the touch; handling the
        // same event twice only clears the flag again and reschedules the check.
        handleUpEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Removing pending messages first keeps at most one check queued, so the 80 ms wait counts
     * from the latest scroll or release.
     */
    private void restartCheckStopTiming() {
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, CHECK_SCROLL_STOP_DELAY_MILLIS);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        log(String.format("onScrollChanged, isTouched = %s, l: %d --> %d, t: %d --> %d", mIsTouched, oldl, l, oldt, t));
        // While a finger is down every change counts as touch scrolling; any change after release
        // counts as fling and keeps the idle check running.
        if (mIsTouched) {
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else {
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            restartCheckStopTiming();
        }
        // onScroll fires for every offset change, even when the state stays the same.
        if (mOnScrollListener != null) mOnScrollListener.onScroll(this, mIsTouched, l, t, oldl, oldt);
    }

    private void handleDownEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            log("handleEvent, action = " + ev.getAction());
            mIsTouched = true;
        }
    }

    private void handleUpEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            log("handleEvent, action = " + ev.getAction());
            mIsTouched = false;
            restartCheckStopTiming();
        }
    }

    private void setScrollState(int scrollState) {
        // Equal states are ignored, so onScrollStateChanged fires only on transitions.
        if (mScrollState != scrollState) {
            log(String.format("---- onScrollStateChanged, state: %d --> %d", mScrollState, scrollState));
            mScrollState = scrollState;
            if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    private void log(String message) {
    }

    private static final boolean DEBUG = false;
}
