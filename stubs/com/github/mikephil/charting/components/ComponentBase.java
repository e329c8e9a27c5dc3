// Stand-in for MPAndroidChart (not served by any reachable registry): ComponentBase, the common base of the axes,
// the legend and the description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /** setTextColor */
    public void c(int color) {
    }

    /** setEnabled */
    public void b(boolean enabled) {
    }

    /** setTextSize, in dp */
    public void f(float size) {
    }
}
