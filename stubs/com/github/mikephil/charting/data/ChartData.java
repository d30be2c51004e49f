// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a chart shows. */
public abstract class ChartData {
    private final List<IDataSet> dataSets = new ArrayList<>();

    public List<IDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Unlike MPAndroidChart, this adds a null set too and works out no bounds of the data.
     */
    protected void addSet(IDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /** Applies to the data sets added so far. */
    public void setHighlightEnabled(boolean enabled) {
        for (IDataSet set : getDataSets()) {
            set.setHighlightEnabled(enabled);
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (IDataSet set : getDataSets()) {
            count += set.getValues().size();
        }
        return count;
    }
}
