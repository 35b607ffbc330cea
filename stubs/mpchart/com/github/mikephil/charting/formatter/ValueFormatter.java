// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (the chart
// library is not served by any registry). Own code.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/**
 * Turns chart values into text. Override getFormattedValue for one format everywhere, or
 * getAxisLabel / getBarLabel for axis labels and bar value labels separately.
 */
public abstract class ValueFormatter {
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.##");

    public String getFormattedValue(float value) {
        // MPAndroidChart's ValueFormatter returns String.valueOf(value) here. This stub groups
        // thousands and keeps at most two decimals.
        return defaultFormat.format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}
