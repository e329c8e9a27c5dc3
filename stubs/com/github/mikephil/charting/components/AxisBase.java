// Stand-in for MPAndroidChart (not served by any reachable registry): AxisBase, the value range shared by the x
// and y axes; its label and grid settings are taken and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;

    /** Whether the minimum was set by hand (setAxisMinimum). */
    public boolean mCustomAxisMin;
    /** Whether the maximum was set by hand (setAxisMaximum). */
    protected boolean mCustomAxisMax;
    public float mAxisMaximum;
    public float mAxisMinimum;
    /** |mAxisMaximum - mAxisMinimum| */
    public float mAxisRange;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public void setLabelCount(int count) {
    }

    /** Not drawn. */
    public void setAxisLineWidth(float width) {
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    /** None can be added to this stand-in, so there is nothing to remove. */
    public void removeAllLimitLines() {
    }

    /**
     * The axis range from the data's range, where a minimum or maximum set by hand wins.
     * Equal ends are moved one apart each way.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
