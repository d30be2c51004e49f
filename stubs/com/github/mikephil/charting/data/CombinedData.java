// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Line, bar and scatter data shown in one chart; its data sets are theirs, in that order. */
public class CombinedData extends ChartData {
    private LineData lineData;
    private BarData barData;
    private ScatterData scatterData;

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(ScatterData data) {
        scatterData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    @Override
    public List<IDataSet> getDataSets() {
        // A new list on each call, so adding to it changes nothing; MPAndroidChart returns the
        // list it keeps.
        List<IDataSet> sets = new ArrayList<>();
        ChartData[] parts = {lineData, barData, scatterData};
        for (ChartData part : parts) {
            if (part != null) {
                sets.addAll(part.getDataSets());
            }
        }
        return sets;
    }
}
