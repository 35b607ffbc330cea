// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the chart library is
// not served by any registry). Own code.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or the right of the chart.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Space above the highest value, in percent of the value range. */
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    /** The side only tells the chart which of its two axes this is; it keeps one of each. */
    public YAxis(AxisDependency axisDependency) {
    }

    /**
     * MPAndroidChart's YAxis pads the data range as given and spreads a zero range both ways. This
     * stub always widens the range to include zero, and it pads below only when the minimum is
     * negative.
     */
    @Override
    public void calculate(float dataMin, float dataMax) {
        // Bars grow from zero, so zero is always inside the range.
        float min = Math.min(0f, dataMin);
        float max = Math.max(0f, dataMax);
        float range = Math.abs(max - min);
        if (range == 0f) {
            max += 1f;
            range = 1f;
        }
        float bottom = min < 0f ? min - range / 100f * spaceBottom : min;
        float top = max + range / 100f * spaceTop;
        super.calculate(bottom, top);
    }
}
