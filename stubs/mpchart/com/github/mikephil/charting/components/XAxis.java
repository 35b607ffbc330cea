// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (the chart library is
// not served by any registry). Own code.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis; its labels are drawn at the bottom unless set otherwise.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxis() {
        granularity = 1f;
        granularityEnabled = true;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
