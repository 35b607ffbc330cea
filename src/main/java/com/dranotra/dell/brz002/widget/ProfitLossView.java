/*
 * Draws a scrolling airflow trace from the samples held by SpectrumView. While holding lock,
 * onDraw copies the newest samples that fit the width, plus the current maximum, and then draws
 * outside the lock. Samples sit step pixels apart and end at the right edge. Each sample's height
 * is its share of max times the half height, above or below the zero line. The filled area is
 * drawn twice, clipped to each half, so one path shows in two colours.
 */
package com.dranotra.dell.brz002.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 呼吸训练仪的气流曲线：中间是零线，呼气（正值）画在上面，吸气（负值）画在下面，
 * 最新的采样在最右边；纵轴按目前最大的采样值缩放，左上 / 左下标出刻度。
 */
public class ProfitLossView extends SpectrumView {

    /** 没有设置时纵轴刻度取整显示 */
    private final ProfitLossUnitInterceptor unitInterceptor = new ProfitLossUnitInterceptor() {
        @Override
        public String yCoordinate(float maxValue) {
            return String.valueOf(Math.round(maxValue));
        }

        @Override
        public String slideValue(float value) {
            return String.valueOf(Math.round(value));
        }
    };

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path areaPath = new Path();
    /** 相邻两个采样的水平间距 */
    private final float step;

    public ProfitLossView(Context context) {
        this(context, null);
    }

    public ProfitLossView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfitLossView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A spacing of 3dp; how many samples fit follows from the width in onDraw.
        step = dp(3);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStrokeWidth(dp(1));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1.5f));
        positivePaint.setColor(0x66FFFFFF);
        negativePaint.setColor(0x665B8CFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时给 120dp 高
        int height = resolveSize(Math.round(dp(120)), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero and there is nothing to draw into.
        if (width == 0 || height == 0) return;
        float zeroY = height / 2f;
        // One text height is kept free at the top and bottom for the scale labels; for example,
        // height 240 and text size 30 give zeroY 120 and halfHeight 90.
        float halfHeight = zeroY - textPaint.getTextSize();
        canvas.drawLine(0, zeroY, width, zeroY, axisPaint);

        List<Float> points;
        float max;
        // floatList and maxFloat belong to SpectrumView and are guarded by its lock, so they are
        // copied under it and drawing then works on the private copy.
        synchronized (lock) {
            // At width 300px with step 3px, (int)(300 / 3) + 1 = 101 samples fit, counting both
            // edges.
            int visible = (int) (width / step) + 1;
            // Only the tail is kept: with 250 samples and 101 visible, from = 149 and the copy
            // holds the newest 101.
            int from = Math.max(0, floatList.size() - visible);
            points = new ArrayList<>(floatList.subList(from, floatList.size()));
            max = maxFloat;
        }
        canvas.drawText(unitInterceptor.yCoordinate(max), 0, textPaint.getTextSize(), textPaint);
        // The bottom label is the negated maximum, drawn so its descent sits on the bottom edge.
        canvas.drawText(unitInterceptor.yCoordinate(-max), 0, height - textPaint.descent(), textPaint);
        // With no samples, only the zero line and the labels are shown.
        if (points.isEmpty()) return;

        linePath.reset();
        areaPath.reset();
        int n = points.size();
        // The last sample lands exactly on the right edge; with n = 101, step 3 and width 300,
        // startX = 300 - 300 = 0.
        float startX = width - (n - 1) * step;
        areaPath.moveTo(startX, zeroY);
        for (int i = 0; i < n; i++) {
            float x = startX + i * step;
            // Positive values go up and negative ones down: with max 50, halfHeight 90 and zeroY
            // 120, a sample of 25 is drawn at y = 120 - 45 = 75.
            float y = zeroY - points.get(i) / max * halfHeight;
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }
            areaPath.lineTo(x, y);
        }
        // The area path starts and ends on the zero line, so closing it fills the space between
        // the trace and the axis.
        areaPath.lineTo(startX + (n - 1) * step, zeroY);
        areaPath.close();
        // 同一块面积分别裁到零线上方和下方，上下用不同颜色
        canvas.save();
        canvas.clipRect(0, 0, width, zeroY);
        canvas.drawPath(areaPath, positivePaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, zeroY, width, height);
        canvas.drawPath(areaPath, negativePaint);
        canvas.restore();
        // The line is drawn last so it stays on top of both filled halves.
        canvas.drawPath(linePath, linePaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
