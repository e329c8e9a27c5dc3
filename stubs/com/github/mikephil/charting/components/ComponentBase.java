// Stand-in for MPAndroidChart (not served by any reachable registry): ComponentBase, the common base of the axes,
// the legend and the description.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /** In dp. */
    protected float mTextSize = 10f;

    /** setTextColor */
    public void c(int color) {
        mTextColor = color;
    }

    /** setEnabled */
    public void b(boolean enabled) {
        mEnabled = enabled;
    }

    /** setTextSize, in dp */
    public void f(float size) {
        mTextSize = size;
    }
}
