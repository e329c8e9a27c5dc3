// Stand-in for MPAndroidChart (not served by any reachable registry): YAxis, a vertical axis on the left or
// right side, whose range leaves some space above and below the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    protected final AxisDependency mAxisDependency;
    protected boolean mDrawZeroLine;
    /** Percent of the range left free above and below the data. */
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    /** setDrawZeroLine */
    public void c(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /**
     * The slot of the project's MinimumAxis.setMinimum (a minimum range), which MinimumAxis fills; a
     * plain y axis has no minimum range, so here it does nothing.
     */
    public void g(float minimum) {
    }

    /** calculate, with the space above and below for the ends not set by hand. */
    @Override
    public void a(float dataMin, float dataMax) {
        super.a(dataMin, dataMax);
        float range = u;
        if (!q) {
            t -= range / 100f * mSpacePercentBottom;
        }
        if (!r) {
            s += range / 100f * mSpacePercentTop;
        }
        u = Math.abs(s - t);
    }
}
