// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (the chart
// library is not served by any registry). Own code: turns touches on a BarChart into drag, zoom
// and tap actions and reports them to the chart's OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarChart;

public class ChartTouchListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final BarChart chart;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;
    private float downX;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean scaling;

    public ChartTouchListener(BarChart chart) {
        this.chart = chart;
        this.touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
        this.gestureDetector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartSingleTapped(e);
                if (chart.isHighlightPerTapEnabled()) {
                    chart.selectValueAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartDoubleTapped(e);
                if (chart.isDoubleTapToZoomEnabled() && chart.isScaleXEnabled()) {
                    chart.zoomAt(1.4f, e.getX());
                    if (l != null) l.onChartScale(e, 1.4f, 1f);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
        this.scaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = chart.isScaleXEnabled() || chart.isPinchZoomEnabled();
                return scaling;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                lastGesture = chart.isPinchZoomEnabled() ? ChartGesture.PINCH_ZOOM : ChartGesture.X_ZOOM;
                chart.zoomAt(factor, detector.getFocusX());
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) l.onChartScale(currentEvent, factor, 1f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!chart.isTouchEnabled()) return false;
        currentEvent = event;
        OnChartGestureListener l = chart.getOnChartGestureListener();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastGesture = ChartGesture.NONE;
                dragging = false;
                scaling = false;
                downX = lastX = event.getX();
                lastY = event.getY();
                if (l != null) l.onChartGestureStart(event, lastGesture);
                if (chart.canScrollX()) disallowParentIntercept(v, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaling && chart.isDragEnabled()) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!dragging && Math.abs(x - downX) > touchSlop) {
                        dragging = true;
                        lastX = x;
                        lastY = y;
                    }
                    if (dragging) {
                        float dX = x - lastX;
                        float dY = y - lastY;
                        lastGesture = ChartGesture.DRAG;
                        chart.translateByPixels(dX);
                        if (l != null) l.onChartTranslate(event, dX, dY);
                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParentIntercept(v, false);
                if (l != null) l.onChartGestureEnd(event, lastGesture);
                dragging = false;
                scaling = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static void disallowParentIntercept(View v, boolean disallow) {
        ViewParent parent = v.getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }
}
