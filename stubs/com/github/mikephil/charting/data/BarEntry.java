// Stand-in for MPAndroidChart (not served by any reachable registry): BarEntry, one bar, either a single value
// or a stack of values (its y is then their sum).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, 0f);
        setVals(vals);
    }

    public void setVals(float[] vals) {
        mYVals = vals;
        float sum = 0f;
        if (vals != null) {
            for (float val : vals) {
                sum += val;
            }
        }
        setY(sum);
    }

    /** The stacked values, or null for a single value. */
    public float[] getYVals() {
        return mYVals;
    }
}
