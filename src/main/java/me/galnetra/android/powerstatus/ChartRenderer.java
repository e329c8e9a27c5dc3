package me.galnetra.android.powerstatus;

/**
 * Adds no behaviour of its own; it only forwards the chart, animator and view port handler to its
 * parent.
 */
public class ChartRenderer extends com.github.mikephil.charting.j.g {
    public ChartRenderer(com.github.mikephil.charting.g.a.d chart, com.github.mikephil.charting.a.a_2 animator,
            com.github.mikephil.charting.k.j viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
