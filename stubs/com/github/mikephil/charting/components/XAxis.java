/* Stand-in for MPAndroidChart (not served by Maven Central): the horizontal axis. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go: over or under the chart's content. */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
