// Stand-in for MPAndroidChart (not served by any reachable registry): DataSet, a labelled list of entries with
// its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected final List<T> mValues;
    protected String mLabel;
    protected final List<Integer> mColors = new ArrayList<>();
    protected int mValueTextColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mLabel = label;
    }

    /** getEntryCount */
    @Override
    public int B() {
        return mValues.size();
    }

    /** getEntryForIndex */
    @Override
    public T f(int index) {
        return mValues.get(index);
    }

    /** removeEntry */
    @Override
    public boolean e(T entry) {
        return mValues.remove(entry);
    }

    @Override
    public boolean addEntry(T entry) {
        return mValues.add(entry);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    /** setColor */
    public void c(int color) {
        mColors.clear();
        mColors.add(color);
    }

    /** setValueTextColor */
    public void d(int color) {
        mValueTextColor = color;
    }
}
