// Stand-in for MPAndroidChart (not served by any reachable registry): ILineDataSet, a data set drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    YAxis.AxisDependency getAxisDependency();

    /** In dp. */
    float getLineWidth();
}
