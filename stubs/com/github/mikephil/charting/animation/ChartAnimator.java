// Stand-in for MPAndroidChart (not served by any reachable registry): ChartAnimator, a chart's animation state;
// this stand-in does not animate, so it holds none.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
