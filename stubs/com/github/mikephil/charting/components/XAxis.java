// Stand-in for MPAndroidChart (not served by any reachable registry): XAxis, the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    protected XAxisPosition mPosition = XAxisPosition.BOTTOM;
    protected float mLabelRotationAngle;

    /** setPosition */
    public void a(XAxisPosition position) {
        mPosition = position;
    }

    /** setLabelRotationAngle */
    public void g(float angle) {
        mLabelRotationAngle = angle;
    }
}
