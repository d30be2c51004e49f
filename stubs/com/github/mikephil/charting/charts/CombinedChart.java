// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** A chart of CombinedData: lines, bars and points together. */
public class CombinedChart extends Chart {
    public enum DrawOrder {
        LINE, SCATTER
    }

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignored here; MPAndroidChart draws the kinds of data in the order given.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }
}
