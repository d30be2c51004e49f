/*
 * Draws a time-value sensor's readings on a combined chart: a scatter series of the raw points
 * and, when there are at least three readings, a smoothed line built from the sensor's
 * moving-average data, both bound to the right Y axis. onCreateView binds the chart and fills it
 * through updateChartView. If the base class reports an initial position, it scrolls there, and
 * after a short delay it refreshes the average label. Each call to updateChartView rebuilds the
 * data through getData and applies one-time styling only while the chart is still empty.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorTimeValueBased;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.ChartEntry;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class LineChartFragment extends ScrollableChartBaseFragment {
	
	/**
	 * A null timestamp is stored as -1, because a Bundle long cannot hold null; -1 therefore means
	 * that no initial point was given.
	 */
	public static LineChartFragment newInstance(SensorType sensorType, Long dateTimestamp) {
		LineChartFragment fragment = new LineChartFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SENSOR_TYPE", sensorType);
		bundle.putLong("CHART_INITIAL_POINT", dateTimestamp == null ? -1 : dateTimestamp);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(inflater.inflate(R.layout.fragment_vitals_time_value_charts, container, false));
		// The chart is looked up only while the fragment is attached to its host.
		if (isAdded()) {
			setChart((CombinedChart) getView().findViewById(R.id.chart));
		}
		updateChartView();
		if (getInitialChartPositionTimestamp() != null) {
			// The target is converted from milliseconds into the chart's x units before scrolling;
			// the y value of 0 is measured on the right axis, which all data sets use.
			getChart().moveViewTo(ChartUtilities.getChartTimestampFromMilliseconds(getInitialChartPositionTimestamp(), getSensor()), 0, YAxis.AxisDependency.RIGHT);
		}
		// The label is refreshed 400 ms later, and only if the fragment is still attached when the
		// callback runs.
		new Handler().postDelayed(() -> {
			if (isAdded()) {
				updateAverageLabel();
			}
		}, 400);
		return getView();
	}
	
	@Override
	public CombinedData getData() {
		CombinedData combinedData = new CombinedData();
		// With zero, one or two readings, no line is built and only the points are drawn.
		if (getSensor().getCurrentData().size() >= 3) {
			combinedData.setData(generateLineData());
		}
		// The scatter data is added in every case, so the points still appear when there is no
		// line.
		combinedData.setData(generatePointsData());
		return combinedData;
	}
	
	@Override
	public void updateChartView() {
		super.updateChartView();
		if (!getSensor().getCurrentData().isEmpty()) {
			if (getChart().isEmpty()) {
				// Need to call chart init once
				initChart();
				// FEVER hides the right axis grid, labels and axis line. INVISIBLE keeps the
				// average area's layout space, whereas the empty-data branch uses GONE.
				if (getSensorType() != SensorType.FEVER) {
					getView().findViewById(R.id.averageLayout).setVisibility(View.VISIBLE);
				} else {
					getChart().getAxisRight().setDrawGridLines(false);
					getChart().getAxisRight().setDrawLabels(false);
					getChart().getAxisRight().setAxisLineColor(Color.TRANSPARENT);
					getView().findViewById(R.id.averageLayout).setVisibility(View.INVISIBLE);
				}
			}
			// The line is drawn first, so the scatter points are painted on top of it.
			getChart().setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER});
			getChart().setData(getData());
			getChart().invalidate();
			// Both limits are set to the same value, which fixes the visible x span to one
			// interval's width. They come after setData because the chart derives its zoom scale
			// from the x range of the data it holds.
			getChart().setVisibleXRangeMaximum(getXRangeForInterval());
			getChart().setVisibleXRangeMinimum(getXRangeForInterval());
			setXLabelCountForCurrentInterval();
			updateSeparatorsAndAverage();
			moveViewAccordingToInterval();
		} else {
			// With no readings, the chart is cleared so that the no-data text is shown in place of
			// an old plot.
			getView().findViewById(R.id.averageLayout).setVisibility(View.GONE);
			getChart().clear();
			getChart().setNoDataText(LocaleManager.getString(R.string.no_data));
			getChart().setNoDataTextColor(getResources().getColor(R.color.dark_gray));
			getChart().invalidate();
		}
	}
	
	/**
	 * Builds the moving-average line. For DAY, the list is padded with one extra entry at the
	 * start of the data time range and one at its end, so the line spans the whole day. In that
	 * case the moving-average list must not be empty, because its first and last items are read.
	 */
	private LineData generateLineData() {
		LineData lineData = new LineData();
		// Values of FEVER and VVTI keep their fractions, all others are rounded
		boolean keepFractions = getSensorType().equals(SensorType.FEVER) || getSensorType().equals(SensorType.VVTI);
		ArrayList<Entry> lineEntries = new ArrayList<>();
		ArrayList<TimeValueData> currentData = ((SensorTimeValueBased) getSensor()).getMovingAverageData();
		if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY) {
			long firstTimestamp = getSensor().getDataTimeRange().first.getMillis();
			// The first average is repeated at the range start. For example, a first average of
			// 72.4 at 09:00 with the range starting at 00:00 adds an entry at 00:00 with the value
			// 72, after rounding.
			float tempValue = (float) currentData.get(0).getValue();
			if (!keepFractions) {
				tempValue = Math.round(tempValue);
			}
			lineEntries.add(new Entry(ChartUtilities.getChartTimestampFromMilliseconds(firstTimestamp, getSensor()), tempValue));
		}
		for (int i = 0; i < currentData.size(); i++) {// Points
			long timeStamp = currentData.get(i).getTimestamp();
			float value = (float) currentData.get(i).getValue();
			if (!keepFractions) {
				value = Math.round(value);
			}
			lineEntries.add(new Entry(ChartUtilities.getChartTimestampFromMilliseconds(timeStamp, getSensor()), value));
		}
		if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY) {
			long lastStamp = getSensor().getDataTimeRange().second.getMillis();
			// If the range end falls on today, the last point is placed at the current time rather
			// than at the range end.
			lastStamp = DateUtils.isToday(lastStamp) ? DateUtils.now() : lastStamp;
			float tempValue = (float) currentData.get(currentData.size() - 1).getValue();
			if (!keepFractions) {
				tempValue = Math.round(tempValue);
			}
			lineEntries.add(new Entry(ChartUtilities.getChartTimestampFromMilliseconds(lastStamp, getSensor()), tempValue));
		}
		LineDataSet lineDataSet = new LineDataSet(lineEntries, "Moving average");
		lineDataSet.setLineWidth(2f);
		lineDataSet.setColor(getResources().getColor(R.color.dashboardLightPurple));
		// Circles, values and highlights are all turned off, so only the scatter points react to
		// selection.
		lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setDrawValues(false);
		lineDataSet.setHighlightEnabled(false);
		lineDataSet.setDrawVerticalHighlightIndicator(false);
		lineDataSet.setDrawHorizontalHighlightIndicator(false);
		lineData.addDataSet(lineDataSet);
		return lineData;
	}
	
	/**
	 * Builds two scatter sets: the real readings, and a set of invisible bounding points.
	 */
	private ScatterData generatePointsData() {
		ScatterData pointsData = new ScatterData();
		boolean keepFractions = getSensorType().equals(SensorType.FEVER) || getSensorType().equals(SensorType.VVTI);
		ArrayList<Entry> pointsArrayList = new ArrayList<>();
		ArrayList<Entry> outsidePoints = new ArrayList<>();
		
		ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();
		for (int i = 0; i < currentData.size(); i++) {
			// Every current-data item must be a TimeValueData, or this cast throws.
			TimeValueData timeData = (TimeValueData) currentData.get(i);
			long timeStamp = timeData.getTimestamp();
			float value = (float) timeData.getValue();
			if (!keepFractions) {
				value = Math.round(value);
			}
			// Each entry also carries its index i in the current data list.
			pointsArrayList.add(new ChartEntry(ChartUtilities.getChartTimestampFromMilliseconds(timeStamp, getSensor()), value, i));
		}
		if (getSensor().getCurrentDataInterval() != SensorDataInterval.DAY) {
			// Invisible points that stretch the x range over the whole data time range
			long firstTimeStamp = getSensor().getDataTimeRange().first.getMillis() + DateUtils.secondMillis;
			// Each bounding point is moved one second inward from the range bounds, so both lie
			// strictly inside the data time range.
			long lastTimeStamp = getSensor().getDataTimeRange().second.getMillis() - DateUtils.secondMillis;
			float startLinePointX = ChartUtilities.getChartTimestampFromMilliseconds(firstTimeStamp, getSensor());
			float endLinePointX = ChartUtilities.getChartTimestampFromMilliseconds(lastTimeStamp, getSensor());
			outsidePoints.add(new Entry(startLinePointX, 0));
			outsidePoints.add(new Entry(endLinePointX, 0));
		}
		ScatterDataSet pointsDataSet = new ScatterDataSet(pointsArrayList, "Scatter DataSet");
		ScatterDataSet outsidePointsDataSet = new ScatterDataSet(outsidePoints, null);
		pointsDataSet.setScatterShapeSize(Utilities.convertDpToPixel(6));
		pointsDataSet.setColors(new int[]{getResources().getColor(R.color.magenta2_dark)});
		pointsDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
		pointsDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		pointsDataSet.setDrawValues(false);
		// Only the real points can be highlighted; a selected point turns black with no crosshair
		// lines.
		pointsDataSet.setHighlightEnabled(true);
		pointsDataSet.setHighLightColor(Color.BLACK);
		pointsDataSet.setDrawVerticalHighlightIndicator(false);
		pointsDataSet.setDrawHorizontalHighlightIndicator(false);
		outsidePointsDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		outsidePointsDataSet.setDrawVerticalHighlightIndicator(false);
		outsidePointsDataSet.setDrawHorizontalHighlightIndicator(false);
		outsidePointsDataSet.setHighlightEnabled(false);
		// Hidden points still occupy their x positions, and because highlighting is off they can
		// never be selected.
		outsidePointsDataSet.setVisible(false);
		pointsData.addDataSet(pointsDataSet);
		pointsData.addDataSet(outsidePointsDataSet);
		return pointsData;
	}
}
