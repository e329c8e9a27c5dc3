package me.galnetra.android.powerstatus;

public class MinimumAxis extends com.github.mikephil.charting.components.YAxis {
    /**
     * With the default 0, the override changes nothing as long as mAxisRange stays non-negative.
     */
    protected float minimum = 0f;

    public MinimumAxis(com.github.mikephil.charting.components.YAxis.AxisDependency position) {
        super(position);
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    @Override
    public void calculate(float min, float max) {
        super.calculate(min, max);
        // Keep the axis range from getting smaller than the configured minimum
        if (mAxisRange < minimum){
            mAxisMaximum = (mCustomAxisMin ? mAxisMinimum : min) + minimum;
            mAxisRange = minimum;
        }
    }
}
