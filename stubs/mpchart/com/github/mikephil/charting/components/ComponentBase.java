// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the chart
// library is not served by any registry). Own code.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Shared settings of the parts a chart draws besides the bars: shown or not, text size and colour.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    /** Text size in dp. */
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp (kept between 6 and 24). */
    public void setTextSize(float size) {
        // Keeps the clamped size in dp, whereas MPAndroidChart's ComponentBase converts it to
        // pixels, so getTextSize here returns dp.
        this.textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
