/*
 * Abstract view that collects a running series of float samples, tracks the largest one, and
 * counts positive versus negative samples so callers can read their ratio. Samples enter through
 * addSpectrum and are cleared by resetSpectrum, both under a shared lock. Each then schedules a
 * redraw with postInvalidate. Subclasses can hook onSpectrumAdded, but an override that skips
 * super stops the counting that calculateRate relies on.
 */
package com.dranotra.dell.brz002.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SpectrumView extends View {
    /**
     * Guards floatList, maxFloat and the counts during add and reset; subclasses can hold it while
     * reading floatList to see a consistent list.
     */
    protected final Object lock = new Object();

    /**
     * A zero sample increments neither count.
     */
    private int positiveCount;
    private int negativeCount;

    protected List<Float> floatList = new ArrayList<>();
    /**
     * Starts at 10 and only grows, so samples that all stay below 10 leave it at 10; resetSpectrum
     * does not lower it.
     */
    protected float maxFloat = 10f;

    public SpectrumView(Context context) {
        this(context, null);
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // In the layout editor, the sample pattern is preloaded so the preview has data.
        if (isInEditMode()) {
            initSpectrum();
        }
    }

    public final void addSpectrum(float ulChange) {
        synchronized (lock) {
            maxFloat = Math.max(maxFloat, ulChange);
            floatList.add(ulChange);
            // Runs inside the lock so the counts change together with the list.
            onSpectrumAdded(ulChange);
        }
        // Called after the lock is released; postInvalidate lets this method run from threads
        // other than the UI thread.
        postInvalidate();
    }

    protected void onSpectrumAdded(float ulChange) {
        if (ulChange > 0) {
            positiveCount++;
        } else if (ulChange < 0) {
            negativeCount++;
        }
    }

    public final void resetSpectrum() {
        synchronized (lock) {
            positiveCount = 0;
            negativeCount = 0;
            floatList.clear();
        }
        postInvalidate();
    }

    public final float calculateRate() {
        // Example: 60 positives and 15 negatives give 4.0; with no negatives it returns 0 instead
        // of dividing by zero.
        return negativeCount == 0 ? 0 : (float) positiveCount / negativeCount;
    }

    /**
     * Feeds a fixed pattern through onSpectrumAdded only, giving 60 positive and 15 negative
     * counts (rate 4.0) while floatList stays empty after the clear.
     */
    protected void initSpectrum() {
        floatList.clear();
        // 模拟数据
        for (int i = 0; i < 20; i++) {
            onSpectrumAdded(10);
        }
        for (int i = 0; i < 10; i++) {
            onSpectrumAdded(0);
        }
        for (int i = 0; i < 5; i++) {
            onSpectrumAdded(-10);
        }
        for (int i = 0; i < 5; i++) {
            onSpectrumAdded(0);
        }
        for (int i = 0; i < 20; i++) {
            onSpectrumAdded(6);
        }
        for (int i = 0; i < 2; i++) {
            onSpectrumAdded(0);
        }
        for (int i = 0; i < 5; i++) {
            onSpectrumAdded(-13);
        }
        for (int i = 0; i < 10; i++) {
            onSpectrumAdded(0);
        }
        for (int i = 0; i < 20; i++) {
            onSpectrumAdded(8);
        }
        for (int i = 0; i < 10; i++) {
            onSpectrumAdded(0);
        }
        for (int i = 0; i < 5; i++) {
            onSpectrumAdded(-10);
        }
    }
}
