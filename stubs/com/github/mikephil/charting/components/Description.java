// Stand-in for MPAndroidChart (not served by any reachable registry): Description, the chart's description text
// settings.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
