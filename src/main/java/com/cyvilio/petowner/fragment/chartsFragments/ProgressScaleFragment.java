/*
 * Shows a sensor's latest reading on a single progress scale. onCreateView binds the scale,
 * recoloured for SLEEP, and draws the last current-data value. It then lets the base class fetch
 * data from a given start date. Each "DATA_FETCHING_COMPLETED_SUCCESSFULLY" event redraws the
 * scale.
 */
package com.cyvilio.petowner.fragment.chartsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.ui.ProgressScaleItemView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgressScaleFragment extends NonScrollableChartBaseFragment {
	
	private View view;
	private ProgressScaleItemView progressScale;
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BroadcastData message) {
		switch (message.message) {
			case "DATA_FETCHING_COMPLETED_SUCCESSFULLY":
				updateChartView();
				break;
		}
	}
	
	public static ProgressScaleFragment newInstance(SensorType sensorType, Long dateTimestamp) {
		ProgressScaleFragment fragment = new ProgressScaleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SENSOR_TYPE", sensorType);
		bundle.putLong("CHART_INITIAL_POINT", dateTimestamp == null ? -1 : dateTimestamp);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vitals_progress_scale, container, false);
		init();
		updateChartView();
		loadDataIfHasExtraStartDate();
		return view;
	}
	
	@Override
	protected void updateChartView() {
		// With no data, the scale is left unchanged.
		if (!getSensor().getCurrentData().isEmpty()) {
			Pet pet = DataManager.getInstance().getSelectedPet();
			// The last item of current data is taken as the latest reading and rounded to a whole
			// number, so 87.5 becomes 88.
			double scaleValue = Math.round(((TimeValueData) getSensor().getCurrentData().get(getSensor().getCurrentData().size() - 1)).getValue());
			// SLEEP values are divided by 100, so 88 becomes 0.88; other sensors pass through
			// unchanged. Whether the selected pet is a cat is passed along with the value.
			progressScale.setScaleValue(scaleValue / (getSensorType() == SensorType.SLEEP ? 100 : 1), pet.isCat());
			progressScale.setToVitalDetailsScale();
		}
	}
	
	private void init() {
		progressScale = view.findViewById(R.id.progressScale);
		// Only SLEEP gets its own color; every other sensor keeps the scale's default color.
		if (getSensorType() == SensorType.SLEEP) {
			progressScale.setColor(getResources().getColor(R.color.dashboardGreen));
		}
	}
}
