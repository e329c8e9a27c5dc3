/*
 * Subclasses the charting library's line renderer without changing its behavior; the constructor
 * only passes the chart, animator and viewport handler to the parent.
 */
package me.galnetra.android.powerstatus;

public class ChartRenderer extends com.github.mikephil.charting.renderer.LineChartRenderer {
    public ChartRenderer(com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider chart, com.github.mikephil.charting.animation.ChartAnimator animator,
            com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
