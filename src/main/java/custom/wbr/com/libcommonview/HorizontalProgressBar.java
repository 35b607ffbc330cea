/*
 * Draws a rounded track across the view inside its padding, with a rounded bar on top whose length
 * is mProgress out of 100. The value is clamped when set and stored in a volatile field, so a
 * background thread can write it and the UI thread reads the latest value when drawing.
 */
package custom.wbr.com.libcommonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 水平圆角进度条（血氧测量 30 秒进度），进度 0~100。
 * setProgress 可在非主线程调用（蓝牙回调），内部用 postInvalidate 刷新。
 */
public class HorizontalProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * volatile makes a value written by the Bluetooth callback thread visible to onDraw on the UI
     * thread.
     */
    private volatile int mProgress = 0;
    private final int mDefaultHeight;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setColor(Color.parseColor("#5B8CFF"));
        mDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * @param progress 0~100，超出范围的值按边界处理
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The default height is 8 dp of bar plus the vertical padding.
        int height = resolveSize(mDefaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) return;
        // A radius of half the height makes both ends fully round.
        float radius = (bottom - top) / 2f;

        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);

        // Read once so a single frame uses one value even if a new one arrives mid-draw.
        int progress = mProgress;
        if (progress > 0) {
            // For example, a 300 px track at progress 30 ends 90 px from the left edge.
            float end = left + (right - left) * progress / MAX;
            // 进度很小时也至少画成一个圆点，保持两端圆角
            mRect.set(left, top, Math.min(right, Math.max(end, left + 2 * radius)), bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
