package me.galnetra.android.powerstatus;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

/**
 * The speed chart: its left axis keeps a minimum range (MinimumAxis), and it draws through
 * ChartRenderer.
 */
public class MyLineChart extends LineChart {

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAxisLeft = new MinimumAxis(YAxis.AxisDependency.LEFT);
        mRenderer = new ChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
