// Stand-in for MPAndroidChart (not served by any reachable registry): LineDataProvider, what a line renderer reads
// from its chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {

    LineData getLineData();

    YAxis getAxis(YAxis.AxisDependency dependency);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
