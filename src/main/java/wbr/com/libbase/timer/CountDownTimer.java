/*
 * Pausable countdown driven by one Runnable that is re-posted on the main-thread Handler. start,
 * pause, resume and cancel change the state under mLock and bump mGeneration. mTick computes the
 * time left from the stored end moment, calls onTick outside the lock, and schedules itself again
 * only if nothing changed in the meantime. Pausing stores the remaining milliseconds, and resuming
 * turns them back into a new end moment, so paused time is not counted.
 */
package wbr.com.libbase.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时，回调都在主线程。
 * getState(): 0 = 未开始/已结束/已取消，1 = 计时中，2 = 已暂停。
 * start 后立即回调一次 onTick（剩余全部时间），之后每 countDownInterval 回调一次，到时回调 onFinish。
 */
public class CountDownTimer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    /** 计时中：结束的时刻（elapsedRealtime） */
    private long mStopTimeInFuture;
    /** 暂停中：剩余毫秒 */
    private long mMillisLeft;
    /**
     * Volatile so that getState can read it from any thread without taking the lock.
     */
    private volatile int mState = STATE_IDLE;
    /** 每次 start/pause/resume/cancel/finish 加一，旧的回调链看到变化就不再续排 */
    private int mGeneration;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final int generation;
            final long millisLeft;
            synchronized (mLock) {
                if (mState != STATE_RUNNING) {
                    return;
                }
                generation = mGeneration;
                // elapsedRealtime keeps counting during deep sleep and is unaffected by wall-clock
                // changes.
                millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // The state becomes idle and the generation is bumped before onFinish runs, so a
                // start called from onFinish begins a fresh chain that this run cannot disturb.
                if (millisLeft <= 0) {
                    mState = STATE_IDLE;
                    mGeneration++;
                }
            }
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            final long tickStart = SystemClock.elapsedRealtime();
            // Called outside the lock, so other threads calling pause, cancel or start are not
            // held up by the callback.
            onTick(millisLeft);
            synchronized (mLock) {
                if (mState != STATE_RUNNING || generation != mGeneration) {
                    // onTick 里暂停/取消/结束/重新开始了
                    return;
                }
                long delay;
                if (millisLeft < mCountdownInterval) {
                    // This handles the last partial interval: with 400 ms left and a 1000 ms
                    // interval, the next run lands at the end and takes the finish branch.
                    delay = millisLeft;
                } else {
                    // 扣掉 onTick 自身耗时，让回调尽量对齐间隔
                    delay = mCountdownInterval - (SystemClock.elapsedRealtime() - tickStart);
                    // Whole missed intervals are skipped: an onTick taking 2500 ms with a 1000 ms
                    // interval gives -1500, then -500, then a delay of 500 ms.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval onTick 间隔（毫秒）
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 从头开始计时（正在计时的会重新开始）
     */
    public void start() {
        synchronized (mLock) {
            // Removing the pending tick and bumping the generation stops any running chain, so a
            // restart never leaves two chains posting.
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            mMillisLeft = mMillisInFuture;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mState = STATE_RUNNING;
            mHandler.post(mTick);
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (mState != STATE_RUNNING) {
                return;
            }
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            // Clamped to 0, so a pause right at the end resumes with nothing left and finishes on
            // the next tick.
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            mState = STATE_PAUSED;
        }
    }

    public void resume() {
        synchronized (mLock) {
            if (mState != STATE_PAUSED) {
                return;
            }
            // No removeCallbacks is needed here, because pause already removed the pending tick
            // before entering PAUSED.
            mGeneration++;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
            mState = STATE_RUNNING;
            mHandler.post(mTick);
        }
    }

    public void cancel() {
        synchronized (mLock) {
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            mState = STATE_IDLE;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * @param millisUntilFinished 剩余毫秒
     */
    protected void onTick(long millisUntilFinished) {
    }

    /**
     * 到时回调；也可以直接调用来提前结束（子类覆写时调用 super 会停止计时）
     */
    public void onFinish() {
        // After a natural finish the state is already idle, so this only removes nothing and bumps
        // the generation again.
        cancel();
    }
}
