// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IBarDataSet (the
// chart library is not served by any registry). Own code.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * What BarData and BarChart read from a bar data set.
 */
public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Colour of the bar at the given entry index (colours repeat when there are fewer). */
    int getColor(int index);

    /** First colour, used by the legend. */
    int getColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    ValueFormatter getValueFormatter();

    int getHighLightColor();

    boolean isHighlightEnabled();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
