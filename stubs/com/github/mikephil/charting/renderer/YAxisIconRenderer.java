// Plain stand-in for the chart library (a customised fork) the app draws its charts with.
// Only what the app calls; written from the app's callers.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.ChartIcon;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * (Fork) A vertical-axis renderer that would draw an icon at each ChartIcon's value, spaced by
 * the item margin. The stand-in draws no axes, so it only keeps what it is given.
 */
public class YAxisIconRenderer extends YAxisRenderer {
    private List<ChartIcon> chartIcons;
    private int itemMargin;

    public YAxisIconRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer transformer) {
        super(viewPortHandler, yAxis, transformer);
    }

    public void setChartIcons(List<ChartIcon> chartIcons) {
        this.chartIcons = chartIcons;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }
}
