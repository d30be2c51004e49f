/*
 * Line-chart entry that also stores an index into the sensor's current data list, which
 * ChartMarker reads for the point's timestamp. The no-argument constructor leaves the index at 0.
 */
package com.cyvilio.petowner.tools;

import com.github.mikephil.charting.data.Entry;

public class ChartEntry extends Entry {
    private int index;

    public ChartEntry() {
    }

    public ChartEntry(float x, float y, int index) {
        super(x, y);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
