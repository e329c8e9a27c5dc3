// Stand-in for MPAndroidChart (not served by any reachable registry): LineChartRenderer, which draws a line chart's
// data sets as straight lines in their colours and line widths, over the chart's visible x range.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float lowX = mChart.getLowestVisibleX();
        float rangeX = mChart.getHighestVisibleX() - lowX;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Every data set is drawn, hidden ones too, and mAnimator's phase is never applied;
        // MPAndroidChart's renderer skips sets that are not visible and scales points by the
        // animation phase.
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            YAxis axis = mChart.getAxis(set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = content.left + (entry.getX() - lowX) / rangeX * content.width();
                float y = content.bottom - (entry.getY() - axis.mAxisMinimum) / axis.mAxisRange * content.height();
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    // Points are joined only by straight segments, where the library also draws
                    // cubic and stepped lines depending on the set's mode.
                    path.lineTo(x, y);
                }
            }
            // Only the set's first colour is used for the whole line.
            mPaint.setColor(set.getColors().get(0));
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, mPaint);
        }
    }
}
