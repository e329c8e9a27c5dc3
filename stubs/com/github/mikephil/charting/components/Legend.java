// Stand-in for MPAndroidChart (not served by any reachable registry): Legend, the chart's legend settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
