// Stand-in for MPAndroidChart (not served by any reachable registry): LineDataSet, the points of one line and how
// it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected Mode mMode = Mode.LINEAR;
    protected int mCircleColor = Color.rgb(140, 234, 255);
    protected float mCircleRadius = 4f;
    /** In dp. */
    protected float mLineWidth = 1f;
    protected int mFillAlpha = 85;
    protected int mFillColor = Color.rgb(140, 234, 255);
    protected int mHighLightColor = Color.rgb(255, 187, 115);
    protected float mValueTextSize = 17f;
    protected boolean mDrawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /** setAxisDependency */
    public void a(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** setMode */
    public void a(Mode mode) {
        mMode = mode;
    }

    /** setCircleColor */
    public void h(int color) {
        mCircleColor = color;
    }

    /** setCircleRadius */
    public void c(float radius) {
        mCircleRadius = radius;
    }

    /** setLineWidth, in dp */
    public void d(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** setFillAlpha */
    public void j(int alpha) {
        mFillAlpha = alpha;
    }

    /** setFillColor */
    public void i(int color) {
        mFillColor = color;
    }

    /** setHighLightColor */
    public void a(int color) {
        mHighLightColor = color;
    }

    /** setValueTextSize */
    public void a(float size) {
        mValueTextSize = size;
    }

    /** setDrawValues */
    public void a(boolean enabled) {
        mDrawValues = enabled;
    }
}
