/*
 * Draws a day's activity readings as bars colored by intensity on a CombinedChart, with pet icons
 * and gray guide lines marking the level boundaries on the right axis. updateChartView is the
 * entry point: it builds data through getData, fixes the visible window width, then refreshes the
 * axis range, separators, icons, limit lines and scroll position, while updateLines reapplies only
 * the icons and limit lines. getData sorts readings into four bar sets by the cut-offs 25, 35 and
 * 48, the same values updateLevelIcons and updateLevelLimitLines place on the axis, so all three
 * must change together. Every data set is bound to the right axis.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.ChartIcon;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.YAxisIconRenderer;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.BarChartEntry;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityTimelineBarChartFragment extends ScrollableChartBaseFragment implements OnChartGestureListener {

	/**
	 * Selects which pet drawable getBitmapForLevel decodes; the order matches the rest, low,
	 * medium, high order of the bar sets and icons.
	 */
	private enum Level {
		rest, low, medium, high
	}

	/**
	 * A null start timestamp is stored as -1 because a Bundle long cannot hold null.
	 */
	public static ActivityTimelineBarChartFragment newInstance(SensorType sensorType, Long initialChartPositionTimestamp) {
		ActivityTimelineBarChartFragment fragment = new ActivityTimelineBarChartFragment();
		Bundle args = new Bundle();
		args.putSerializable("SENSOR_TYPE", sensorType);
		args.putLong("CHART_INITIAL_POINT", initialChartPositionTimestamp != null ? initialChartPositionTimestamp : -1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vitals_combined_chart_no_average, container, false);
		setView(view);
		setChart((CombinedChart) view.findViewById(R.id.chart));
		// updateChartView already ends with moveViewAccordingToInterval, so the moveViewTo below
		// runs after it and replaces that scroll position whenever a start timestamp exists.
		updateChartView();
		if (getInitialChartPositionTimestamp() != null) {
			getChart()
					.moveViewTo(ChartUtilities.getChartTimestampFromMilliseconds(getInitialChartPositionTimestamp(), getSensor()), 0, YAxis.AxisDependency.RIGHT);
		}
		return getView();
	}

	@Override
	public CombinedData getData() {
		// Each reading lands in at most one of the four lists by its value, checked from the
		// highest cut-off down.
		CombinedData combinedData = new CombinedData();
		ArrayList<BarEntry> restValues = new ArrayList<>();
		ArrayList<BarEntry> lowValues = new ArrayList<>();
		ArrayList<BarEntry> mediumValues = new ArrayList<>();
		ArrayList<BarEntry> highValues = new ArrayList<>();

		ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();
		// The index passed to each BarChartEntry is the reading's position in currentData, not its
		// position within its level list.
		for (int index = 0; index < currentData.size(); index++) {
			// The cast assumes every item in currentData is a TimeValueData; any other type throws
			// ClassCastException here.
			TimeValueData data = (TimeValueData) currentData.get(index);
			float chartTimestampFromMilliseconds = ChartUtilities.getChartTimestampFromMilliseconds(data
					.getTimestamp(), getSensor());
			// For example, 48 or more is high, 40 is medium, 30 is low, 10 is rest, and 0 or a
			// negative value gets no bar at all.
			if (data.getValue() >= 48) {
				highValues.add(new BarChartEntry(chartTimestampFromMilliseconds, (float) data.getValue(), index));
			} else if (data.getValue() >= 35) {
				mediumValues.add(new BarChartEntry(chartTimestampFromMilliseconds, (float) data.getValue(), index));
			} else if (data.getValue() >= 25) {
				lowValues.add(new BarChartEntry(chartTimestampFromMilliseconds, (float) data.getValue(), index));
			} else if (data.getValue() > 0) {
				restValues.add(new BarChartEntry(chartTimestampFromMilliseconds, (float) data.getValue(), index));
			}
		}

		// Colors are in the same order as the sets added below, so colors[i] colors sets.get(i);
		// reordering one without the other swaps the colors.
		int[] colors = new int[]{
				ContextCompat.getColor(getContext(), R.color.activity_timeline_rest),
				ContextCompat.getColor(getContext(), R.color.activity_timeline_low),
				ContextCompat.getColor(getContext(), R.color.activity_timeline_medium),
				ContextCompat.getColor(getContext(), R.color.activity_timeline_high)
		};

		ArrayList<BarDataSet> sets = new ArrayList<>();
		sets.add(new BarDataSet(restValues, "Rest"));
		sets.add(new BarDataSet(lowValues, "Low"));
		sets.add(new BarDataSet(mediumValues, "Medium"));
		sets.add(new BarDataSet(highValues, "High"));

		// The loop runs only over the four level sets; the edge-point set added after it keeps the
		// library's default styling.
		for (int i = 0; i < sets.size(); i++) {
			sets.get(i).setAxisDependency(YAxis.AxisDependency.RIGHT);
			sets.get(i).setColor(colors[i]);
			sets.get(i).setBarShadowColor(Color.TRANSPARENT);
			sets.get(i).setBarBorderWidth(0.5f);
			sets.get(i).setBarBorderColor(Color.WHITE);
		}

		// This zero-height set stretches the x extent to the whole data time range, even when no
		// readings fall near its ends.
		sets.add(generateLeftRightPointsSet());

		BarData data = new BarData();

		getSensor().getCurrentData().get(0).getTimestamp();

		// The width is in chart x units, shared by all the sets.
		data.setBarWidth(6f);

		// Value labels are turned off for all five sets, the edge-point set included.
		for (BarDataSet each : sets) {
			each.setDrawValues(false);
			data.addDataSet(each);
		}

		combinedData.setData(data);
		return combinedData;
	}

	/**
	 * Both points are moved one second inside the time range, so their timestamps stay within the
	 * range's bounds.
	 */
	private BarDataSet generateLeftRightPointsSet() {
		ArrayList<BarEntry> values = new ArrayList<>();

		long leftPointTimestamp = getSensor().getDataTimeRange().first.getMillis() + DateUtils.secondMillis;
		float leftPointX = ChartUtilities.getChartTimestampFromMilliseconds(leftPointTimestamp, getSensor());
		values.add(new BarEntry(leftPointX, 0));

		long rightPointTimestamp = getSensor().getDataTimeRange().second.getMillis() - DateUtils.secondMillis;
		float rightPointX;
		// When the range ends today, the right point is placed at the current time instead, so the
		// chart stops at now rather than at the end of the day.
		if (!DateUtils.isToday(rightPointTimestamp)) {
			rightPointX = ChartUtilities.getChartTimestampFromMilliseconds(rightPointTimestamp, getSensor());
			values.add(new BarEntry(rightPointX, 0));
		} else {
			rightPointX = ChartUtilities.getChartTimestampFromMilliseconds(DateUtils.now(), getSensor());
			values.add(new BarEntry(rightPointX, 0));
		}

		BarDataSet barDataSet = new BarDataSet(values, "");

		barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		barDataSet.setBarShadowColor(Color.TRANSPARENT);
		// Highlighting is disabled so that taps never select the invisible edge bars.
		barDataSet.setHighlightEnabled(false);

		return barDataSet;
	}

	@Override
	public void updateChartView() {
		super.updateChartView();
		CombinedChart chart = getChart();
		// With no readings the chart is cleared and shows the localized no-data text instead of
		// bars.
		if (!getSensor().getCurrentData().isEmpty()) {
			// Setup runs only on the first fill; later calls replace the data on the chart as it
			// is.
			if (chart.isEmpty()) {
				initChart();
			}

			chart.setData(getData());
			chart.invalidate();

			// Setting the maximum and minimum visible range to the same value locks the window
			// width, so the user can scroll but cannot zoom.
			float difference = getXRangeForInterval();

			chart.setVisibleXRangeMaximum(difference);
			chart.setVisibleXRangeMinimum(difference);

			updateMinMaxYAxis();
			updateSeparatorsAndAverage();
			updateLevelIcons();
			updateLevelLimitLines();
			moveViewAccordingToInterval();
		} else {
			chart.clear();
			chart.setNoDataText(LocaleManager.getString(R.string.no_data));
			chart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
			chart.invalidate();
		}
	}

	@Override
	public float getXRangeForInterval() {
		// The base interval range is multiplied by 15 to widen the visible window for this chart.
		return DateUtils.getXRangeForInterval(getSensor()) * 15;
	}

	@Override
	public void updateLines() {
		super.updateLines();
		updateLevelIcons();

		updateLevelLimitLines();
	}

	/**
	 * Replaces the right axis renderer with an icon renderer that draws one pet bitmap at each
	 * level boundary, y = 0, 25, 35 and 48, matching the thresholds used in getData.
	 */
	private void updateLevelIcons() {
		getChart().getAxisRight().setEnabled(true);
		YAxisIconRenderer renderer = new YAxisIconRenderer(getChart().getViewPortHandler(), getChart().getAxisRight(), getChart().getTransformer(YAxis.AxisDependency.RIGHT));
		List<ChartIcon> chartIcons = new ArrayList<>();
		chartIcons.add(new ChartIcon(0, getBitmapForLevel(Level.rest)));
		chartIcons.add(new ChartIcon(25, getBitmapForLevel(Level.low)));
		chartIcons.add(new ChartIcon(35, getBitmapForLevel(Level.medium)));
		chartIcons.add(new ChartIcon(48, getBitmapForLevel(Level.high)));
		renderer.setChartIcons(chartIcons);
		renderer.setItemMargin(10);
		getChart().setRendererRightYAxis(renderer);
		// A minimum width of 40 leaves room on the axis for the icons.
		getChart().getAxisRight().setMinWidth(40);
	}

	private void updateLevelLimitLines() {
		YAxis rightAxis = getChart().getAxisRight();
		// Existing lines are removed first, so repeated calls from updateLines and updateChartView
		// do not stack duplicate lines.
		rightAxis.removeAllLimitLines();

		LimitLine restLine = new LimitLine(0);
		LimitLine lowLine = new LimitLine(25);
		LimitLine mediumLine = new LimitLine(35);
		LimitLine highLine = new LimitLine(48);

		int limitLinesColor = ContextCompat.getColor(getContext(), R.color.light_gray);

		restLine.setLineColor(limitLinesColor);
		lowLine.setLineColor(limitLinesColor);
		mediumLine.setLineColor(limitLinesColor);
		highLine.setLineColor(limitLinesColor);

		restLine.setLineWidth(0.30f);
		lowLine.setLineWidth(0.30f);
		mediumLine.setLineWidth(0.30f);
		highLine.setLineWidth(0.30f);

		rightAxis.addLimitLine(restLine);
		rightAxis.addLimitLine(lowLine);
		rightAxis.addLimitLine(mediumLine);
		rightAxis.addLimitLine(highLine);
	}

	private Bitmap getBitmapForLevel(Level level) {
		// The bitmap is decoded again from resources on every call, choosing the dog or cat
		// drawable by the selected pet.
		boolean dog = DataManager.getInstance().getSelectedPet().isDog();
		switch (level) {
			case rest:
				return BitmapFactory.decodeResource(getResources(), dog ? R.drawable.colored_resting_activity_dog : R.drawable.colored_resting_activity_cat);
			case low:
				return BitmapFactory.decodeResource(getResources(), dog ? R.drawable.colored_low_activity_dog : R.drawable.colored_low_activity_cat);
			case medium:
				return BitmapFactory.decodeResource(getResources(), dog ? R.drawable.colored_medium_activity_dog : R.drawable.colored_medium_activity_cat);
			case high:
				return BitmapFactory.decodeResource(getResources(), dog ? R.drawable.colored_high_activity_dog : R.drawable.colored_high_activity_cat);
		}
		// Reached only if a new Level constant is added without a matching case; a null level
		// throws NullPointerException at the switch.
		return null;
	}

	private void setCustomLegend() {
		Legend legend = getChart().getLegend();

		ArrayList<LegendEntry> entries = new ArrayList<>();
		// Holds only the low, medium and high entries, so rest gets no legend square.
		LegendEntry legendEntry = new LegendEntry(
				"Low",
				Legend.LegendForm.SQUARE,
				7.f,
				0f,
				null,
				ContextCompat.getColor(getContext(), R.color.activity_timeline_low)
		);
		entries.add(legendEntry);

		legendEntry = new LegendEntry(
				"Medium",
				Legend.LegendForm.SQUARE,
				7.f,
				0f,
				null,
				ContextCompat.getColor(getContext(), R.color.activity_timeline_medium)
		);
		entries.add(legendEntry);

		legendEntry = new LegendEntry(
				"High",
				Legend.LegendForm.SQUARE,
				7.f,
				0f,
				null,
				ContextCompat.getColor(getContext(), R.color.activity_timeline_high)
		);
		entries.add(legendEntry);

		legend.setCustom(entries);
		legend.setXEntrySpace(10f);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	}
}
