// Stand-in for MPAndroidChart (not served by any reachable registry): AxisBase, the value range, labels and
// grid settings shared by the x and y axes.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mLabelCount = 6;
    /** What a(float) sets could not be told apart (granularity or a line width); kept, not drawn. */
    protected float mLineWidth = 1f;
    protected DashPathEffect mGridDashPathEffect;
    protected boolean mDrawLimitLinesBehindData;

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
        mLabelCount = count;
    }

    public void a(float width) {
        mLineWidth = width;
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
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** setDrawLimitLinesBehindData */
    public void a(boolean behind) {
        mDrawLimitLinesBehindData = behind;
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
