// Stand-in for MPAndroidChart (not served by any reachable registry): BarData, the bar data sets of a BarChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData() {
        super(new ArrayList<IBarDataSet>());
    }

    public BarData(IBarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /** The first set with this label, or null. */
    public IBarDataSet getDataSetByLabel(String label, boolean ignoreCase) {
        for (IBarDataSet set : mDataSets) {
            if (set != null && (ignoreCase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel()))) {
                return set;
            }
        }
        return null;
    }
}
