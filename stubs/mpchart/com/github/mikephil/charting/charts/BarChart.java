// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (the chart library is
// not served by any registry). Own code: a plain View that keeps the BarData it is given and draws
// the bars, axes, grid, limit lines, value labels and legend on a Canvas; it scrolls and zooms
// along x and reports taps on bars.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);

    /**
     * Touch, drag and highlight-per-tap always stay on, because this stub has no setters for them.
     * MPAndroidChart offers setTouchEnabled, setDragEnabled and setHighlightPerTapEnabled.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawValueAboveBar = true;
    /**
     * Bars are always fitted into the x range here, and there is no setter for it. MPAndroidChart
     * leaves this off until setFitBars(true), so there the outer bars are cut in half.
     */
    private boolean fitBars = true;

    /** Widest x range shown at once (in x units); everything fits when not set. */
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** Current x range shown and its left end. */
    private float visibleRange = -1f;
    private float lowX;

    private float phaseX = 1f;
    private float phaseY = 1f;
    private ValueAnimator animator;

    private Highlight highlight;
    private OnChartValueSelectedListener selectedListener;
    private OnChartGestureListener gestureListener;

    private final RectF content = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.##");

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        setOnTouchListener(new ChartTouchListener(this));
    }

    // ---- data ----

    public void setData(BarData data) {
        this.data = data;
        this.highlight = null;
        // Zoom and scroll are reset on every setData here. MPAndroidChart keeps its viewport
        // across new data until it is fitted or reset.
        this.visibleRange = -1f;
        calculateRanges();
        lowX = xAxis.getAxisMinimum();
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Removes the data; the no-data text is shown. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() == 0;
    }

    /** Works out the axis ranges again after the data has been changed in place. */
    public void notifyDataSetChanged() {
        calculateRanges();
        invalidate();
    }

    /** See BarData.groupBars; also refits the x range. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Without data this returns quietly, while MPAndroidChart throws a RuntimeException asking
        // for data to be set before grouping.
        if (data == null) return;
        data.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
        invalidate();
    }

    // ---- components ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    // ---- behaviour switches ----

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Zoom along x (this chart does not zoom along y). */
    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    // ---- viewport ----

    public void setVisibleXRangeMaximum(float maxXRange) {
        // Setting this drops any zoom and shows the widest allowed range again. MPAndroidChart
        // only raises its minimum x scale, so a closer zoom is kept.
        this.visibleXRangeMaximum = maxXRange;
        this.visibleRange = -1f;
        clampViewport();
        invalidate();
    }

    /** Scrolls so that the given x value is the left end of what is shown. */
    public void moveViewToX(float xValue) {
        lowX = xValue;
        clampViewport();
        invalidate();
    }

    public float getLowestVisibleX() {
        return Math.max(xAxis.getAxisMinimum(), lowX);
    }

    public float getHighestVisibleX() {
        return Math.min(xAxis.getAxisMaximum(), lowX + currentVisibleRange());
    }

    public boolean canScrollX() {
        return currentVisibleRange() < totalXRange();
    }

    /** Moves the content by the given pixels along x (positive: to the right). */
    public void translateByPixels(float dxPixels) {
        if (content.width() <= 0) return;
        lowX -= dxPixels / content.width() * currentVisibleRange();
        clampViewport();
        invalidate();
    }

    /** Zooms along x around the given pixel position; factor > 1 shows less. */
    public void zoomAt(float factor, float focusPixelX) {
        if (factor <= 0f || content.width() <= 0) return;
        float focusX = pixelToX(focusPixelX);
        float range = currentVisibleRange() / factor;
        float maxRange = Math.min(totalXRange(), visibleXRangeMaximum);
        // The shown range is kept between one x unit (or maxRange, if that is shorter) and
        // maxRange. For example, with total 10, maximum 5, current 5 and factor 10, the range 0.5
        // becomes 1. MPAndroidChart has no such floor unless setVisibleXRangeMinimum is called.
        visibleRange = Math.max(Math.min(range, maxRange), Math.min(1f, maxRange));
        lowX = focusX - (focusPixelX - content.left) / content.width() * visibleRange;
        clampViewport();
        invalidate();
    }

    // ---- animation ----

    /** Bars grow from the bottom to their value. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        startAnimation(durationMillis, easing, false);
    }

    /**
     * Only animateY starts this here, so phaseX stays 1; MPAndroidChart also offers animateX and
     * animateXY.
     */
    private void startAnimation(int durationMillis, Easing.EasingFunction easing, boolean alongX) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (alongX) phaseX = value;
            else phaseY = value;
            invalidate();
        });
        if (alongX) phaseX = 0f;
        else phaseY = 0f;
        animator.start();
    }

    // ---- selection ----

    /** Selects the bar under the given pixel, or clears the selection. */
    public void selectValueAt(float px, float py) {
        if (isEmpty() || !content.contains(px, py)) return;
        float x = pixelToX(px);
        float half = data.getBarWidth() / 2f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (x >= e.getX() - half && x <= e.getX() + half) {
                    if (highlight != null && highlight.getDataSetIndex() == s && highlight.getX() == e.getX()) {
                        highlight = null;
                        invalidate();
                        if (selectedListener != null) selectedListener.onNothingSelected();
                        return;
                    }
                    highlight = new Highlight(e.getX(), e.getY(), s);
                    invalidate();
                    if (selectedListener != null) selectedListener.onValueSelected(e, highlight);
                    return;
                }
            }
        }
        // A tap inside the chart that hits no bar clears the selection here. MPAndroidChart
        // instead highlights the nearest entry within its maximum highlight distance.
        highlight = null;
        invalidate();
        if (selectedListener != null) selectedListener.onNothingSelected();
    }

    // ---- ranges ----

    private void calculateRanges() {
        if (isEmpty()) return;
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        clampViewport();
    }

    private float totalXRange() {
        return xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
    }

    private float currentVisibleRange() {
        float total = totalXRange();
        float range = visibleRange > 0 ? visibleRange : Math.min(total, visibleXRangeMaximum);
        return Math.min(range, total);
    }

    private void clampViewport() {
        float min = xAxis.getAxisMinimum();
        float max = xAxis.getAxisMaximum() - currentVisibleRange();
        lowX = Math.max(min, Math.min(lowX, Math.max(min, max)));
    }

    private float xToPixel(float x) {
        return content.left + (x - lowX) / currentVisibleRange() * content.width();
    }

    private float pixelToX(float px) {
        return lowX + (px - content.left) / content.width() * currentVisibleRange();
    }

    private float yToPixel(YAxis axis, float y) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    // ---- drawing ----

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        calculateRanges();
        computeContentRect();
        if (content.width() <= 0 || content.height() <= 0) return;

        // Every data set is drawn against this one axis, which is the left one unless only the
        // right one is enabled, whatever axis the set depends on. MPAndroidChart scales each set
        // by its own axis. Only this axis's limit lines are drawn, so limit lines added to the
        // other y axis never show.
        YAxis valueAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        drawBars(canvas, valueAxis);
        drawLimitLines(canvas, valueAxis);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void computeContentRect() {
        float left = dp(4);
        float right = dp(4);
        float top = dp(4);
        float bottom = dp(4);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += maxLabelWidth(axisLeft) + dp(6);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right += maxLabelWidth(axisRight) + dp(6);
        }
        float xLabelHeight = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) + dp(6) : 0f;
        XAxis.XAxisPosition pos = xAxis.getPosition();
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) bottom += xLabelHeight;
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) top += xLabelHeight;
        if (legend.isEnabled()) {
            float h = Math.max(dp(legend.getTextSize()), dp(legend.getFormSize())) + dp(8);
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += h;
            else bottom += h;
        }
        // Room for the value text above the highest bar.
        top += dp(12);
        content.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
    }

    private float maxLabelWidth(YAxis axis) {
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : axisLabelValues(axis, axis.getAxisMinimum(), axis.getAxisMaximum())) {
            width = Math.max(width, textPaint.measureText(axisLabel(axis, v)));
        }
        return width;
    }

    /** Label positions: forced evenly spaced ones, or round steps of at least the granularity. */
    private List<Float> axisLabelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        float range = max - min;
        if (range <= 0) return values;
        float step;
        float first;
        if (axis instanceof YAxis && axis.isForceLabelsEnabled()) {
            step = range / (count - 1);
            first = min;
        } else {
            step = niceStep(range / (count - 1));
            if (axis.isGranularityEnabled() && step < axis.getGranularity()) step = axis.getGranularity();
            first = (float) Math.ceil(min / step) * step;
        }
        for (float v = first; v <= max + step * 0.001f && values.size() < 100; v += step) {
            values.add(v);
        }
        return values;
    }

    private static float niceStep(float rough) {
        if (rough <= 0 || Float.isInfinite(rough) || Float.isNaN(rough)) return 1f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double residual = rough / magnitude;
        double nice = residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1;
        return (float) (nice * magnitude);
    }

    private String axisLabel(AxisBase axis, float value) {
        ValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getAxisLabel(value, axis) : defaultFormat.format(value);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        List<Float> values = axisLabelValues(axis, axis.getAxisMinimum(), axis.getAxisMaximum());
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : values) {
            float py = yToPixel(axis, v);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(axis.getGridColor());
                // Grid and axis lines are always one pixel wide and solid here, whatever width or
                // dash was set. MPAndroidChart draws them with the axis's own width and dash
                // settings.
                linePaint.setStrokeWidth(1f);
                linePaint.setPathEffect(null);
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float px = left ? content.left - dp(4) : content.right + dp(4);
                canvas.drawText(axisLabel(axis, v), px, py + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setColor(axis.getAxisLineColor());
            linePaint.setStrokeWidth(1f);
            linePaint.setPathEffect(null);
            float px = left ? content.left : content.right;
            canvas.drawLine(px, content.top, px, content.bottom, linePaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        float low = lowX;
        float high = lowX + currentVisibleRange();
        List<Float> values = axisLabelValues(xAxis, low, high);
        float step = values.size() > 1 ? values.get(1) - values.get(0) : 1f;
        XAxis.XAxisPosition pos = xAxis.getPosition();
        boolean bottom = pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE;
        boolean top = pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                || pos == XAxis.XAxisPosition.BOTH_SIDED;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : values) {
            float labelX = xAxis.isCenterAxisLabelsEnabled() ? v + step / 2f : v;
            float px = xToPixel(labelX);
            if (px < content.left - 1 || px > content.right + 1) continue;
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(xAxis.getGridColor());
                linePaint.setStrokeWidth(1f);
                linePaint.setPathEffect(null);
                float gx = xToPixel(v);
                canvas.drawLine(gx, content.top, gx, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = axisLabel(xAxis, v);
                if (bottom) canvas.drawText(label, px, content.bottom + dp(4) + textPaint.getTextSize(), textPaint);
                if (top) canvas.drawText(label, px, content.top - dp(4), textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            linePaint.setStrokeWidth(1f);
            linePaint.setPathEffect(null);
            if (bottom) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
            if (top) canvas.drawLine(content.left, content.top, content.right, content.top, linePaint);
        }
        // Vertical limit lines along x.
        for (LimitLine line : xAxis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float px = xToPixel(line.getLimit());
            if (px < content.left || px > content.right) continue;
            applyLimitPaint(line);
            canvas.drawLine(px, content.top, px, content.bottom, linePaint);
        }
    }

    private void drawBars(Canvas canvas, YAxis axis) {
        float half = data.getBarWidth() / 2f;
        float zero = yToPixel(axis, Math.max(axis.getAxisMinimum(), Math.min(0f, axis.getAxisMaximum())));
        canvas.save();
        canvas.clipRect(content.left, content.top - dp(12), content.right, content.bottom);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = xToPixel(e.getX() - half);
                float right = xToPixel(e.getX() + half);
                if (right < content.left || left > content.right) continue;
                float valueY = yToPixel(axis, e.getY() * phaseY);
                float top = Math.min(valueY, zero);
                float bottom = Math.max(valueY, zero);
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, barPaint);
                if (highlight != null && highlight.getDataSetIndex() == s && highlight.getX() == e.getX()) {
                    barPaint.setColor(set.getHighLightColor());
                    barPaint.setAlpha(120);
                    canvas.drawRect(left, top, right, bottom, barPaint);
                    barPaint.setAlpha(255);
                }
                if (set.isDrawValuesEnabled()) {
                    ValueFormatter f = set.getValueFormatter();
                    String text = f != null ? f.getBarLabel(e) : defaultFormat.format(e.getY());
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    boolean positive = e.getY() >= 0;
                    float ty;
                    if (drawValueAboveBar) {
                        ty = positive ? top - dp(3) : bottom + textPaint.getTextSize();
                    } else {
                        ty = positive ? top + textPaint.getTextSize() + dp(2) : bottom - dp(3);
                    }
                    canvas.drawText(text, (left + right) / 2f, ty, textPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float py = yToPixel(axis, line.getLimit());
            if (py < content.top || py > content.bottom) continue;
            applyLimitPaint(line);
            canvas.drawLine(content.left, py, content.right, py, linePaint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                textPaint.setTextSize(dp(line.getTextSize()));
                textPaint.setColor(line.getTextColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                // The label always goes at the right end, above the line. MPAndroidChart places it
                // by the limit line's label position.
                canvas.drawText(line.getLabel(), content.right - dp(2), py - dp(3), textPaint);
            }
        }
    }

    private void applyLimitPaint(LimitLine line) {
        linePaint.setColor(line.getLineColor());
        linePaint.setStrokeWidth(dp(line.getLineWidth()));
        linePaint.setPathEffect(line.getDashPathEffect());
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        float textSize = dp(legend.getTextSize());
        float form = dp(legend.getFormSize());
        float space = dp(legend.getXEntrySpace());
        textPaint.setTextSize(textSize);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float total = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            total += form + dp(4) + textPaint.measureText(set.getLabel()) + space;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - getPaddingRight() - total;
                break;
            default:
                x = getPaddingLeft() + dp(4);
                break;
        }
        float rowHeight = Math.max(textSize, form);
        float centerY = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + dp(4) + rowHeight / 2f
                : getHeight() - getPaddingBottom() - dp(4) - rowHeight / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            // Each set gets one form in its first colour here. MPAndroidChart gives a set with
            // several colours one form per colour, with the set's label on the last form.
            barPaint.setColor(set.getColor());
            canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, barPaint);
            x += form + dp(4);
            canvas.drawText(set.getLabel(), x, centerY + textSize / 3f, textPaint);
            x += textPaint.measureText(set.getLabel()) + space;
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) return;
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setColor(description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4), textPaint);
    }
}
