// Stand-in for MPAndroidChart (not served by any reachable registry): ColorTemplate, the library's colours.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class ColorTemplate {

    /** The platform's holo blue. */
    public static int getHoloBlue() {
        return Resources.getSystem().getColor(android.R.color.holo_blue_light);
    }
}
