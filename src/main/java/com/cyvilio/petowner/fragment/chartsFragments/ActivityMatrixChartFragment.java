/*
 * Draws a scrollable stacked-area chart of activity shares, one sample per step. Three filled line
 * series hold cumulative values: low, low plus medium, and low plus medium plus high. Because they
 * are drawn high first and low last, the opaque fills form three bands. Each series starts at
 * zero, is padded with zeros across gaps, and closes with a zero. Outside DAY, an invisible
 * two-point series spans the data time range. updateChartView loads the data, fixes the visible x
 * window and installs a marker that finds the tapped sample again through the index stored in each
 * ChartEntry.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.ActivityMatrixValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.AdjustableMarkerView;
import com.cyvilio.petowner.tools.ChartEntry;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityMatrixChartFragment extends ScrollableChartBaseFragment {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ActivityMatrixChartFragment.
     */
    public static ActivityMatrixChartFragment newInstance(SensorType sensorType, Long initialChartPosition) {
        // A null initial position is stored as -1, so the bundle always holds a long under this
        // key.
        ActivityMatrixChartFragment fragment = new ActivityMatrixChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("SENSOR_TYPE", sensorType);
        if (initialChartPosition == null) {
            args.putLong("CHART_INITIAL_POINT", -1);
        } else {
            args.putLong("CHART_INITIAL_POINT", initialChartPosition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        setView(inflater.inflate(R.layout.fragment_vitals_combined_chart_no_average, container, false));
        // The chart must be set before updateChartView, which reads it through getChart.
        setChart((CombinedChart) getView().findViewById(R.id.chart));
        updateChartView();

        // Runs after updateChartView, so the chart already has data and a fixed window when it
        // scrolls to the requested time, converted to chart x units.
        if (getInitialChartPositionTimestamp() != null) {
            getChart().moveViewTo(ChartUtilities.getChartTimestampFromMilliseconds(getInitialChartPositionTimestamp(), getSensor()), 0, YAxis.AxisDependency.RIGHT);
        }

        return getView();
    }

    @Override
    public void updateChartView() {
        super.updateChartView();

        CombinedChart chart = getChart();

        //Make chart reload data and display it
        if (!getSensor().getCurrentData().isEmpty()) {

            // initChart runs only while the chart holds no entries: on first use, or after the
            // clear in the no-data branch.
            if (chart.isEmpty()) {
                initChart();
            }
            chart.setData(getData());
            chart.invalidate();
            // Setting the same minimum and maximum locks the visible window to exactly one
            // interval's span, so the user can scroll but not zoom.
            chart.setVisibleXRangeMaximum(getXRangeForInterval());
            chart.setVisibleXRangeMinimum(getXRangeForInterval());

            getChart().getAxisRight().setDrawGridLinesBehindData(false);
            getChart().getAxisRight().setGridColor(ContextCompat.getColor(getContext(), R.color.chartGrayGridLine));
            updateMinMaxYAxis();

            //Set markers
            chart.setMarker(new MatrixChartMarker(this, R.layout.marker_view, chart, getSensor()));
            // The marker and the y range are set before these calls, which finish the view for the
            // new data.
            updateSeparatorsAndAverage();
            moveViewAccordingToInterval();

        } else {

            // Clearing the data makes chart.isEmpty() true again, so the next update with data
            // reruns initChart.
            chart.clear();
            chart.setNoDataText(LocaleManager.getString(R.string.no_data));
            chart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
            chart.invalidate();
        }
    }

    @Override
    public CombinedData getData() {

        // Builds four line sets from getSensor().getCurrentData(), in order high, medium, low and
        // the time-range set. Every point is a ChartEntry that carries the sample index, or -1 for
        // filler points.
        CombinedData data = new CombinedData();
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();

        ArrayList<Entry> high = new ArrayList<>();
        ArrayList<Entry> medium = new ArrayList<>();
        ArrayList<Entry> low = new ArrayList<>();

        ArrayList<Entry> timeRange = new ArrayList<>();

        // timeDiff is both the gap threshold and the padding step: one day, or for YEAR one month
        // plus one day.
        long timeDiff = 0;
        if (getSensor().getCurrentDataInterval() == SensorDataInterval.YEAR) {
            timeDiff = DateUtils.monthMillis + DateUtils.dayMillis;
        } else {
            timeDiff = DateUtils.dayMillis;
        }

        // Each series opens with a zero at the start of the range, so the fill rises from the
        // baseline. Index -1 marks the point as filler for the marker.
        high.add(new ChartEntry(ChartUtilities.getChartTimestampFromMilliseconds(getSensor().getDataTimeRange().first.getMillis(), getSensor()), 0, -1));
        medium.add(new ChartEntry(ChartUtilities.getChartTimestampFromMilliseconds(getSensor().getDataTimeRange().first.getMillis(), getSensor()), 0, -1));
        low.add(new ChartEntry(ChartUtilities.getChartTimestampFromMilliseconds(getSensor().getDataTimeRange().first.getMillis(), getSensor()), 0, -1));

        //Add points on chart
        for (int j = 0; j < getSensor().getCurrentData().size(); j++) {
            ActivityMatrixValue activityMatrixValue = (ActivityMatrixValue) getSensor().getCurrentData().get(j);

            // The first sample is measured against the start of the range, so a gap before the
            // first sample is also padded.
            long previousPointMillis = 0;
            if (j > 0) {
                previousPointMillis = ((ActivityMatrixValue) getSensor().getCurrentData().get(j - 1)).getTimestamp();
            } else {
                previousPointMillis = getSensor().getDataTimeRange().first.getMillis();
            }

            long activityMatrixValueTimestamp = activityMatrixValue.getTimestamp();

            // The test is strict. With daily steps, a sample at day 4 after one at day 1 adds
            // zeros at days 2 and 3, but samples exactly one step apart add nothing.
            if (activityMatrixValueTimestamp - previousPointMillis > timeDiff) {
                for (long time = previousPointMillis + timeDiff; time < activityMatrixValueTimestamp; time += timeDiff) {
                    float timestamp = ChartUtilities.getChartTimestampFromMilliseconds(time, getSensor());
                    high.add(new ChartEntry(timestamp, 0, -1));
                    medium.add(new ChartEntry(timestamp, 0, -1));
                    low.add(new ChartEntry(timestamp, 0, -1));
                }
            }

            float x = ChartUtilities.getChartTimestampFromMilliseconds(activityMatrixValue.getTimestamp(), getSensor());

            // The values are cumulative, so each band's height equals its own share. For example,
            // low 0.2, medium 0.3 and high 0.5 give y values of 0.2, 0.5 and 1.0.
            float valueLow = (float) activityMatrixValue.getLowPercentage();
            float valueMedium = valueLow + (float) activityMatrixValue.getMediumPercentage();
            float valueHigh = valueMedium + (float) activityMatrixValue.getHighPercentage();

            // The sample index j is what the marker uses to look the sample up again.
            high.add(new ChartEntry(x, valueHigh, j));
            medium.add(new ChartEntry(x, valueMedium, j));
            low.add(new ChartEntry(x, valueLow, j));
        }

        // One month for YEAR and one day otherwise, matching the step the chart uses for samples.
        long closingStep = 0;

        if (getSensor().getCurrentDataInterval() == SensorDataInterval.YEAR) {
            closingStep = DateUtils.monthMillis;
        } else {
            closingStep = DateUtils.dayMillis;
        }

        // The closing zero goes one step after the start of the last sample's day. It is capped at
        // the start of the range end's day (WEEK, MONTH) or month (YEAR), and for DAY at the range
        // end, or now when that is today, as the other day charts end.
        long fillTimestamp = DateUtils.getStartOfDay(getSensor().getCurrentData().get(getSensor().getCurrentData().size() - 1).getTimestamp()) + closingStep;
        long rangeEndMillis = getSensor().getDataTimeRange().second.getMillis();
        long lastPoint = 0;

        switch (getSensor().getCurrentDataInterval()) {

            case DAY:
                lastPoint = DateUtils.isToday(rangeEndMillis) ? DateUtils.now() : rangeEndMillis;
                break;
            case WEEK:
                lastPoint = DateUtils.getStartOfDay(rangeEndMillis);
                break;
            case MONTH:
                lastPoint = DateUtils.getStartOfDay(rangeEndMillis);
                break;
            case YEAR:
                lastPoint = DateUtils.getStartOfMonth(rangeEndMillis);
                break;
            default:
                break;
        }

        float fillX = 0;

        // Takes the earlier of the two times. In WEEK, a last sample on Wednesday gives a fill
        // time of Thursday midnight, which is before a Sunday range end, so the series closes on
        // Thursday. If the fill time is not before the cap, the series closes at the cap.
        if (fillTimestamp < lastPoint) {
            fillX = ChartUtilities.getChartTimestampFromMilliseconds(fillTimestamp, getSensor());
        } else {
            fillX = ChartUtilities.getChartTimestampFromMilliseconds(lastPoint, getSensor());
        }
        // The index is the series length before this add, which is at least the sample count plus
        // one. The marker's bounds check therefore treats this point as filler, like index -1.
        high.add(new ChartEntry(fillX, 0, high.size()));
        medium.add(new ChartEntry(fillX, 0, medium.size()));
        low.add(new ChartEntry(fillX, 0, low.size()));

        // The two transparent points lie one minute inside each end of the range. They stretch the
        // chart's x extent across the whole range even where there are no samples.
        if (getSensor().getCurrentDataInterval() != SensorDataInterval.DAY) {
            long startTime = getSensor().getDataTimeRange().first.getMillis() + DateUtils.minuteMillis;
            long endTime = getSensor().getDataTimeRange().second.getMillis() - DateUtils.minuteMillis;
            float startTimeF = ChartUtilities.getChartTimestampFromMilliseconds(startTime, getSensor());
            float endTimeF = ChartUtilities.getChartTimestampFromMilliseconds(endTime, getSensor());
            timeRange.add(new ChartEntry(startTimeF, 0, -1));
            timeRange.add(new ChartEntry(endTimeF, 0, -1));
        }

        // The order must match the line sets below (high, medium, low), because fillColors[i] is
        // paired with lineDataSets.get(i).
        int[] fillColors = {
                ContextCompat.getColor(getContext(), R.color.activity_timeline_high),
                ContextCompat.getColor(getContext(), R.color.activity_timeline_medium),
                ContextCompat.getColor(getContext(), R.color.activity_timeline_low)
        };

        // The sets are drawn in list order. High is drawn first and lies at the bottom, and each
        // later, shorter fill paints over the one before it.
        lineDataSets.add(new LineDataSet(high, "High"));
        lineDataSets.add(new LineDataSet(medium, "Medium"));
        lineDataSets.add(new LineDataSet(low, "Low"));


        for (int i = 0; i < lineDataSets.size(); i++) {

            LineDataSet lineDataSet = lineDataSets.get(i);

            lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineDataSet.setDrawValues(false);
            lineDataSet.setHighLightColor(Color.BLACK);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawCircles(false);
            // The line is transparent and the fill fully opaque, so only the filled bands show and
            // each lower band fully covers the series beneath it.
            lineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(fillColors[i]);
            lineDataSet.setFillAlpha(255);
            lineDataSet.setFillColor(fillColors[i]);

        }

        // Highlighting is off and nothing is drawn, so this set only sets the x extent and never
        // receives a marker tap.
        LineDataSet lineTimeRangeDataSet = new LineDataSet(timeRange, null);
        lineTimeRangeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineTimeRangeDataSet.setDrawValues(false);
        lineTimeRangeDataSet.setHighlightEnabled(false);
        lineTimeRangeDataSet.setDrawCircles(false);
        lineTimeRangeDataSet.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
        lineDataSets.add(lineTimeRangeDataSet);
        LineData lineData = new LineData();

        for (LineDataSet lineDataSet : lineDataSets) {
            lineData.addDataSet(lineDataSet);
        }

        data.setData(lineData);

        return data;
    }


    private void setCustomLegend() {
        Legend l = getChart().getLegend();
        ArrayList<LegendEntry> entries = new ArrayList<>();
        entries.add(new LegendEntry("Low", Legend.LegendForm.SQUARE, 7f, 0, null, ContextCompat.getColor(getContext(), R.color.activity_timeline_low)));
        entries.add(new LegendEntry("Medium", Legend.LegendForm.SQUARE, 7f, 0, null, ContextCompat.getColor(getContext(), R.color.activity_timeline_medium)));
        entries.add(new LegendEntry("High", Legend.LegendForm.SQUARE, 7f, 0, null, ContextCompat.getColor(getContext(), R.color.activity_timeline_high)));
        l.setCustom(entries);
        l.setXEntrySpace(10);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
    }

    /**
     * Marker that shows the date and the three raw shares of the tapped sample. It suppresses one
     * draw when the entry is filler.
     */
    private class MatrixChartMarker extends AdjustableMarkerView {

        /**
         * refreshContent sets this to false for filler entries. The next draw call then skips
         * drawing and resets it to true.
         */
        private boolean draw = true;

        public MatrixChartMarker(Fragment fragmentOwner, int layoutResource, Chart chartView, SensorBase sensor) {
            super(fragmentOwner, layoutResource, chartView, sensor);
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            if (draw) {
                super.draw(canvas, posX, posY);
                getOffsetForDrawingAtPoint(posX, posY);
            } else {
                draw = true;
            }
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            ArrayList<SensorDataBase> sensorDataBaseArrayList = getSensor().getCurrentData();
            ChartEntry chartEntry = (ChartEntry) e;
            int index = chartEntry.getIndex();

            // Rejects the -1 filler points and the closing zero, whose index is at least the
            // sample count.
            if (index != -1 && index < sensorDataBaseArrayList.size()) {

                ActivityMatrixValue activityMatrixValue = (ActivityMatrixValue) sensorDataBaseArrayList.get(index);

                // Reads the raw shares from the sample, not the cumulative y values plotted in the
                // chart.
                double valueHigh = activityMatrixValue.getHighPercentage();
                double valueMedium = activityMatrixValue.getMediumPercentage();
                double valueLow = activityMatrixValue.getLowPercentage();

                getxText().setText(pointInfoPresentationDate(activityMatrixValue.getTimestamp()));

                getyText().setText(pointValuePresentation(valueLow, valueMedium, valueHigh));

                hideIndicator();

                super.refreshContent(null, null);

            } else {
                draw = false;
                super.refreshContent(null, null);

            }
        }

        /**
         * Each share is formatted with two decimals and followed by the sensor's unit, so 0.2
         * becomes "0.20". The level labels come from localized strings.
         */
        private String pointValuePresentation(double valueLow, double valueMedium, double valueHigh) {

            DecimalFormat df = new DecimalFormat("0.00");
            String unit = Utilities.getUnitForChartMarkForSensor(getSensor().getType());

            String low = LocaleManager.getString(R.string.activity_low) + ": ";
            String medium = LocaleManager.getString(R.string.activity_med) + ": ";
            String high = LocaleManager.getString(R.string.activity_high) + ": ";

            String lowValue = low + df.format(valueLow) + unit;
            String mediumValue = medium + df.format(valueMedium) + unit;
            String highValue = high + df.format(valueHigh) + unit;

            return lowValue + ", " + mediumValue + ", " + highValue;
        }

        private String pointInfoPresentationDate(long timestamp) {
            // The date pattern is the localized day-month-year format, applied to the sample's
            // millisecond timestamp.
            SimpleDateFormat sdf = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedDayMonthYearFormat());
            return sdf.format(timestamp);
        }

    }

}
