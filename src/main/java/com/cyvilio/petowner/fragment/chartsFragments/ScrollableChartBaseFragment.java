package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.MetricsDataManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.tools.ChartMarker;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.ActivityUtils;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Generic fragment for condition metrics chart.
 */
public class ScrollableChartBaseFragment extends Fragment implements OnChartGestureListener {

    /**
     * Default implementation provides common format for average label.
     */
    private DecimalFormat twoDigitsAfterDecimalFormat = new DecimalFormat("0.##");

    /**
     * View object used for holding condition metric data.
     */
    private CombinedChart chart;

    /**
     * View that contains chart logic.
     */
    private View view;

    /**
     * Handler used for delayed UI updates.
     */
    private Handler handler = new Handler();

    /**
     * Sensor type enum passed as fragment's parameter.
     */
    private SensorType sensorType;

    /**
     * Flag set while data is being fetched.
     */
    private boolean isInFetchProcess = false;

    /**
     * Flag for detecting if fetching on drag end is currently allowed.
     */
    private boolean fetchingAllowed = true;

    /**
     * Pet that owns this metric.
     */
    private Pet currentPet;

    /**
     * The sensor object owned by fragment.
     */
    private SensorBase sensor;

    /**
     * Average value label.
     */
    private TextView averageValueText;

    /**
     * The unit of measurement for sensor.
     */
    private TextView averageValueUnit;

    /**
     * The text view for representing date range.
     */
    private TextView dateIndicator;

    /**
     * Store the current timestamp to allow for later recovery of chart position.
     */
    private Long initialChartPositionTimestamp;

    /**
     * Flag to represent if this fragment is used in ActivityTimelineChart.
     * It can be used to do some stuff differently (for example - set label count)
     */
    private boolean isActivityTimelineChart;

    /**
     * Fragment factory method that should be used for creating all instances of this type of fragments.
     *
     * @param sensorType sensor type
     * @return new instance of ScrollableChartBaseFragment
     */
    public static ScrollableChartBaseFragment newInstance(SensorType sensorType) {
        ScrollableChartBaseFragment fragment = new ScrollableChartBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable("SENSOR_TYPE", sensorType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates this fragment content.
     */
    public void updateChartData() {
        getChart().setData(getData());
    }

    /**
     * Received the broadcasted data.
     *
     * @param payload Receiving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BroadcastData payload) {
        // Messages other than the two below are ignored.
        switch (payload.message) {
            case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
                updateChartView();
                // Deferred with a 200 ms delay. It runs only if data exists and the fragment is
                // still attached when the callback fires.
                handler.postDelayed(() -> {
                    if (!getSensor().getCurrentData().isEmpty() && isAdded()) {
                        updateDateIndicator();
                    }
                }, 200);
                break;
            case "OUTSIDE_OF_CHART_CLICKED":
                this.getChart().highlightValue(null);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. The two calls must stay paired, because
        // EventBus throws when an already registered subscriber registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred by 150 ms. It is skipped if the fragment detached before the callback runs.
        handler.postDelayed(() -> {
            if (isAdded()) {
                updateDateIndicator();
            }
        }, 150);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sensorType = (SensorType) getArguments().getSerializable("SENSOR_TYPE");
            currentPet = DataManager.getInstance().getSelectedPet();
            // The sensor is resolved once from the pet selected at creation time. A later change
            // of sensor has to come through setSensor.
            sensor = currentPet.getSensorOfType(sensorType);
            // Bundle.getLong returns 0 when the key is absent. So only an explicit -1 leaves the
            // position null, and a missing key is stored as 0.
            long initialChartPositionTimestampValue = getArguments().getLong("CHART_INITIAL_POINT");
            if (initialChartPositionTimestampValue == -1) {
                initialChartPositionTimestamp = null;
            } else {
                initialChartPositionTimestamp = initialChartPositionTimestampValue;
            }
        }
        // The date indicator is looked up in the host activity's layout, not in this fragment's
        // view.
        dateIndicator = getActivity().findViewById(R.id.dateIndicator);

        // Evaluated once at creation and later used for the DAY label step in
        // setXLabelCountForCurrentInterval.
        isActivityTimelineChart = this instanceof ActivityTimelineBarChartFragment;
    }

    /**
     * Inits all chart properties at runtime.
     */
    public void initChart() {
        // Requires chart and sensor to be set and the sensor's current data to be non-empty. The X
        // label setup reads its first entry.
        chart.setOnChartGestureListener(this);

        chart.getDescription().setEnabled(false);

        chart.setBackgroundColor(Color.TRANSPARENT);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(true);

        chart.setPinchZoom(false);
        chart.setDragXEnabled(true);

        chart.setHighlightFullBarEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        // Scaling and zoom are off, so the visible width stays fixed and the edge checks in
        // onChartGestureEnd compare against stable axis bounds.
        chart.setScaleEnabled(false);
        chart.setAutoScaleMinMaxEnabled(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDragOffsetX(30f);

        makeYAxisConfigurations();
        makeXAxisConfigurations();

        // The formatter is built for the interval current at this call. It has to be set again
        // when the sensor's interval changes.
        setXAxisValueFormatter();

        chart.setMarker(new ChartMarker(this, R.layout.marker_view, chart, sensor));
        chart.setHardwareAccelerationEnabled(true);
    }

    /**
     * Returns a reference to this fragment data.
     *
     * @return fragment data
     */
    public CombinedData getData() {
        // Returns an empty data set. Subclasses supply real data by overriding this.
        return new CombinedData();
    }

    /**
     * Updates chart view.
     */
    public void updateChartView() {
        // The matrix and timeline subclasses have no average or unit views, so these lookups are
        // skipped for them.
        if (!(this instanceof ActivityMatrixChartFragment) &&
                !(this instanceof ActivityTimelineBarChartFragment)) {
            averageValueText = view.findViewById(R.id.average);
            averageValueUnit = view.findViewById(R.id.unitDisplay);
            averageValueUnit.setText(Utilities.getUnitDisplayForSensorType(sensorType));
        }
    }

    /**
     * Updates chart UI components properties.
     */
    public void updateSeparatorsAndAverage() {
        if (!(this instanceof ActivityMatrixChartFragment) &&
                !(this instanceof ActivityTimelineBarChartFragment)) {
            setInitialAverageText();           // the ActivityMatrixChart bars can handle average separately
        }
        // We need draw separators
        updateLines();
    }

    /**
     * Returns the x range for sensor's interval.
     *
     * @return x range for sensor's interval
     */
    public float getXRangeForInterval() {
        // Widens the interval's range by 5%. For example, a range of 100 chart units becomes a
        // visible width of 105.
        return DateUtils.getXRangeForInterval(sensor) * 1.05f;
    }

    /**
     * Sets the x axis value formatter for interval.
     */
    public void setXAxisValueFormatter() {
        final SimpleDateFormat xAxisFormatter = DateUtils.getLocalizedSimpleDateFormat(DateUtils.getFormattedStringForInterval(
                getSensor().getCurrentDataInterval()));
        getChart().getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                long currentPointDateTime = ChartUtilities.getMillisecondsFromChartTimestamp(value, getSensor());
                return xAxisFormatter.format(currentPointDateTime);
            }
        });
    }

    /**
     * Returns the reference to chart.
     *
     * @return chart
     */
    public CombinedChart getChart() {
        return chart;
    }

    /**
     * Sets the chart.
     *
     * @param chart chart
     */
    public void setChart(CombinedChart chart) {
        this.chart = chart;
    }

    /**
     * Returns the view of this fragment.
     *
     * @return view
     */
    @Override
    public View getView() {
        return view;
    }

    /**
     * Sets the view.
     *
     * @param view view
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns the sensor type.
     *
     * @return sensor type
     */
    public SensorType getSensorType() {
        return sensorType;
    }

    /**
     * Sets the sensor type.
     *
     * @param sensorType sensor type
     */
    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * Returns the reference to current pet.
     *
     * @return current pet
     */
    public Pet getCurrentPet() {
        return currentPet;
    }

    /**
     * Returns the reference to current sensor.
     *
     * @return sensor
     */
    public SensorBase getSensor() {
        return sensor;
    }

    /**
     * Sets the current sensor.
     *
     * @param sensor sensor
     */
    public void setSensor(SensorBase sensor) {
        this.sensor = sensor;
    }

    /**
     * Returns the initial chart position timestamp as long milliseconds.
     *
     * @return long milliseconds
     */
    public Long getInitialChartPositionTimestamp() {
        return initialChartPositionTimestamp;
    }

    /**
     * Sets the initial chart position timestamp.
     *
     * @param initialChartPositionTimestamp long milliseconds
     */
    public void setInitialChartPositionTimestamp(Long initialChartPositionTimestamp) {
        this.initialChartPositionTimestamp = initialChartPositionTimestamp;
    }

    /**
     * Updates date indicator and average label on chart translate.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // Updates happen only while neither edge is exactly reached, using exact float comparison.
        // At an edge, the stored position and labels keep their last values.
        if ((chart.getLowestVisibleX() != chart.getXAxis().getAxisMinimum()) &&
                (chart.getHighestVisibleX() != chart.getXAxis().getAxisMaximum())) {

            updateDateIndicator();
            updateAverageLabel();
            setInitialChartPositionTimestamp(ChartUtilities.getMillisecondsFromChartTimestamp(
                    chart.getLowestVisibleX(), getSensor()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Only a finished drag can trigger a fetch, and only outside the cool-down set after the
        // previous fetch. The left edge is checked first, so when both edges are visible, older
        // data is fetched.
        if (lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG && fetchingAllowed) {
            if (chart.getLowestVisibleX() == chart.getXAxis().getAxisMinimum()) {
                fetchMoreData(false); // We reached the left side of chart
            } else if (chart.getHighestVisibleX() == chart.getXAxis().getAxisMaximum()) {
                fetchMoreData(true);  // We reached the right side of chart
            }
        }
    }

    /**
     * Disables scrolling on long press.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {
        // Scrolling is not re-enabled anywhere in this class.
        chart.disableScroll();
    }

    /**
     * Not in use.
     */
    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    /**
     * Not in use.
     */
    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    /**
     * Not in use.
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    /**
     * Not in use.
     */
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    /**
     * Checks whether can scroll left or not.
     */
    public boolean canScrollLeft() {
        return (chart.getLowestVisibleX() != getChart().getXAxis().getAxisMinimum());
    }

    /**
     * Scrolling to left animated.
     */
    public void scrollLeft() {
        // Stops any fling first so the animation is not fought by deceleration. The 400 ms
        // indicator delay matches the 400 ms animation.
        stopDecelerationProcess();
        chart.centerViewToAnimated(chart.getXAxis().getAxisMinimum(), 0,
                YAxis.AxisDependency.RIGHT, 400);
        handler.postDelayed(() -> {
            if (isAdded()) {
                updateDateIndicator();
            }
        }, 400);
    }

    /**
     * Fetches more data when chart is scrolled to one of its edges.
     *
     * @param toRight true to fetch newer data, false to fetch older data
     */
    public void fetchMoreData(boolean toRight) {

        // Without a connection, only a dialog is shown and no state changes.
        if (NetworkManager.connectionIsAvailable(getContext())) {

            if (sensor == null) {
                return;
            }

            Pair<DateTime, DateTime> datesRange = getDatesForFetchingMoreData(toRight);
            // Both bounds are captured before the request so the completion callback can tell
            // whether the fetch changed the data range.
            final long prevRangeStart = sensor.getDataTimeRange().first.getMillis(); // In context of updating it
            final long prevRangeEnd = sensor.getDataTimeRange().second.getMillis();

            //Firstly do check if the youngest data is all we have received from BE
            if (toRight && sensor.isTheLastDataFromCurrentTimeRange()) {
                return;
            }

            if (datesRange != null && currentPet != null && !isInFetchProcess) {
                // Only one fetch runs at a time. The flag is cleared in the completion callback,
                // whether or not the request failed.
                isInFetchProcess = true;

                if (toRight) {
                    EventBus.getDefault().post(new BroadcastData("RIGHT_DATA_FETCHING_STARTED", null));
                } else {
                    EventBus.getDefault().post(new BroadcastData("LEFT_DATA_FETCHING_STARTED", null));
                }

                // Stops the fling so the chart does not keep moving past the edge while data
                // loads.
                stopDecelerationProcess();

                MetricsDataManager.getInstance().fetchMoreDataForPet(currentPet, datesRange.first, datesRange.second,
                        sensor.getCurrentDataInterval(), (exception) -> {
                            isInFetchProcess = false;
                            // Starts a 1500 ms cool-down during which onChartGestureEnd will not
                            // start another fetch. Without it, a drag that ends at the new edge
                            // could fetch again straight away.
                            fetchingAllowed = false;

                            // short timeout before fetching is allowed again
                            handler.postDelayed(() -> {
                                if (isAdded()) {
                                    fetchingAllowed = true;
                                }
                            }, 1500);

                            // This is posted on every completion, including failures and after
                            // detach. The success path in onMessageEvent listens for the separate
                            // "DATA_FETCHING_COMPLETED_SUCCESSFULLY" message.
                            EventBus.getDefault().post(new BroadcastData("DATA_FETCHING_COMPLETED", null));

                            // The chart is refreshed only when the fetch succeeded, the fragment
                            // is still attached, and either bound of the sensor's data time range
                            // moved. An unchanged range means nothing new arrived, so the view
                            // stays where it is.
                            if (isAdded() && exception == null && !(prevRangeStart == sensor.getDataTimeRange().first.getMillis() && prevRangeEnd == sensor.getDataTimeRange().second.getMillis())) {
                                // New data must be set before the view is moved and the lines are
                                // rebuilt. moveViewAfterFetchingData and updateLines read the
                                // sensor's new data and range.
                                updateChartData();

                                moveViewAfterFetchingData(toRight);

                                // Keep the visible range fixed when new data arrives
                                chart.setVisibleXRangeMaximum(getXRangeForInterval());
                                chart.setVisibleXRangeMinimum(getXRangeForInterval());

                                // If value is highlighted while new data appears, we must remove pointer in chart class
                                chart.highlightValue(null);

                                // Update min and max extreme y values for specific interval
                                updateMinMaxYAxis();

                                // Update vertical lines for specific interval
                                updateLines();

                                handler.postDelayed(() -> {
                                    if (isAdded()) {
                                        updateDateIndicator();
                                    }
                                }, 150);
                            }
                        });
            }
        } else {
            ActivityUtils.showSimpleOKDialog(getContext(),
                    LocaleManager.getString(R.string.no_internet_error_title),
                    LocaleManager.getString(R.string.no_internet_error_body),
                    (dialogInterface, i) -> dialogInterface.dismiss());
        }
    }

    /**
     * Moves view after fetching data in specified direction (toRight / toLeft).
     */
    private void moveViewAfterFetchingData(boolean toRight) {

        float xRange = getOffsetValueForSensorInterval();
        float chartTimestamp;

        if (!toRight) { // fetching done for previous data
            // For older data, the view is positioned relative to the end of the interval holding
            // the first entry of the current data.
            long timestampInMillis = DateUtils.getEndOfIntervalForTimestamp(sensor.getCurrentDataInterval(), sensor.getCurrentData().get(0).getTimestamp());
            chartTimestamp = ChartUtilities.getChartTimestampFromMilliseconds(timestampInMillis, sensor);
        } else { // fetching done for next data
            int listSize = sensor.getCurrentData().size();
            // Both branches pick the last entry, because for a single entry size - 1 is also 0. An
            // empty list throws IndexOutOfBoundsException at get.
            int indexWithNewestData = listSize > 1 ? sensor.getCurrentData().size() - 1 : 0;
            long timestampInMillis = DateUtils.getStartOfIntervalForTimestamp(sensor.getCurrentDataInterval(), sensor.getCurrentData().get(indexWithNewestData).getTimestamp());
            chartTimestamp = ChartUtilities.getChartTimestampFromMilliseconds(timestampInMillis, sensor);
            // For newer data, the left edge is placed xRange / 1.2 before the newest interval's
            // start. For example, a visible range of 105 gives 87.5, so the last 17.5 units of the
            // view show the newest interval.
            xRange = getXRangeForInterval() / 1.2f;
        }

        float leftEdgePosition = chartTimestamp - xRange;
        chart.moveViewTo(leftEdgePosition, 0, YAxis.AxisDependency.RIGHT);
    }

    /**
     * Stops scrolling when maximum or minimum of chart was reached.
     */
    public void stopDecelerationProcess() {
        if (isAdded()) {
            // A friction of 0 stops deceleration at once. After 400 ms it goes back to 0.9, which
            // overwrites any other value set in between.
            chart.setDragDecelerationFrictionCoef(0.0f);
            handler.postDelayed(() -> {
                if (isAdded()) {
                    chart.setDragDecelerationFrictionCoef(0.9f);
                }
            }, 400);
        }
    }

    /**
     * Updates average label for chart.
     */
    public void updateAverageLabel() {
        // A quarter of the visible width, so the average is sampled 25%
        // in from the left edge. For example, a visible width of 100 starting at 200 samples x =
        // 225.
        float quarterOfVisibleRange = chart.getVisibleXRange() / 4;
        float samplePoint = chart.getLowestVisibleX() + quarterOfVisibleRange;
        long timestampInMillis = ChartUtilities.getMillisecondsFromChartTimestamp(
                samplePoint, getSensor());

        if (!(this instanceof ActivityMatrixChartFragment) &&
                !(this instanceof ActivityTimelineBarChartFragment)) {
            // FEVER never updates the average label here.
            if (sensorType != SensorType.FEVER) {
                Double avgValue = sensor.getAverageValueForTimestamp(DateUtils.getStartOfIntervalForTimestamp(getSensor().getCurrentDataInterval(), timestampInMillis));
                // VVTI keeps up to two decimals ("0.##" turns 3.456 into "3.46" and 3.0 into "3").
                // Every other type is rounded to a whole number.
                String averageValue = sensorType == SensorType.VVTI ? twoDigitsAfterDecimalFormat.format(avgValue) : String.valueOf(Math.round(avgValue));
                averageValueText.setText(averageValue);
            }
        }
    }

    /**
     * Sets the initial average text of current period.
     * For scrolling / scrolled states there's another method which updates text
     */
    public void setInitialAverageText() {
        DateTime responseStartDate = getSensor().getDataTimeRange().first;
        // The initial label uses the average for the start of the data range, not for the visible
        // position.
        float averageValue = getSensor().getAverageValueForTimestamp(responseStartDate.getMillis()).floatValue();
        String averageValueText = getSensorType() == SensorType.VVTI ? twoDigitsAfterDecimalFormat.format(averageValue) : String.valueOf(Math.round(averageValue));
        this.averageValueText.setText(averageValueText);
    }

    /**
     * Moves view to the latest data according to the current interval.
     */
    public void moveViewAccordingToInterval() {

        // DAY centres on the chart's maximum x. Other intervals put the left edge one offset
        // before the start of the interval containing second.
        if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY) {
            chart.centerViewTo(getChart().getXChartMax() , 0, YAxis.AxisDependency.RIGHT);
        } else {
            long rightTimestampInMillis = DateUtils.getStartOfIntervalForTimestamp(getSensor().getCurrentDataInterval(),
                    getSensor().getDataTimeRange().second.getMillis());

            chart.moveViewTo(ChartUtilities.getChartTimestampFromMilliseconds(
                    rightTimestampInMillis, getSensor()) - getOffsetValueForSensorInterval(), 0,
                    YAxis.AxisDependency.RIGHT);
        }
    }

    /**
     * Returns date for left lower point of chart (visible point).
     */
    public long getChartLeftPositionTimestamp() {
        return ChartUtilities.getMillisecondsFromChartTimestamp(chart.getLowestVisibleX(), getSensor());
    }

    /**
     * Adds vertical lines on chart.
     */
    public void updateLines() {
        // Both axes are cleared first. Without this, each call would stack another copy of every
        // separator and average line.
        getChart().getXAxis().removeAllLimitLines();
        getChart().getAxisRight().removeAllLimitLines();

        long rangeStartInMilliseconds = sensor.getDataTimeRange().first.getMillis();
        long rangeEndInMilliseconds = sensor.getDataTimeRange().second.getMillis();

        long startOfIntervalInMilliseconds = DateUtils.getStartOfIntervalForTimestamp(sensor.getCurrentDataInterval(), rangeStartInMilliseconds);
        long endOfInterval;

        // This walks every interval from the one containing first up to second, exclusive. Each
        // pass adds a separator at the interval start and, where it applies, an average line
        // spanning that interval.
        while (startOfIntervalInMilliseconds < rangeEndInMilliseconds) {
            LimitLine newLimitLine = new LimitLine(
                    ChartUtilities.getChartTimestampFromMilliseconds(startOfIntervalInMilliseconds, getSensor()),
                    DateUtils.getLocalizedSimpleDateFormat(DateUtils.getLocalizedFormatForChartSeparator(getSensor().getCurrentDataInterval())).format(new Date(startOfIntervalInMilliseconds)));

            newLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.chartGraySeparatorLine));
            newLimitLine.setLineWidth(1.5f);
            newLimitLine.setTextColor(ContextCompat.getColor(getContext(), R.color.chartGraySeparatorLine));
            newLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);

            getChart().getXAxis().addLimitLine(newLimitLine);

            endOfInterval = DateUtils.getEndOfIntervalForTimestamp(sensor.getCurrentDataInterval(), startOfIntervalInMilliseconds);

            // Draw average if there's this option (this does not apply to "extension" charts).
            if (!(this instanceof ActivityMatrixChartFragment) &&
                    !(this instanceof ActivityTimelineBarChartFragment) &&
                    sensorType != SensorType.FEVER) {
                // This average line is skipped for the matrix and timeline subclasses and for
                // FEVER.
                float value = sensor.getAverageValueForTimestamp(startOfIntervalInMilliseconds).floatValue();
                // Non-VVTI averages are rounded so the line height matches the rounded average
                // label.
                value = sensorType == SensorType.VVTI ? value : Math.round(value);
                LimitLine linePillar = new LimitLine(value);

                linePillar.setLineColor(Color.BLACK);
                linePillar.setLineWidth(1f);

                // set min and max value. It will be only one interval range.
                float minValue = ChartUtilities.getChartTimestampFromMilliseconds(startOfIntervalInMilliseconds, getSensor());
                float maxValue = ChartUtilities.getChartTimestampFromMilliseconds(endOfInterval, getSensor());

                linePillar.setMinValue(minValue);
                linePillar.setMaxValue(maxValue);

                getChart().getAxisRight().addLimitLine(linePillar);
            }

            // The next boundary is the start of the interval containing the current interval's end
            // plus one day.
            startOfIntervalInMilliseconds = DateUtils.getStartOfIntervalForTimestamp(sensor.getCurrentDataInterval(), endOfInterval + DateUtils.dayMillis);
        }
    }

    /**
     * Sets the date indicator when scrolling chart.
     */
    protected void updateDateIndicator() {

        long leftDate;
        long rightDate;
        try {
            // The left date is read at the lowest visible x plus the interval offset, not at the
            // raw left edge. If the conversion throws IndexOutOfBoundsException, the indicator
            // keeps its previous text.
            leftDate = ChartUtilities.getMillisecondsFromChartTimestamp(
                    chart.getLowestVisibleX() + getOffsetValueForSensorInterval(), getSensor());
            rightDate = ChartUtilities.getMillisecondsFromChartTimestamp(
                    chart.getHighestVisibleX(), getSensor());
        } catch (IndexOutOfBoundsException exc) {
            return;
        }

        boolean isSingleYear = DateUtils.areInSameYear(leftDate, rightDate);
        boolean isCurrentYear = DateUtils.areInSameYear(leftDate, DateUtils.now());
        boolean isSameDay = DateUtils.areInSameDay(leftDate, rightDate);
        boolean isSingleTodayDay = DateUtils.isToday(leftDate) && isSameDay;
        boolean isYesterday = DateUtils.isYesterday(leftDate);

        String labelFormatString = LocaleManager.getRoutineGraphXAxisLabelDateFormat();
        String dateTimeString = "";
        String yearPartForCurrent = ", yyyy";

        SimpleDateFormat dateLabelFormatter = DateUtils.getLocalizedSimpleDateFormat(labelFormatString);

        // Any interval not listed leaves the string empty, which clears the indicator.
        switch (getSensor().getCurrentDataInterval()) {
            case DAY:
            case WEEK:
            case MONTH:
            case YEAR:
                if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY) {
                    if (isSingleTodayDay) {
                        dateTimeString = LocaleManager.getString(R.string.today) + String.format(", %s - %s",
                                dateLabelFormatter.format(leftDate), dateLabelFormatter.format(rightDate));
                    } else if (isYesterday) {
                        dateTimeString = LocaleManager.getString(R.string.yesterday) +
                                (isSameDay ? String.format(", %s - %s", dateLabelFormatter.format(leftDate), dateLabelFormatter.format(rightDate))
                                        : String.format(", %s - %s, %s", dateLabelFormatter.format(leftDate),
                                        LocaleManager.getString(R.string.today),
                                        dateLabelFormatter.format(rightDate)));
                    } else {
                        if (isSameDay) {
                            // For a single non-today day, the year is added to the left date only
                            // outside the current year. The right side shows the time format only.
                            String yearPart = !isCurrentYear ? " yyyy" : "";
                            SimpleDateFormat dateFormat = DateUtils.getLocalizedSimpleDateFormat(String.format("MMM d%s, %s", yearPart, labelFormatString));
                            SimpleDateFormat dateFormatForText = DateUtils.getLocalizedSimpleDateFormat(labelFormatString);
                            dateTimeString = dateFormat.format(leftDate) + " - " + dateFormatForText.format(rightDate);
                        } else {
                            String yearPart = !isCurrentYear ? yearPartForCurrent : "";
                            dateLabelFormatter = DateUtils.getLocalizedSimpleDateFormat(String.format("MMM d%s, %s", yearPart, labelFormatString));
                            dateTimeString = String.format("%s - %s", dateLabelFormatter.format(leftDate), dateLabelFormatter.format(rightDate));
                        }
                    }
                } else if (getSensor().getCurrentDataInterval() == SensorDataInterval.WEEK ||
                        getSensor().getCurrentDataInterval() == SensorDataInterval.MONTH) {
                    if (isSingleYear && isCurrentYear) {
                        SimpleDateFormat simpleDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM d");
                        dateTimeString = simpleDateFormat.format(leftDate) + " - " + simpleDateFormat.format(rightDate);
                    } else {
                        // The left date shows its year only when the range spans two years. The
                        // right date always carries the year.
                        String yearPart = !isSingleYear ? yearPartForCurrent : "";
                        SimpleDateFormat simpleDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM d");
                        SimpleDateFormat simpleDateFormatWithYear = DateUtils.getLocalizedSimpleDateFormat("MMM d, yyyy");
                        SimpleDateFormat yearPartOnly = DateUtils.getLocalizedSimpleDateFormat(yearPart);

                        dateTimeString = String.format("%s%s - %s", simpleDateFormat.format(leftDate),
                                yearPartOnly.format(leftDate), simpleDateFormatWithYear.format(rightDate));
                    }
                } else {    // year
                    if (isSingleYear && isCurrentYear) {
                        SimpleDateFormat simpleDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM");
                        dateTimeString = simpleDateFormat.format(leftDate) + " - " + simpleDateFormat.format(rightDate);
                    } else {
                        // In YEAR mode, the left month gets its year only when the range spans two
                        // years.
                        String yearPart = !isSingleYear ? "yyyy" : "";
                        SimpleDateFormat simpleDateFormat = DateUtils.getLocalizedSimpleDateFormat("MMM");
                        SimpleDateFormat simpleDateFormatWithYear = DateUtils.getLocalizedSimpleDateFormat("MMM yyyy");
                        SimpleDateFormat yearPartOnly = DateUtils.getLocalizedSimpleDateFormat(yearPart);

                        dateTimeString = String.format("%s %s - %s", simpleDateFormat.format(leftDate),
                                yearPartOnly.format(leftDate), simpleDateFormatWithYear.format(rightDate));
                    }
                }
                break;
        }

        dateIndicator.setText(dateTimeString);
    }

    /**
     * This will update extreme values for y axis.
     * Call after every change in measurement interval
     */
    protected void updateMinMaxYAxis() {
        Double minValue = sensor.getGraphRangeMin();
        Double maxValue = sensor.getGraphRangeMax();

        // Axis bounds change only when both range values exist. Otherwise the previous bounds
        // remain.
        if (minValue != null && maxValue != null) {
            chart.getAxisRight().setAxisMinimum(minValue.floatValue());
            chart.getAxisRight().setAxisMaximum(maxValue.floatValue());
        }

    }

    /**
     * Returns the dates for fetching more data in the given direction.
     *
     * @return dates
     */
    private Pair<DateTime, DateTime> getDatesForFetchingMoreData(boolean toRight) {
        if (sensor.getDataTimeRange() != null) {
            Pair<DateTime, DateTime> timeRange = sensor.getDataTimeRange();
            SensorDataInterval currentDataInterval = sensor.getCurrentDataInterval();
            long millisecondsTimestamp;
            // The request targets the whole interval that contains a point one minute outside the
            // current range. For example, if second is the last moment of an interval, adding a
            // minute lands in the following interval, and its start and end are returned.
            if (toRight) { // fetching next data (increase currentDate by one minute)
                millisecondsTimestamp = timeRange.second.getMillis() + DateUtils.minuteMillis;
            } else {
                millisecondsTimestamp = timeRange.first.getMillis() - DateUtils.minuteMillis;
            }

            long dataStartDateTimestamp = DateUtils.getStartOfIntervalForTimestamp(currentDataInterval, millisecondsTimestamp);
            long dataEndDateTimestamp = DateUtils.getEndOfIntervalForTimestamp(currentDataInterval, millisecondsTimestamp);
            return new Pair<>(new DateTime(dataStartDateTimestamp), new DateTime(dataEndDateTimestamp));
        }
        // A null result makes fetchMoreData skip the request.
        return null;
    }

    /**
     * Configures the Y axis.
     */
    private void makeYAxisConfigurations() {
        YAxis yAxis = chart.getAxisRight();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawGridLinesBehindData(false);
        yAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.chartGrayGridLine));
        yAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        yAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.knowledge_medium));
        yAxis.setLabelCount(5, true);
        // The maximum from getCurrentMaxValue applies only when the graph range below lacks a
        // bound. When both bounds exist, they replace it.
        yAxis.setAxisMaximum(sensor.getCurrentMaxValue().floatValue());
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String valueText;
                // VVTI shows up to two decimals. The listed types truncate, so 72.8 shows 72,
                // while all others round, so 72.8 shows 73.
                valueText = sensorType == SensorType.VVTI ? twoDigitsAfterDecimalFormat.format(value) :
                        (sensorType ==SensorType.ACTIVITY_MATRIX ||
                                sensorType == SensorType.PULSE ||
                                sensorType == SensorType.RESPIRATION ||
                                sensorType == SensorType.SLEEP) ? String.valueOf((int) value) : String.valueOf(Math.round(value));
                return valueText + " " + Utilities.getUnitDisplayForSensorType(sensorType);
            }
        });

        Double minValue = sensor.getGraphRangeMin();
        Double maxValue = sensor.getGraphRangeMax();

        if (minValue != null && maxValue != null) {
            yAxis.setAxisMinimum(minValue.floatValue());
            yAxis.setAxisMaximum(maxValue.floatValue());
        }
    }

    /**
     * Configures the X axis.
     */
    private void makeXAxisConfigurations() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        xAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.knowledge_medium));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);

        setXLabelCountForCurrentInterval();
    }

    /**
     * Sets the X label count for each interval (ActivityTimeline has another settings).
     */
    public void setXLabelCountForCurrentInterval() {
        XAxis xAxis = chart.getXAxis();
        // The granularity is the first entry's interval start plus one label step, converted to
        // chart x. It throws IndexOutOfBoundsException when there is no data.
        long labelsGranularity = DateUtils.getStartOfIntervalForTimestamp(getSensor().getCurrentDataInterval(),
                getSensor().getCurrentData().get(0).getTimestamp());
        int labelCount = 0;
        switch (getSensor().getCurrentDataInterval()) {
            case DAY: // set for six values.
                labelCount = 6;
                // The timeline chart steps DAY labels every two hours. The other charts step them
                // every ten minutes.
                labelsGranularity += isActivityTimelineChart ? (DateUtils.hourMillis * 2) : (DateUtils.minuteMillis * 10);
                break;
            case WEEK:  // set for eight values.
                labelCount = 8;
                labelsGranularity += DateUtils.dayMillis;
                break;
            case MONTH: // set for five values.
                labelCount = 5;
                labelsGranularity += DateUtils.dayMillis;
                break;
            case YEAR:  // set for thirteen values.
                labelCount = 13;
                labelsGranularity += DateUtils.monthMillis + DateUtils.dayMillis;
                break;
        }
        xAxis.setGranularity(ChartUtilities.getChartTimestampFromMilliseconds(
                labelsGranularity, getSensor()));
        // The label count is not forced, so the chart may show fewer labels than requested.
        xAxis.setLabelCount(labelCount, false);
    }

    /**
     * Returns the offset value which centers effective data point on chart.
     *
     * @return offset value which centers effective values on chart
     */
    private float getOffsetValueForSensorInterval() {

        long timestampInMilliseconds;

        try {
            timestampInMilliseconds = DateUtils.getStartOfIntervalForTimestamp(getSensor().getCurrentDataInterval(),
                    getSensor().getCurrentData().get(0).getTimestamp());
        } catch (IndexOutOfBoundsException exc) {
            // With no data, the offset is 0.
            return 0;
        }

        // Adds half of one step to the first interval's start: two minutes for DAY, half a day for
        // WEEK and MONTH, and half a month for YEAR.
        switch (sensor.getCurrentDataInterval()) {
            case DAY:
                timestampInMilliseconds += (DateUtils.minuteMillis * 2);
                break;
            case WEEK:
                timestampInMilliseconds += (DateUtils.dayMillis / 2);
                break;
            case MONTH:
                timestampInMilliseconds += (DateUtils.dayMillis / 2);
                break;
            case YEAR:
                timestampInMilliseconds += (DateUtils.monthMillis / 2);
                break;
        }
        return ChartUtilities.getChartTimestampFromMilliseconds(timestampInMilliseconds, getSensor());
    }
}
