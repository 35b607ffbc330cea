// Stand-in for the Creative finger oximeter SDK's wave view (creative.draw.DrawThreadNW): a View
// whose run() loop, on a thread of the app's making, takes the wave points the oximeter has
// handed over and draws them as a scrolling line. A pulse-beat flag on a point is told to the
// handler (MSG_PULSE, then MSG_PULSE_OFF).
package creative.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.creative.base.BaseDate;

import java.util.ArrayList;
import java.util.List;

public class DrawThreadNW extends View implements Runnable {

    /** Handler message: a pulse beat starts. */
    public static final int MSG_PULSE = 3;
    /** Handler message: the pulse beat is over. */
    public static final int MSG_PULSE_OFF = 4;

    private static final int MAX_POINTS = 300;
    /** Wave points run from 0 to this value. */
    private static final int MAX_VALUE = 127;
    private static final long FRAME_MS = 40;
    private static final int DEFAULT_HEIGHT_DP = 120;

    /** Points the oximeter handed over that no view has taken yet. */
    private static final List<BaseDate.Wave> sPending = new ArrayList<>();

    private final int[] mPoints = new int[MAX_POINTS];
    private int mCount;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Object mLock = new Object();
    private Handler mHandler;
    private boolean mStop;
    private boolean mPause;
    private boolean mDetached;
    /** Each run() takes a new id; an older loop still sleeping ends when it sees a newer one. */
    private int mRunId;
    private boolean mPulse;

    public DrawThreadNW(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Hands wave points to the view (called by the oximeter).
     */
    public static void addWaves(List<BaseDate.Wave> waves) {
        synchronized (sPending) {
            sPending.addAll(waves);
        }
    }

    public static void clearWaves() {
        synchronized (sPending) {
            sPending.clear();
        }
    }

    public void setmHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        int runId;
        synchronized (mLock) {
            runId = ++mRunId;
            mStop = false;
            mPause = false;
        }
        while (true) {
            synchronized (mLock) {
                try {
                    while (mPause && !mStop && !mDetached && runId == mRunId) {
                        mLock.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (mStop || mDetached || runId != mRunId) {
                    return;
                }
            }
            if (takeWaves()) {
                postInvalidate();
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean takeWaves() {
        List<BaseDate.Wave> waves;
        synchronized (sPending) {
            if (sPending.isEmpty()) {
                return false;
            }
            waves = new ArrayList<>(sPending);
            sPending.clear();
        }
        synchronized (mPoints) {
            for (BaseDate.Wave wave : waves) {
                if (mCount == MAX_POINTS) {
                    System.arraycopy(mPoints, 1, mPoints, 0, MAX_POINTS - 1);
                    mCount--;
                }
                mPoints[mCount++] = wave.data;
                tellPulse(wave.flag != 0);
            }
        }
        return true;
    }

    private void tellPulse(boolean beat) {
        if (beat == mPulse) {
            return;
        }
        mPulse = beat;
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(beat ? MSG_PULSE : MSG_PULSE_OFF);
        }
    }

    public void Pause() {
        synchronized (mLock) {
            mPause = true;
        }
    }

    public void Continue() {
        synchronized (mLock) {
            mPause = false;
            mLock.notifyAll();
        }
    }

    public void Stop() {
        synchronized (mLock) {
            mStop = true;
            mLock.notifyAll();
        }
    }

    public boolean isPause() {
        synchronized (mLock) {
            return mPause;
        }
    }

    public boolean isStop() {
        synchronized (mLock) {
            return mStop;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (mLock) {
            mDetached = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A loop left running by a closed screen ends here.
        synchronized (mLock) {
            mDetached = true;
            mLock.notifyAll();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float stepX = (float) width / (MAX_POINTS - 1);
        synchronized (mPoints) {
            for (int i = 1; i < mCount; i++) {
                canvas.drawLine((i - 1) * stepX, toY(mPoints[i - 1], height),
                        i * stepX, toY(mPoints[i], height), mPaint);
            }
        }
    }

    private static float toY(int value, int height) {
        int v = Math.max(0, Math.min(MAX_VALUE, value));
        return height - 1 - (float) v * (height - 1) / MAX_VALUE;
    }
}
