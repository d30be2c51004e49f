/*
 * Draws a sensor's routine samples as a line chart whose x value is each sample's list index, read
 * as an hour of the day, and redraws it when a fetch-completed event arrives. onCreateView binds
 * the chart in init before the first updateChartView, because updateChartView uses lineChart. With
 * no current data, updateChartView shows a no-data text. Otherwise it combines the daily segments,
 * the period line and two invisible anchor points, all on the right y axis. Only the period line
 * can be highlighted, and its RoutineChartMarker uses the index stored in each ChartEntry to look
 * up the sample it shows.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.RoutineValue;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.AdjustableMarkerView;
import com.cyvilio.petowner.tools.ChartEntry;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoutineChartFragment extends NonScrollableChartBaseFragment {

    private LineChart lineChart;
    private View view;
    /**
     * "0.#" prints at most one decimal and drops a zero fraction, so 3.14 shows as "3.1" and 3.0
     * as "3".
     */
    private DecimalFormat oneDigitAfterDecimalFormat = new DecimalFormat("0.#");

    /**
     * Registered with EventBus on the main thread, so the chart view can be changed here. Messages
     * other than these two are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData event) {
        switch (event.message) {
            case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
                updateChartView();
                break;
            case "OUTSIDE_OF_CHART_CLICKED":
                // A null highlight clears the current selection, which hides the marker.
                lineChart.highlightValue(null);
                break;
            default:
                break;
        }
    }

    public RoutineChartFragment() {

    }

    /**
     * The sensor type and start point go into the arguments Bundle so they are kept when the
     * fragment is recreated.
     */
    public static RoutineChartFragment newInstance(SensorType sensorType, Long initialPointDate) {
        RoutineChartFragment chartFragment = new RoutineChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SENSOR_TYPE", sensorType);
        if (initialPointDate == null) {
            // putLong takes a primitive, so a null would throw when unboxed; -1 is stored in its
            // place.
            initialPointDate = -1L;
        }
        bundle.putLong("CHART_INITIAL_POINT", initialPointDate);
        chartFragment.setArguments(bundle);
        return chartFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vitals_routine_charts, container, false);
        init();

        // This first draw uses whatever data the sensor already holds. A later completed fetch
        // redraws through onMessageEvent.
        updateChartView();

        loadDataIfHasExtraStartDate();
        return view;
    }

    @Override
    protected void updateChartView() {
        if (getSensor().getCurrentData().isEmpty()) {
            // clear() removes the chart's data, which makes the chart show the no-data text set
            // below instead of the previous plot.
            lineChart.clear();
            lineChart.setNoDataText(LocaleManager.getString(R.string.no_data));
            lineChart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
            lineChart.invalidate();
        } else {
            int colorGray = ContextCompat.getColor(getContext(), R.color.light_gray);
            // The default top of the right axis is the sensor's maximum at the start of its data
            // time range. The graph range check below can replace it.
            float maxValueY = getSensor().getMaxValueForTimestamp(getSensor().getDataTimeRange().first.getMillis()).floatValue();
            List<ILineDataSet> dataSets = new ArrayList<>();
            // Daily sets come first, then the period line, then the anchors. The daily sets and
            // the anchors have highlighting off, so a tap can only select the period line.
            dataSets.addAll(generateDailyDataSets());
            dataSets.add(generatePeriodDataSet());
            dataSets.add(generateLeftRightPointsSet());
            LineData lineData = new LineData(dataSets);

            lineChart.getDescription().setEnabled(false);
            lineChart.setBackgroundColor(Color.TRANSPARENT);
            lineChart.setDrawGridBackground(false);
            lineChart.setPinchZoom(false);
            lineChart.setDoubleTapToZoomEnabled(false);
            lineChart.setScaleEnabled(false);
            lineChart.setAutoScaleMinMaxEnabled(false);
            lineChart.getAxisRight().setDrawGridLines(false);
            lineChart.getAxisLeft().setDrawGridLines(false);
            lineChart.getXAxis().setDrawGridLines(false);
            lineChart.setData(lineData);
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setTextColor(colorGray);
            xAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.knowledge_medium));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Forcing five evenly spaced labels over an x range of 0 to 24 places them at 0, 6,
            // 12, 18 and 24.
            xAxis.setLabelCount(5, true);
            // The zone's offset at the epoch, in milliseconds, where the labels below are formatted.
            // For UTC+5:30 this is 19800000.
            final long timeZoneOffset = TimeZone.getDefault().getOffset(0);
            lineChart.getXAxis().setTextSize(8f);
            lineChart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            lineChart.getXAxis().setTypeface(ResourcesCompat.getFont(getContext(), R.font.knowledge_medium));
            lineChart.getXAxis().setGranularityEnabled(true);
            // Sets a minimum step of 6 x units, that is 6 hours, between labels.
            lineChart.getXAxis().setGranularity(6f);
            lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // The x value is read as a local hour. With offset 2 hours, x = 8 becomes 8 - 2
                    // hours after the epoch in UTC, which formats as 08:00 local. The cast drops
                    // fractions of an hour.
                    return DateUtils.getFormattedStringFromTimestamp((long) value * DateUtils.hourMillis - timeZoneOffset, LocaleManager.getLocalizedHourMinuteFormat());
                }
            });
            YAxis rightYAxis = lineChart.getAxisRight();
            rightYAxis.setDrawAxisLine(false);
            rightYAxis.setDrawGridLines(true);
            rightYAxis.setDrawGridLinesBehindData(false);
            rightYAxis.setGridColor(colorGray);
            rightYAxis.setAxisMaximum(maxValueY);
            rightYAxis.setTextColor(colorGray);
            rightYAxis.setLabelCount(5, true);
            rightYAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.knowledge_medium));

            rightYAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Activity score labels keep one decimal. Other sensors are cut to an int, so
                    // 7.9 shows as "7".
                    if (getSensorType() == SensorType.ACTIVITY_SCORE_ROUTINE) {
                        return oneDigitAfterDecimalFormat.format(value);
                    }
                    return String.valueOf((int) value);
                }
            });

            Double graphRangeMin = getSensor().getGraphRangeMin();
            Double graphRangeMax = getSensor().getGraphRangeMax();

            // Both bounds must be present. Then the pair replaces the maximum set above and also
            // fixes the minimum.
            if (graphRangeMin != null && graphRangeMax != null) {
                rightYAxis.setAxisMinimum(graphRangeMin.floatValue());
                rightYAxis.setAxisMaximum(graphRangeMax.floatValue());
            }

            lineChart.getAxisLeft().setEnabled(false);
            lineChart.invalidate();
            // Setting the same minimum and maximum visible range fixes the viewport width at about
            // 25.2 units: the 24-hour span plus roughly 1.2 units of margin.
            lineChart.setVisibleXRangeMaximum(25.199999f);
            lineChart.setVisibleXRangeMinimum(25.199999f);
            lineChart.setHardwareAccelerationEnabled(true);
            lineChart.getLegend().setEnabled(false);
            lineChart.setHighlightPerDragEnabled(true);
            // The marker is created on every redraw and gets the sensor whose data it looks up.
            lineChart.setMarker(new RoutineChartMarker(this, R.layout.marker_view, lineChart, getSensor()));
        }
    }

    private LineDataSet generateLeftRightPointsSet() {
        // Invisible points at hours 0 and 24 that pin the x range of the chart
        ArrayList<Entry> values = new ArrayList<>();
        Entry leftEntry = new Entry(0, 0f);
        Entry rightEntry = new Entry(24, 0f);
        values.add(leftEntry);
        values.add(rightEntry);

        LineDataSet set = new LineDataSet(values, "");
        // Putting the anchors on the right axis makes them share the scale of the other sets.
        // Their y of 0 also takes part in the axis's computed minimum when no graph range is set.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setDrawCircleHole(false);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        // These are plain Entry objects. Turning highlighting off keeps them away from the marker,
        // which casts every highlighted entry to ChartEntry.
        set.setHighlightEnabled(false);
        return set;
    }

    private void init() {
        this.lineChart = view.findViewById(R.id.chart);
    }

    /**
     * Builds one entry per sample, with x as the sample index and y as its period value. The third
     * ChartEntry argument stores the same index for the marker. Every sample is cast to
     * RoutineValue.
     */
    private LineDataSet generatePeriodDataSet() {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<SensorDataBase> data = getSensor().getCurrentData();
        for (int i = 0; i < data.size(); i++) {
            RoutineValue currentValue = (RoutineValue) data.get(i);
            values.add(new ChartEntry(i, (float) currentValue.getPeriodValue(), i));
        }
        LineDataSet set = new LineDataSet(values, "Period");
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setLineWidth(2f);
        set.setCircleRadius(3f);
        set.setColor(getResources().getColor(R.color.routine_chart));
        set.setCircleColor(getResources().getColor(R.color.routine_chart));
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setDrawCircleHole(false);
        set.setDrawValues(false);
        set.setHighlightEnabled(true);
        set.setHighLightColor(Color.BLACK);
        set.setDrawVerticalHighlightIndicator(true);
        set.setDrawHorizontalHighlightIndicator(false);
        return set;
    }

    /**
     * Only for the DAY interval, splits the daily values into solid bezier runs and bridges each
     * null gap with a dashed straight set. For daily values [5, null, null, 7, 8], the result is
     * solid {0:5}, dashed {0:5, 3:7} and solid {3:7, 4:8}. Leading and trailing nulls produce no
     * dashed set.
     */
    private ArrayList<LineDataSet> generateDailyDataSets() {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        if (getSensor().getCurrentDataInterval() != SensorDataInterval.DAY) {
            return lineDataSets;
        }
        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<Entry> dashEntries = new ArrayList<>();
        ArrayList<SensorDataBase> data = getSensor().getCurrentData();
        for (int i = 0; i < getSensor().getCurrentData().size(); i++) {
            RoutineValue currentValue = (RoutineValue) data.get(i);
            Double dailyValue = currentValue.getDaily();
            if (dailyValue != null) {
                Entry dayEntry = new Entry(i, dailyValue.floatValue());
                if (!dashEntries.isEmpty()) {
                    // A copy keeps the dashed set and the new solid run from sharing one Entry
                    // object.
                    dashEntries.add(dayEntry.copy());
                    // The list is copied because dashEntries is cleared right after and reused for
                    // the next gap.
                    LineDataSet dashLineDataSet = new LineDataSet(new ArrayList<Entry>(dashEntries), "");
                    dashLineDataSet.enableDashedLine(10, 10, 0);
                    dashLineDataSet.setMode(LineDataSet.Mode.LINEAR);
                    lineDataSets.add(dashLineDataSet);
                    dashEntries.clear();
                }
                lineEntries.add(dayEntry);
            } else {
                if (!lineEntries.isEmpty()) {
                    LineDataSet lineDataSet = new LineDataSet(new ArrayList<Entry>(lineEntries), "");
                    lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    lineDataSets.add(lineDataSet);
                    // The last value before the gap starts the next dashed bridge.
                    dashEntries.add(lineEntries.get(lineEntries.size() - 1).copy());
                    lineEntries.clear();
                }
            }
        }
        if (!lineEntries.isEmpty()) {
            // No copy is needed here because lineEntries is not reused after the loop.
            LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSets.add(lineDataSet);
        }
        // Styling is applied to every set, dashed ones included. The dash pattern set earlier is
        // kept.
        for (LineDataSet dailySet : lineDataSets) {
            dailySet.setLineWidth(2f);
            dailySet.setCircleRadius(3f);
            dailySet.setColor(getResources().getColor(R.color.chart_point));
            dailySet.setCircleColor(getResources().getColor(R.color.chart_point));
            dailySet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dailySet.setDrawCircleHole(false);
            dailySet.setDrawValues(false);
            dailySet.setDrawVerticalHighlightIndicator(false);
            dailySet.setDrawHorizontalHighlightIndicator(false);
            dailySet.setHighlightEnabled(false);
        }

        return lineDataSets;
    }

    private class RoutineChartMarker extends AdjustableMarkerView {

        public RoutineChartMarker(Fragment fragment, int resource, Chart chart, SensorBase sensor) {
            super(fragment, resource, chart, sensor);
        }

        /**
         * The highlighted entry is always a ChartEntry, because only the period set, built from
         * ChartEntry objects, has highlighting enabled. Its index selects the sample. The texts
         * are filled before super.refreshContent runs.
         */
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            int index = ((ChartEntry) e).getIndex();
            RoutineValue value = (RoutineValue) getSensor().getCurrentData().get(index);
            double graphValue = value.getPeriodValue();
            Double dailyValue = value.getDaily();

            getxText().setText(pointInfoPresentationDate(value.getTimestamp()));
            getyText().setText(pointValuePresentation(graphValue, dailyValue));
            hideIndicator();

            super.refreshContent(e, highlight);
        }

        private String pointValuePresentation(double graphValue, Double dailyValue) {
            // Two decimals are always shown, so 3.456 becomes "3.46" and 2 becomes "2.00". The
            // daily part, after " , ", is added only when a daily value exists.
            DecimalFormat df = new DecimalFormat("0.00");
            String periodText = LocaleManager.getString(R.string.period) + ": ";
            String dailyValueText = LocaleManager.getString(R.string.day_upper_case) + ": ";
            String graphValueStr = periodText + df.format(graphValue) + Utilities.getUnitForChartMarkForSensor(getSensor().getType());
            graphValueStr += dailyValue != null ? " , " + dailyValueText + df.format(dailyValue) + Utilities.getUnitForChartMarkForSensor(getSensor().getType()) : "";
            return graphValueStr;
        }

        private String pointInfoPresentationDate(long time) {
            // Formats the sample's timestamp with the localized hour-minute pattern.
            return DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedHourMinuteFormat()).format(time);
        }

    }

}
