/*
 * Shows one sensor's posture breakdown as three summed durations and seven progress bars, all read
 * from the first item of the sensor's current data. onCreateView inflates the layout, binds the
 * views in init and fills them through updateChartView. It then lets the base class fetch data
 * when a start date was given. A redraw also happens on each
 * "DATA_FETCHING_COMPLETED_SUCCESSFULLY" event, which arrives on the main thread while the base
 * class keeps the fragment registered between onStart and onStop.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.PositionsHistogramValue;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.ui.SimpleProgressBarView;
import com.cyvilio.petowner.util.DateUtils;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PositionsHistogramFragment extends NonScrollableChartBaseFragment {
	
	/**
	 * These views are bound in init; updateChartView relies on init having run first.
	 */
	private TextView eatingDrinkingSniffingSumTextView;
	private TextView lyingLeftRightChestSumTextView;
	private TextView sittingStandingSumTextView;
	private SimpleProgressBarView eatingDrinkingSniffingProgressBar;
	private SimpleProgressBarView sittingProgressBar;
	private SimpleProgressBarView standingProgressBar;
	private SimpleProgressBarView lyingBackProgressBar;
	private SimpleProgressBarView sleepingRightProgressBar;
	private SimpleProgressBarView lyingChestProgressBar;
	private SimpleProgressBarView sleepingLeftProgressBar;
	/**
	 * Holds the inflated root. It is used instead of getView(), which still returns null while
	 * onCreateView is running.
	 */
	private View view;
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BroadcastData message) {
		// Every other message is ignored. The base class's own fetch posts a different message and
		// redraws through its callback instead.
		switch (message.message) {
			case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
				updateChartView();
				break;
		}
	}
	
	/**
	 * -1 stands for no start date. The base class's onCreate turns it into a null start timestamp;
	 * any other value becomes the start of day of a shifted timestamp.
	 */
	public static PositionsHistogramFragment newInstance(SensorType sensorType, Long dateTimestamp) {
		PositionsHistogramFragment fragment = new PositionsHistogramFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SENSOR_TYPE", sensorType);
		bundle.putLong("CHART_INITIAL_POINT", dateTimestamp == null ? -1 : dateTimestamp);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vitals_positions_histogram, container, false);
		// init must come before updateChartView, which writes to the bound views. The fetch comes
		// last and redraws the views again when its data arrives.
		init();
		updateChartView();
		loadDataIfHasExtraStartDate();
		return view;
	}
	
	@Override
	protected void updateChartView() {
		// With no data, the views keep whatever they showed before.
		if (!getSensor().getCurrentData().isEmpty()) {
			// Only the first item is read, and it must be a PositionsHistogramValue.
			PositionsHistogramValue data = (PositionsHistogramValue) getSensor().getCurrentData().get(0);
			// Throws if the fragment has no context at this point.
			int selectedColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.positions_histogram);
			
			String timeOfEatingText = DateUtils.getLocalizedAndFormattedTimeString((long) data.getEating());
			// Each value is cast to long before summing, so the fractions are dropped one by one.
			// For example, 10.7 + 20.6 + 5.9 becomes 10 + 20 + 5 = 35, not 37. The lying-on-back
			// value is not part of this sum.
			String timeOfSleepText = DateUtils.getLocalizedAndFormattedTimeString((long) data.getLyingLeft() + (long) data.getLyingRight() + (long) data.getLyingSternal());
			String timeOfActiveText = DateUtils.getLocalizedAndFormattedTimeString((long) data.getSitting() + (long) data.getStanding());
			
			eatingDrinkingSniffingSumTextView.setText(timeOfEatingText);
			lyingLeftRightChestSumTextView.setText(timeOfSleepText);
			sittingStandingSumTextView.setText(timeOfActiveText);
			
			// Each bar gets its value truncated to int, its percentage and the shared color. The
			// "sleeping" bars show the lying-left and lying-right values, and the chest bar shows
			// the sternal value.
			eatingDrinkingSniffingProgressBar.setProgressBar((int) data.getEating(), data.getEatingPercentage(), selectedColor);
			standingProgressBar.setProgressBar((int) data.getStanding(), data.getStandingPercentage(), selectedColor);
			sittingProgressBar.setProgressBar((int) data.getSitting(), data.getSittingPercentage(), selectedColor);
			lyingBackProgressBar.setProgressBar((int) data.getLyingOnBack(), data.getLyingOnBackPercentage(), selectedColor);
			sleepingRightProgressBar.setProgressBar((int) data.getLyingRight(), data.getLyingRightPercentage(), selectedColor);
			lyingChestProgressBar.setProgressBar((int) data.getLyingSternal(), data.getLyingSternalPercentage(), selectedColor);
			sleepingLeftProgressBar.setProgressBar((int) data.getLyingLeft(), data.getLyingLeftPercentage(), selectedColor);
		}
	}
	
	private void init() {
		eatingDrinkingSniffingSumTextView = view.findViewById(R.id.eatingDrinkingSniffingSum);
		lyingLeftRightChestSumTextView = view.findViewById(R.id.lyingLeftRightChestSum);
		sittingStandingSumTextView = view.findViewById(R.id.sittingStandingSum);
		// The eating/drinking/sniffing bar is bound to the eatingProgressBar view id.
		eatingDrinkingSniffingProgressBar = view.findViewById(R.id.eatingProgressBar);
		standingProgressBar = view.findViewById(R.id.standingProgressBar);
		sittingProgressBar = view.findViewById(R.id.sittingProgressBar);
		lyingBackProgressBar = view.findViewById(R.id.lyingBackProgressBar);
		sleepingRightProgressBar = view.findViewById(R.id.sleepingRightProgressBar);
		lyingChestProgressBar = view.findViewById(R.id.lyingChestProgressBar);
		sleepingLeftProgressBar = view.findViewById(R.id.sleepingLeftProgressBar);
	}
}
