// Stand-in for MPAndroidChart (not served by any reachable registry): LineData, the line data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
        super(new ArrayList<ILineDataSet>());
    }

    /** getDataSetByIndex: null when there is no set at that index. */
    public ILineDataSet a(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** addDataSet */
    public void a(ILineDataSet dataSet) {
        mDataSets.add(dataSet);
        calcMinMax();
    }

    /** addEntry: to the set at that index; ignored when there is none. */
    public void a(Entry entry, int dataSetIndex) {
        ILineDataSet set = a(dataSetIndex);
        if (set != null) {
            set.addEntry(entry);
            calcMinMax();
        }
    }

    /** notifyDataChanged: the range again, after entries were changed through their sets. */
    public void b() {
        calcMinMax();
    }
}
