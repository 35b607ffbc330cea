// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (the chart library is
// not served by any registry). Own code.
package com.github.mikephil.charting.data;

/**
 * One bar: x position and height.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
