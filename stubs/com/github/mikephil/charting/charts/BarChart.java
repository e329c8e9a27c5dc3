// Stand-in for MPAndroidChart (not served by any reachable registry): BarChart, a view that draws its bar data sets
// as bars (stacked entries as stacked segments) in the sets' colours, against the left axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bar chart view that draws each set's entries as bars, stacked values as stacked segments; the
 * bar width is fixed at 0.85 x units. Zoom and highlight setters do nothing here, unlike
 * MPAndroidChart, where they turn those gestures on or off.
 */
public class BarChart extends BarLineChartBase<BarData> {

    /** Width of a bar in x units. */
    private static final float BAR_WIDTH = 0.85f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawGridBackground;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Only stored; this stub never draws a grid background, while MPAndroidChart fills the content
     * area with it.
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    protected void calcMinMax() {
        // half a bar of room on each side of the outer bars
        mXAxis.calculate(mData.getXMin() - BAR_WIDTH / 2f, mData.getXMax() + BAR_WIDTH / 2f);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        for (IBarDataSet set : mData.getDataSets()) {
            if (set == null) {
                continue;
            }
            List<Integer> colors = set.getColors();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] vals = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
                float left = content.left + (entry.getX() - BAR_WIDTH / 2f - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * content.width();
                float right = left + BAR_WIDTH / mXAxis.mAxisRange * content.width();
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    mPaint.setColor(colors.get(k % colors.size()));
                    float top = base + vals[k];
                    canvas.drawRect(left, toPixelY(top, content), right, toPixelY(base, content), mPaint);
                    base = top;
                }
            }
        }
    }

    private float toPixelY(float y, RectF content) {
        return content.bottom - (y - mAxisLeft.mAxisMinimum) / mAxisLeft.mAxisRange * content.height();
    }
}
