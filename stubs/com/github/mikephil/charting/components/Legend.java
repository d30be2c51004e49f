// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.components;

import java.util.List;

/** The chart's legend; the stand-in draws none, so its entries and layout are not kept. */
public class Legend extends ComponentBase {
    public enum LegendForm {
        SQUARE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public void setCustom(List<LegendEntry> entries) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }
}
