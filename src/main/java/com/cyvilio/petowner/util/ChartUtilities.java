/*
 * Converts between epoch milliseconds and chart x values counted in minutes from the start of the
 * current interval that holds the sensor's first data point. That data list must not be empty.
 */
package com.cyvilio.petowner.util;

import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;

public final class ChartUtilities {
	public static float getChartTimestampFromMilliseconds(long timestamp, SensorBase sensor) {
		SensorDataInterval interval = sensor.getCurrentDataInterval();
		long offset = DateUtils.getStartOfIntervalForTimestamp(interval, sensor.getCurrentData().get(0).getTimestamp());

		// Long division truncates, so with a day interval 10:45:30 gives 645.
		return (timestamp - offset) / (DateUtils.minuteMillis);
	}

	public static long getMillisecondsFromChartTimestamp(float timestampInChart, SensorBase sensor) {
		SensorDataInterval interval = sensor.getCurrentDataInterval();
		long offset = DateUtils.getStartOfIntervalForTimestamp(interval, sensor.getCurrentData().get(0).getTimestamp());

		// The float is cast to long before scaling, so 645.7 maps back to 10:45:00.
		return offset + (long) timestampInChart * (DateUtils.minuteMillis);
	}
}
