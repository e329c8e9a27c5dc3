// Stand-in for MPAndroidChart (not served by any reachable registry): IDataSet, what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean removeEntry(T entry);

    boolean addEntry(T entry);

    String getLabel();

    List<Integer> getColors();
}
