// Stand-in for MPAndroidChart (not served by any reachable registry): LineDataSet, the points of one line and how
// it is drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected Mode mMode = Mode.LINEAR;
    /** In dp. */
    protected float mLineWidth;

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
    }

    /** setCircleRadius */
    public void c(float radius) {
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
    }

    /** setFillColor */
    public void i(int color) {
    }

    /** setHighLightColor */
    public void a(int color) {
    }

    /** setValueTextSize */
    public void a(float size) {
    }

    /** setDrawValues */
    public void a(boolean enabled) {
    }
}
