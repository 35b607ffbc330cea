/*
 * Pausable count-up timer that adds up only running time. mMillisBefore holds the total of
 * finished segments and mSegmentStart the start of the current one, so while running the elapsed
 * value is their sum. mTick re-posts itself on the main-thread Handler every mInterval, and
 * mGeneration stops stale chains after any state change. The lifecycle hooks receive a virtual
 * start moment, the current time minus what has accumulated, so subtracting it from
 * elapsedRealtime gives the accumulated time.
 */
package wbr.com.libbase.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的正计时（只累计计时中的时间），回调都在主线程。
 * getState(): 0 = 未开始/已取消，1 = 计时中，2 = 已暂停。
 * start/resume 后立即回调一次 onTick，之后每 interval 回调一次，参数是已累计的毫秒数。
 */
public class CountTimer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;

    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    /** 之前各段累计的毫秒数 */
    private long mMillisBefore;
    /** 当前这段开始的时刻（elapsedRealtime） */
    private long mSegmentStart;
    /**
     * Volatile so that getState can read it without the lock.
     */
    private volatile int mState = STATE_IDLE;
    /** 每次 start/pause/resume/cancel 加一，旧的回调链看到变化就不再续排 */
    private int mGeneration;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final int generation;
            synchronized (mLock) {
                if (mState != STATE_RUNNING) {
                    return;
                }
                generation = mGeneration;
            }
            final long tickStart = SystemClock.elapsedRealtime();
            // getMillisFly takes mLock itself; onTick runs outside the lock so the callback can
            // change the timer's state.
            onTick(getMillisFly());
            synchronized (mLock) {
                if (mState != STATE_RUNNING || generation != mGeneration) {
                    return;
                }
                // Subtracting how long onTick took keeps the ticks on the interval grid; a
                // negative result is raised by whole intervals.
                long delay = mInterval - (SystemClock.elapsedRealtime() - tickStart);
                while (delay < 0) {
                    delay += mInterval;
                }
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /**
     * @param interval onTick 间隔（毫秒）
     */
    public CountTimer(long interval) {
        mInterval = interval;
    }

    /**
     * 从0开始计时；正在计时时不做处理
     */
    public void start() {
        final long startTime;
        synchronized (mLock) {
            // Only a running timer is left alone; from PAUSED, start throws away the paused total
            // and begins again at 0.
            if (mState == STATE_RUNNING) {
                return;
            }
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            mMillisBefore = 0;
            mSegmentStart = SystemClock.elapsedRealtime();
            mState = STATE_RUNNING;
            startTime = mSegmentStart;
        }
        // The hook runs after the lock is released and before the first tick is posted, so onStart
        // comes before the first onTick of this run.
        onStart(startTime);
        mHandler.post(mTick);
    }

    public void pause() {
        final long startTime;
        synchronized (mLock) {
            if (mState != STATE_RUNNING) {
                return;
            }
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            long now = SystemClock.elapsedRealtime();
            mMillisBefore += now - mSegmentStart;
            mState = STATE_PAUSED;
            // Example: started at 1000 and paused at 4000, mMillisBefore becomes 3000 and
            // startTime is 1000. Resumed at 10000, the new startTime is 7000, and at 12000
            // getMillisFly returns 3000 + 2000 = 5000.
            startTime = now - mMillisBefore;
        }
        onPause(startTime);
    }

    public void resume() {
        final long startTime;
        synchronized (mLock) {
            if (mState != STATE_PAUSED) {
                return;
            }
            mGeneration++;
            mSegmentStart = SystemClock.elapsedRealtime();
            mState = STATE_RUNNING;
            startTime = mSegmentStart - mMillisBefore;
        }
        onResume(startTime);
        mHandler.post(mTick);
    }

    /**
     * 停止并回调 onCancel（参数为累计的毫秒数）；未开始时不做处理
     */
    public void cancel() {
        final long millisFly;
        synchronized (mLock) {
            if (mState == STATE_IDLE) {
                return;
            }
            mHandler.removeCallbacks(mTick);
            mGeneration++;
            millisFly = getMillisFly();
            // Freezes the total so getMillisFly still returns it while idle; the next start resets
            // it to 0.
            mMillisBefore = millisFly;
            mState = STATE_IDLE;
        }
        onCancel(millisFly);
    }

    public int getState() {
        return mState;
    }

    /**
     * 已累计的毫秒数（不含暂停的时间）
     */
    public long getMillisFly() {
        // The lock keeps mState, mMillisBefore and mSegmentStart consistent with each other. It is
        // re-entrant, so cancel can call this while already holding it.
        synchronized (mLock) {
            if (mState == STATE_RUNNING) {
                return mMillisBefore + (SystemClock.elapsedRealtime() - mSegmentStart);
            }
            return mMillisBefore;
        }
    }

    /**
     * @param millisUntilFinished 已累计的毫秒数
     */
    protected void onTick(long millisUntilFinished) {
    }

    /**
     * @param startTime 扣掉已累计时间后的开始时刻（elapsedRealtime）
     */
    protected void onStart(long startTime) {
    }

    protected void onPause(long startTime) {
    }

    protected void onResume(long startTime) {
    }

    /**
     * @param millisUntilFinished 取消时已累计的毫秒数
     */
    protected void onCancel(long millisUntilFinished) {
    }
}
