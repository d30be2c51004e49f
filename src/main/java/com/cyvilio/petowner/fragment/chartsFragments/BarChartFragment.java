/*
 * Draws a sensor's readings as one violet bar series on a CombinedChart, with bar width and
 * visible window chosen by the current data interval. newInstance packs the sensor type and
 * optional start time into arguments; onCreateView fills the chart through updateChartView,
 * scrolls to the start time or to the interval's default position, and refreshes the average label
 * after a short delay. getData turns nonzero readings into bars and, except for DAY, adds two
 * zero-height edge bars that stretch the x extent to the data time range.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.BarChartEntry;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;

public class BarChartFragment extends ScrollableChartBaseFragment {

	public static BarChartFragment newInstance(SensorType sensorType, Long initialChartPositionTimestamp) {
		BarChartFragment fragment = new BarChartFragment();
		Bundle args = new Bundle();
		args.putSerializable("SENSOR_TYPE", sensorType);
		// A null start timestamp is stored as -1 because a Bundle long cannot hold null.
		args.putLong("CHART_INITIAL_POINT", initialChartPositionTimestamp != null ? initialChartPositionTimestamp : -1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vitals_combined_chart, container, false);
		setView(view);
		setChart((CombinedChart) view.findViewById(R.id.chart));
		updateChartView();
		if (getInitialChartPositionTimestamp() != null) {
			// An explicit start time wins; otherwise the view is positioned for the current
			// interval, which updateChartView here does not do on its own.
			getChart()
					.moveViewTo(ChartUtilities.getChartTimestampFromMilliseconds(getInitialChartPositionTimestamp(), getSensor()), 0, YAxis.AxisDependency.RIGHT);
		} else {
			moveViewAccordingToInterval();
		}
		// Refresh the average label shortly after the view is created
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
		BarData barData = new BarData();
		// The bar width depends on the interval, for example 1000 x units for WEEK and 0 for an
		// interval with no case.
		barData.setBarWidth(getWidthForInterval());
		barData.setHighlightEnabled(false);

		ArrayList<BarEntry> entries = new ArrayList<>();
		ArrayList<BarEntry> rangeEdgeEntries = new ArrayList<>();
		ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();
		for (int index = 0; index < currentData.size(); index++) {
			// The cast assumes every item in currentData is a TimeValueData; any other type throws
			// ClassCastException.
			TimeValueData data = (TimeValueData) currentData.get(index);
			float chartTimestampFromMilliseconds = ChartUtilities.getChartTimestampFromMilliseconds(data.getTimestamp(), getSensor());
			float value = (float) data.getValue();

			// Only zero values are skipped, so negative readings still get bars pointing below
			// zero.
			if (value != 0)
				entries.add(new BarChartEntry(chartTimestampFromMilliseconds, value, index));
		}

		// Edge entries are added only for intervals other than DAY; each sits one second inside
		// the time range and carries index -1 because it has no reading in currentData.
		if (getSensor().getCurrentDataInterval() != SensorDataInterval.DAY) {
			long leftTime = getSensor().getDataTimeRange().first.getMillis() + DateUtils.secondMillis;
			long rightTime = getSensor().getDataTimeRange().second.getMillis() - DateUtils.secondMillis;

			float leftX = ChartUtilities.getChartTimestampFromMilliseconds(leftTime, getSensor());
			float rightX = ChartUtilities.getChartTimestampFromMilliseconds(rightTime, getSensor());

			rangeEdgeEntries.add(new BarChartEntry(leftX, 0, -1));
			rangeEdgeEntries.add(new BarChartEntry(rightX, 0, -1));
		}

		BarDataSet barDataSet = new BarDataSet(entries, "BarData");
		// The edge set keeps the same color and axis as the main set, and its zero height keeps it
		// invisible.
		BarDataSet rangeEdgeDataSet = new BarDataSet(rangeEdgeEntries, null);

		barDataSet.setColors(new int[]{getResources().getColor(R.color.bar_chart_violet)});
		barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		barDataSet.setBarShadowColor(Color.TRANSPARENT);
		barDataSet.setDrawValues(false);

		rangeEdgeDataSet.setColors(new int[]{getResources().getColor(R.color.bar_chart_violet)});
		rangeEdgeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		rangeEdgeDataSet.setBarShadowColor(Color.TRANSPARENT);
		rangeEdgeDataSet.setDrawValues(false);
		rangeEdgeDataSet.setHighlightEnabled(false);

		barData.addDataSet(barDataSet);
		barData.addDataSet(rangeEdgeDataSet);

		combinedData.setData(barData);
		return combinedData;
	}

	@Override
	public void updateChartView() {
		super.updateChartView();

		if (!getSensor().getCurrentData().isEmpty()) {
			getView().findViewById(R.id.averageLayout).setVisibility(View.VISIBLE);
			// Unlike the activity timeline chart, setup runs on every update, not only when the
			// chart is empty.
			initChart();
			getChart().setData(getData());
			getChart().invalidate();

			// Setting the maximum and minimum visible range to the same value fixes the window
			// width, so the user can scroll but cannot zoom.
			float difference = getXRangeForInterval();

			getChart().setVisibleXRangeMaximum(difference);
			getChart().setVisibleXRangeMinimum(difference);

			setXLabelCountForCurrentInterval();
			updateSeparatorsAndAverage();
		} else {
			// The average row is hidden together with the bars whenever there is no data.
			getView().findViewById(R.id.averageLayout).setVisibility(View.GONE);
			getChart().clear();
			getChart().setNoDataText(LocaleManager.getString(R.string.no_data));
			getChart().setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
			getChart().invalidate();
		}
	}

	private void setCustomLegend() {
		Legend legend = getChart().getLegend();

		ArrayList<LegendEntry> entries = new ArrayList<>();
		// A single legend square in the same violet as the bars.
		LegendEntry legendEntry = new LegendEntry(
				"Bar",
				Legend.LegendForm.SQUARE,
				7.f,
				0f,
				null,
				ContextCompat.getColor(getContext(), R.color.bar_chart_violet)
		);
		entries.add(legendEntry);

		legend.setCustom(entries);
		legend.setXEntrySpace(10f);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	}

	/**
	 * Width is in chart x units. DAY uses 6, as the activity timeline's bars of a day, WEEK and
	 * MONTH use 1000 and YEAR uses 30000. Any other interval returns 0.
	 */
	private float getWidthForInterval() {
		switch (getSensor().getCurrentDataInterval()) {
			case DAY:
				return 6f;
			case WEEK:
			case MONTH:
				return 1000f;
			case YEAR:
				return 30000f;
		}
		return 0;
	}
}
