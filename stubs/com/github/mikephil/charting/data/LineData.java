// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Line data sets. */
public class LineData extends ChartData {
    public LineData() {
    }

    public LineData(List<ILineDataSet> dataSets) {
        for (ILineDataSet set : dataSets) {
            addDataSet(set);
        }
    }

    public void addDataSet(ILineDataSet dataSet) {
        addSet(dataSet);
    }
}
