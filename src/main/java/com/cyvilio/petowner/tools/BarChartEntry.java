/*
 * Bar entry that also stores an index into the sensor's current data list; ChartMarker uses it to
 * look up the exact timestamp.
 */
package com.cyvilio.petowner.tools;

import com.github.mikephil.charting.data.BarEntry;

public class BarChartEntry extends BarEntry {
    private int index;

    public BarChartEntry(float x, float y, int index) {
        super(x, y);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
