// Stand-in for MPAndroidChart's OnChartValueSelectedListener (the chart library is not served by
// any registry). Own code, written from the callers.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    /** A tap on a value (bar). */
    void onValueSelected(Entry e, Highlight h);

    /** A tap beside every value, which clears the selection. */
    void onNothingSelected();
}
