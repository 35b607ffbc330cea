/*
 * Draws a circular progress ring with the percentage as centered text, and can animate the
 * progress up to its maximum over a given time. Construction reads XML attributes or defaults into
 * fields and builds three Paints. onMeasure and onSizeChanged then fix the size, arc rectangle,
 * radius and center. onDraw renders a track circle, a progress arc and the text from mProgress and
 * mMax. setProgress and setMax store a value and schedule a redraw, and startProgressByTime drives
 * setProgress from a ValueAnimator while forwarding start, update and end to an
 * OnProgressUpdateListener.
 */
package com.dranotra.dell.brz002.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dranotra.dell.brz002.R;

/***
 * 带文字的圆形进度条：可以开启动画，监听动画操作
 */
public class CircleProgressWithTextView extends View {
    /* 默认进度 */
    private static final int DEFAULT_PROGRESS = 0;
    /* 默认最大值 */
    private static final int DEFAULT_MAX = 100;
    /* 默认是否开启文字显示 */
    private static final boolean DEFAULT_TEXT_ENABLE = true;
    /* 默认的进度条颜色 */
    private final int DEFAULT_CIRCLE_COLOR = Color.parseColor("#0AA4A2");
    /* 默认的进度条背景颜色 */
    private final int DEFAULT_REMAIN_CIRCLE_COLOR = Color.parseColor("#EFEFF0");
    /* 默认view的背景颜色 */
    private final int DEFAULT_BG_COLOR = Color.parseColor("#00000000");
    /* 默认的进度条中心文字的颜色 */
    private final int DEFAULT_TEXT_COLOR = Color.parseColor("#0AA4A2");
    /* 进度条的最大值 */
    private int mMax;
    /* 进度条当前的值 */
    private float mProgress;
    /* 进度条圆的半径 */
    private float mRadius;
    /* 进度条圆画笔 */
    private Paint mCirclePaint;
    /* 文字画笔 */
    private Paint mTextPaint;
    /* 进度的%画笔 */
    private Paint mPercentPaint;
    /**
     * Bounds for the progress arc, set to the padded view area in onSizeChanged and null until the
     * first size change.
     */
    private RectF mRect;
    /* 进度条的开始角度 */
    private float mStartAngle = -90;
    /* 进度条圆的颜色 */
    private int mCircleColor;
    /* 进度条圆的背景颜色 */
    private int mRemainCircleColor;
    /* 进度条文字的颜色 */
    private int mTextColor;
    /* view背景颜色 */
    private int mBgColor;
    /* 进度条圆心X */
    private int mCenterX;
    /* 进度条圆心Y */
    private int mCenterY;
    /* 进度条画笔的宽 */
    private float mCircleBorderWidth;
    /* 是否开启文字显示 */
    private boolean mEnableText;
    /* 进度条view 宽和高 */
    private int mWidth;
    private int mHeight;
    /* 进度条动画控制器 */
    private ValueAnimator mProgressAnimator;
    /* 监听 */
    private OnProgressUpdateListener mProgressUpdateListener;

    public CircleProgressWithTextView(Context context) {
        super(context);
        init(null);
    }

    public CircleProgressWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleProgressWithTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 5dp at density 2.75 gives 13.75 +
     * 0.5 = 14.25, so 14 pixels.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void initAttributeVar(AttributeSet attrs) {
        // The 5dp value is the default stroke width in both branches.
        int defaultPadding = dip2px(getContext(), 5);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressWithTextView);
            // Values are read by position in the CircleProgressWithTextView styleable array, so
            // these indices must follow that array's order; the int progress is stored as a float.
            mProgress = typedArray.getInt(3, DEFAULT_PROGRESS);
            mMax = typedArray.getInt(2, DEFAULT_MAX);
            mCircleColor = typedArray.getColor(1, DEFAULT_CIRCLE_COLOR);
            mRemainCircleColor = typedArray.getColor(5, DEFAULT_REMAIN_CIRCLE_COLOR);
            mTextColor = typedArray.getColor(6, DEFAULT_CIRCLE_COLOR);
            mCircleBorderWidth = typedArray.getDimensionPixelSize(4, defaultPadding);
            mEnableText = typedArray.getBoolean(8, DEFAULT_TEXT_ENABLE);
            mBgColor = typedArray.getColor(0, DEFAULT_BG_COLOR);
            // Recycling returns the TypedArray to the system pool, so it must come after the last
            // read.
            typedArray.recycle();
        } else {
            // Without attributes mBgColor is not assigned and keeps Java's default int value of 0.
            mProgress = DEFAULT_PROGRESS;
            mMax = DEFAULT_MAX;
            mCircleColor = DEFAULT_CIRCLE_COLOR;
            mRemainCircleColor = DEFAULT_REMAIN_CIRCLE_COLOR;
            mTextColor = DEFAULT_TEXT_COLOR;
            mCircleBorderWidth = defaultPadding;
            mEnableText = DEFAULT_TEXT_ENABLE;
        }
    }

    /**
     * Attributes must be read first because the Paints below take their colors and stroke width
     * from the fields this fills.
     */
    private void init(AttributeSet attrs) {
        //1.初始化控件所需参数
        initAttributeVar(attrs);
        //2.初始化圆画笔
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStrokeWidth(mCircleBorderWidth);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Round caps make both ends of the progress arc rounded, extending each end by half the
        // stroke width.
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setAntiAlias(true);
        //3.初始化文字画笔
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setStrokeWidth(dip2px(getContext(), 1));
        mTextPaint.setStyle(Paint.Style.FILL);
        // Sizes in sp follow the user's font scale; the number uses 17sp and the percent sign a
        // smaller 13sp.
        mTextPaint.setTextSize(sp2px(getContext(), 17));
        mTextPaint.setAntiAlias(true);
        //4.初始化百分号画笔
        mPercentPaint = new Paint();
        mPercentPaint.setColor(mTextColor);
        mPercentPaint.setStrokeWidth(dip2px(getContext(), 1));
        mPercentPaint.setStyle(Paint.Style.FILL);
        mPercentPaint.setTextSize(sp2px(getContext(), 13));
        mPercentPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        mRect = new RectF();
        mRect.left = paddingLeft;
        mRect.top = paddingTop;
        // drawArc fits its oval to this rectangle, so the arc is circular only when the padded
        // area is square.
        mRect.right = mWidth - paddingRight;
        mRect.bottom = mHeight - paddingBottom;

        //圆的半径：取(宽高较小值 - 左右padding)/2 再缩小一点
        mRadius = (float) ((Math.min(mWidth, mHeight) - paddingLeft - paddingRight) / 2.0f * 0.98);
        //获取View 的中心点，即圆心
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置view 高度和宽度，如果设置了具体值，则以具体值为主
        int width = measureSpec(widthMeasureSpec);
        int height = measureSpec(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureSpec(int measureSize) {
        // Kept for UNSPECIFIED; AT_MOST caps it by the parent's limit. For example, 55dp at
        // density 2.75 is 151px, and a 120px limit gives 120.
        int result = dip2px(getContext(), 55); // 预设View大小
        int specMode = MeasureSpec.getMode(measureSize);
        int specSize = MeasureSpec.getSize(measureSize);
        if (specMode == MeasureSpec.EXACTLY) { // 确定模式，Padding不用计算
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) { // Wrap_content
            result = Math.min(result, specSize); // 取预设和最大值中较小的值作为自己的大小
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shrinks everything drawn afterwards to 93% around the center, leaving a margin around
        // the ring.
        canvas.scale(0.93f, 0.93f, mCenterX, mCenterY);
        //0. view 背景
        drawBg(canvas);
        //1. 绘制圆弧
        float progress = getProgress();
        drawCircle(canvas, progress);
        //2. 绘制文字
        if (mEnableText) {
            // Example: progress 45 with max 100 gives 4500 / 100 = 45.0, shown as "45". With max 0
            // the float division gives NaN or Infinity, which Math.round maps to 0 or
            // Integer.MAX_VALUE.
            String text = String.valueOf(Math.round(progress * 100 / getMax()));
            drawProgressText(canvas, text);
        }
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(mBgColor);
    }

    private void drawCircle(Canvas canvas, float progress) {
        // One Paint serves both strokes. The full circle is drawn first in the remaining color as
        // the track, then the color is switched so the arc is painted over it.
        mCirclePaint.setColor(mRemainCircleColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
        mCirclePaint.setColor(mCircleColor);
        //当前进度对应的扫过角度
        float currentSweepAngle = progress * 1.0f / getMax() * 360;
        canvas.drawArc(mRect, mStartAngle, currentSweepAngle, false, mCirclePaint);
    }

    private void drawProgressText(Canvas canvas, String text) {
        //绘制文字
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float y = mCenterY;
        // Ascent is negative and descent positive, so moving the baseline down by minus their
        // average centers the glyph box on the center line.
        float baseline = y + (-(fontMetrics.ascent + fontMetrics.descent) / 2);
        float textWidth = mTextPaint.measureText(text);
        canvas.drawText(text, mCenterX - textWidth / 2, baseline, mTextPaint);
        //绘制%，位置按数字位数偏移
        if (text.length() == 1) {
            canvas.drawText("%", mCenterX + dip2px(getContext(), 5), baseline, mPercentPaint);
        } else if (text.length() == 2) {
            canvas.drawText("%", mCenterX + dip2px(getContext(), 10), baseline, mPercentPaint);
        } else {
            canvas.drawText("%", mCenterX + textWidth / 2, baseline, mPercentPaint);
        }
    }

    public void startProgressByTime(int startProgress, long progressAnimaTime) {
        // The animator is created once, and its range is reset from startProgress and mMax on
        // every call.
        if (mProgressAnimator == null) {
            mProgressAnimator = ValueAnimator.ofInt(startProgress, mMax);
        }
        mProgressAnimator.setIntValues(startProgress, mMax);
        // Linear interpolation raises progress at a steady rate; 0 to 100 over 5000 ms gives 20
        // units per second.
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        mProgressAnimator.setDuration(progressAnimaTime);
        // Listeners from earlier calls are removed, so the animator keeps exactly one update and
        // one lifecycle listener.
        mProgressAnimator.removeAllUpdateListeners();
        mProgressAnimator.removeAllListeners();
        mProgressAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animator holds int values, so the animated value arrives as a boxed
                        // Integer.
                        Integer value = (Integer) animation.getAnimatedValue();
                        // Each frame's setProgress schedules a redraw, so the ring repaints as the
                        // value climbs.
                        setProgress(value);
                        if (mProgressUpdateListener != null) {
                            mProgressUpdateListener.onProgressUpdate(value);
                        }
                    }
                });
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mProgressUpdateListener != null) {
                    mProgressUpdateListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Progress drops back to 0 at the end, so the ring empties instead of staying
                // full; this also runs when the animator is cancelled.
                setProgress(0);
                if (mProgressUpdateListener != null) {
                    mProgressUpdateListener.onEnd();
                }
            }
        });
        mProgressAnimator.start();
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener progressUpdateListener) {
        mProgressUpdateListener = progressUpdateListener;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        // postInvalidate may be called from any thread, and the redraw happens later on the UI
        // thread.
        postInvalidate();
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Only later draws see the new max; a running animation keeps the end value captured when
        // it was started.
        this.mMax = max;
        postInvalidate();
    }

    /**
     * Unlike dip2px this truncates without rounding: 17sp at a scaled density of 2.75 gives 46.75,
     * so 46.
     */
    private int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
    }

    /**
     * Receives callbacks from startProgressByTime: onStart when the animation begins,
     * onProgressUpdate with each animated integer, and onEnd after progress is reset to 0.
     */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress);

        void onStart();

        void onEnd();
    }

    /**
     * Empty implementations let a caller override only the callbacks it needs.
     */
    public static class OnProgressUpdateAdapter implements OnProgressUpdateListener {

        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
        }
    }
}
