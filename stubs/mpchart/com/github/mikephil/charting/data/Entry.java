// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (the chart library is not
// served by any registry). Own code, written from the callers.
package com.github.mikephil.charting.data;

/**
 * One value of a chart: an x position, a y value and an optional object of the caller's.
 */
public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
