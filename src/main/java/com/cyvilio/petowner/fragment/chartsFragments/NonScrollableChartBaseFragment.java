package com.cyvilio.petowner.fragment.chartsFragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.MetricsDataManager;
import com.cyvilio.petowner.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class NonScrollableChartBaseFragment extends Fragment {
    
    private SensorType sensorType;
    private SensorBase sensor;
    private Long startTimestamp;
    
    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop. EventBus rejects a subscriber with no
        // @Subscribe method, so each subclass must declare one.
        EventBus.getDefault().register(this);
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
            this.sensorType = (SensorType) getArguments().getSerializable("SENSOR_TYPE");
            // This requires a selected pet, and it must run before
            // getOffsetValueForSensorInterval, which reads the sensor.
            this.sensor = DataManager.getInstance().getSelectedPet().getSensorOfType(sensorType);
	
	        long dateTimestamp = getArguments().getLong("CHART_INITIAL_POINT");
	        long intervalOffset = getOffsetValueForSensorInterval();// Offset. Calculated for every interval
	        // Example: for weekly data, a 13:00 point becomes 13:00 + 1 min + 12 h = 01:01 the
	        // next day, which starts the next day. An 11:00 point gives 23:01 and stays on the
	        // same day.
	        long shiftedTimestamp = dateTimestamp + DateUtils.minuteMillis + intervalOffset;
	        startTimestamp = dateTimestamp == -1 ? null : DateUtils.getStartOfDay(shiftedTimestamp);
        }
    }
	
	/**
	 * Fetches data from the start date if the sensor's current data range doesn't begin on that day.
	 */
	public void loadDataIfHasExtraStartDate() {
		if (startTimestamp != null) {
			DateTime startDateTime = new DateTime(startTimestamp);
			if (getSensor().getDataTimeRange().first.getMillis() != DateUtils.getStartOfDay(startTimestamp)) {
				// The completion event is posted after every callback, whatever the result holds.
				EventBus.getDefault().post(new BroadcastData("DATA_FETCHING_API_CALL_STARTED"));
				MetricsDataManager.getInstance().fetchMoreDataForSensor(getSensor(), startDateTime, result -> {
					// The views are redrawn only while the fragment is still added.
					if (isAdded()) updateChartView();
					EventBus.getDefault().post(new BroadcastData("DATA_FETCHING_COMPLETED_FOR_NON_SCROLLABLE"));
				});
			}
		}
	}
	
	/**
	 * This does nothing here; subclasses override it to redraw their views.
	 */
	protected void updateChartView() {
		
	}
	
	public SensorBase getSensor() {
		return sensor;
	}
	
	public SensorType getSensorType() {
		return sensorType;
	}
	
	/**
	 * @return - offset value in millis for the sensor's current interval:
	 * 2 minutes for daily data, half a day for weekly and monthly, half a month for yearly.
	 */
	private long getOffsetValueForSensorInterval() {
		switch (sensor.getCurrentDataInterval()) {
			// WEEK falls through and shares MONTH's offset.
			case WEEK:
				
			case MONTH:
				return DateUtils.dayMillis / 2;
			case DAY:
				return DateUtils.minuteMillis * 2;
			case YEAR:
				return DateUtils.monthMillis / 2;
			default:
				return 0;
		}
	}
}
