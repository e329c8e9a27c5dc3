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

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /** The range, with the space above and below for the ends not set by hand. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        float range = mAxisRange;
        if (!mCustomAxisMin) {
            mAxisMinimum -= range / 100f * mSpacePercentBottom;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum += range / 100f * mSpacePercentTop;
        }
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
