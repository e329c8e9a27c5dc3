// Stand-in for MPAndroidChart (not served by any reachable registry): ColorTemplate, the library's colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** getHoloBlue */
    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
