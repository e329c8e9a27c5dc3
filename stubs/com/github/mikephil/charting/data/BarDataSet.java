// Stand-in for MPAndroidChart (not served by any reachable registry): BarDataSet, the bars of one series; a set of
// stacked entries has one colour per stack value (values and stack labels are not drawn).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setStackLabels(String[] labels) {
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
