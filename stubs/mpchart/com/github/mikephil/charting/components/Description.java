// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart
// library is not served by any registry). Own code.
package com.github.mikephil.charting.components;

/**
 * A short text drawn in the bottom right corner of the chart.
 */
public class Description extends ComponentBase {
    /**
     * The text size stays at the 10 dp inherited from ComponentBase, whereas MPAndroidChart's
     * Description starts at 8 dp.
     */
    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
