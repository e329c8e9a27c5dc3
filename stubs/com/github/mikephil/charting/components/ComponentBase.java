// Stand-in for MPAndroidChart (not served by any reachable registry): ComponentBase, the common base of the axes,
// the legend and the description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setTextColor(int color) {
    }

    public void setEnabled(boolean enabled) {
    }

    /** In dp. */
    public void setTextSize(float size) {
    }
}
