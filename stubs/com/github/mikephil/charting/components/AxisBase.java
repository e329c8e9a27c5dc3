// Stand-in for MPAndroidChart (not served by any reachable registry): AxisBase, the value range shared by the x
// and y axes; its label and grid settings are taken and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;

    /** Whether the minimum was set by hand (setAxisMinimum). */
    public boolean q;
    /** Whether the maximum was set by hand (setAxisMaximum). */
    protected boolean r;
    /** The axis maximum. */
    public float s;
    /** The axis minimum. */
    public float t;
    /** The axis range, |s - t|. */
    public float u;

    /** setValueFormatter */
    public void a(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    /** setLabelCount */
    public void a(int count) {
    }

    /** Granularity or a line width (the call does not tell which); not drawn. */
    public void a(float width) {
    }

    /** setAxisMinimum */
    public void b(float min) {
        q = true;
        t = min;
        u = Math.abs(s - t);
    }

    /** setAxisMaximum */
    public void c(float max) {
        r = true;
        s = max;
        u = Math.abs(s - t);
    }

    /** enableGridDashedLine */
    public void a(float lineLength, float spaceLength, float phase) {
    }

    /** setDrawLimitLinesBehindData */
    public void a(boolean behind) {
    }

    /** removeAllLimitLines: none can be added to this stand-in, so there is nothing to remove. */
    public void m() {
    }

    /**
     * calculate: the axis range from the data's range, where a minimum or maximum set by hand wins.
     * Equal ends are moved one apart each way.
     */
    public void a(float dataMin, float dataMax) {
        float min = q ? t : dataMin;
        float max = r ? s : dataMax;
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        t = min;
        s = max;
        u = Math.abs(s - t);
    }
}
