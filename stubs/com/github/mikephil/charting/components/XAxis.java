// Stand-in for MPAndroidChart (not served by any reachable registry): XAxis, the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** setPosition */
    public void a(XAxisPosition position) {
    }

    /** setLabelRotationAngle */
    public void g(float angle) {
    }
}
