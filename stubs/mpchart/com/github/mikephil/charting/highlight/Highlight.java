// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (the chart library
// is not served by any registry). Own code.
package com.github.mikephil.charting.highlight;

/**
 * Which value of the chart is selected: its x, y and the index of its data set.
 */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + x + ", y: " + y + ", dataSetIndex: " + dataSetIndex;
    }
}
