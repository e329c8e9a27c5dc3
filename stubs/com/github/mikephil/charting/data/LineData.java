// Stand-in for MPAndroidChart (not served by any reachable registry): LineData, the line data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
        super(new ArrayList<ILineDataSet>());
    }

    /** Null when there is no set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public void addDataSet(ILineDataSet dataSet) {
        mDataSets.add(dataSet);
        calcMinMax();
    }

    /** To the set at that index; ignored when there is none. */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.addEntry(entry);
            calcMinMax();
        }
    }

    /** The range again, after entries were changed through their sets. */
    public void notifyDataChanged() {
        calcMinMax();
    }
}
