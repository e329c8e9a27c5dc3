// Stand-in for MPAndroidChart (not served by any reachable registry): DataSet, a labelled list of entries with
// its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Labelled entry list with colours, whose colour list starts empty in this stub, whereas
 * MPAndroidChart data sets start with one default colour.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected final List<T> mValues;
    protected String mLabel;
    protected final List<Integer> mColors = new ArrayList<>();
    protected int mValueTextColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public boolean removeEntry(T entry) {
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

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
