// Stand-in for MPAndroidChart (not served by any reachable registry): LineChart, a view that draws its line data
// sets through its renderer. Its visible x range can be limited and moved along the data; with auto scale the y
// axis fits the visible entries only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    protected ChartAnimator mAnimator = new ChartAnimator();
    protected LineChartRenderer mRenderer;
    protected boolean mAutoScaleMinMaxEnabled;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** Kept; it only limits zooming in, which this stand-in does not do. */
    protected float mVisibleXRangeMinimum;
    /** Where moveViewToX put the left edge of the visible range. */
    private float mViewX = -Float.MAX_VALUE;
    private float mLowestVisibleX;
    private float mHighestVisibleX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** In dp. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        mVisibleXRangeMinimum = range;
    }

    /** The visible range starts at x, as far as the data reaches. */
    public void moveViewToX(float x) {
        mViewX = x;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            calcMinMax();
        }
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    public float getLowestVisibleX() {
        return mLowestVisibleX;
    }

    @Override
    public float getHighestVisibleX() {
        return mHighestVisibleX;
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        float range = Math.min(mXAxis.mAxisRange, mVisibleXRangeMaximum);
        mLowestVisibleX = Math.max(mXAxis.mAxisMinimum, Math.min(mViewX, mXAxis.mAxisMaximum - range));
        mHighestVisibleX = mLowestVisibleX + range;

        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        if (mAutoScaleMinMaxEnabled) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (ILineDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    if (entry.getX() >= mLowestVisibleX && entry.getX() <= mHighestVisibleX) {
                        min = Math.min(min, entry.getY());
                        max = Math.max(max, entry.getY());
                    }
                }
            }
            if (min <= max) {
                yMin = min;
                yMax = max;
            }
        }
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mRenderer.drawData(canvas);
    }
}
