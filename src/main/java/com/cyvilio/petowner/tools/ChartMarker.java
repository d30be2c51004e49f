/*
 * Fills the chart popup with the selected point's value and date, formatted by sensor type and
 * data interval. refreshContent gets the timestamp from the entry's stored index in the sensor's
 * current data, or for plain entries by converting x. It then renders y as a fever band, or as an
 * activity level plus number, a number with up to two decimals, or a rounded integer, each
 * followed by the unit. For day intervals, dates read today or yesterday with the time; year
 * intervals show month names; other cases use localized day patterns.
 */
package com.cyvilio.petowner.tools;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.ChartUtilities;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ChartMarker extends AdjustableMarkerView {
    public ChartMarker(Fragment fragment, int layoutId, Chart chart, SensorBase sensor) {
        super(fragment, layoutId, chart, sensor);
    }


    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        long timestamp;

        // Indexed entries use the exact stored sample timestamp; the index must be valid for
        // getCurrentData(), or get throws. Any other Entry type falls back to converting x through
        // ChartUtilities.
        if (entry instanceof ChartEntry) {
            timestamp = getSensor().getCurrentData().get(((ChartEntry) entry).getIndex()).getTimestamp();
        } else if (entry instanceof BarChartEntry) {
            timestamp = getSensor().getCurrentData().get(((BarChartEntry) entry).getIndex()).getTimestamp();
        } else {
            timestamp = ChartUtilities.getMillisecondsFromChartTimestamp(entry.getX(), getSensor());
        }

        if (getSensor().getType() == SensorType.FEVER) {
            getyText().setText(stringValueForFeverType(entry.getY()));
        } else {
            getyText().setText(pointValuePresentation(entry.getY()));
        }
        getxText().setText(pointInfoPresentationDate(timestamp));
        // The indicator is always hidden for this marker; the line stays visible unless hideLine
        // is called.
        hideIndicator();

        // MarkerView's base version only re-measures and lays out the popup for the new text, and
        // ignores its arguments, so nulls are passed.
        super.refreshContent(null, null);
    }

    private String pointValuePresentation(double yPosition) {
        String pointValue;

        if (getSensor().getType() == SensorType.VVTI) {
            // Example: 36.456 becomes "36.46" and 37.0 becomes "37".
            DecimalFormat df = new DecimalFormat("0.##"); //up to two decimals
            pointValue = df.format(yPosition);
        } else if (getSensor().getType() == SensorType.ACTIVITY) {
            // The number is truncated by the cast; for example 40.7 gives the medium label
            // followed by " 40".
            pointValue = stringValueForActivityLevel(yPosition) + " " + (int) yPosition;
        } else {
            // Math.round rounds halves up, so 12.5 gives "13".
            pointValue = String.valueOf(Math.round(yPosition));
        }
        // The unit is appended in every branch, including activity; fever values do not come
        // through this method.
        pointValue += " " + Utilities.getUnitForChartMarkForSensor(getSensor().getType());
        return pointValue;
    }

    private String pointInfoPresentationDate(long timestamp) {
        String date;
        // This flag equals the DAY test, so it is always true inside the first two branches. In
        // the final branch it picks the tooltip format for day intervals that are not today or
        // yesterday, and the day-month-year format otherwise.
        boolean showLocalizedFormatTime = getSensor().getCurrentDataInterval() == SensorDataInterval.DAY;


        if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY && DateUtils.isToday(timestamp)) {
            SimpleDateFormat dateFormat = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedHourMinuteFormat());
            date = LocaleManager.getString(R.string.today) + " " +
                    (showLocalizedFormatTime ? dateFormat.format(timestamp) : "");
        } else if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY && DateUtils.isYesterday(timestamp)) {
            SimpleDateFormat dateFormat = DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedHourMinuteFormat());
            date = LocaleManager.getString(R.string.yesterday) + " " +
                    (showLocalizedFormatTime ? dateFormat.format(timestamp) : "");
        } else if (getSensor().getCurrentDataInterval() == SensorDataInterval.YEAR) {
            // A point in the current year shows just the month name; an earlier year also shows
            // the year.
            String format = DateUtils.areInSameYear(timestamp, DateUtils.now()) ?
                    "MMMM" : "MMMM yyyy";
            date = DateUtils.getLocalizedSimpleDateFormat(format)
                    .format(timestamp);
        } else {
            date = showLocalizedFormatTime ? DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getGraphDailyTooltipDateFormat()).format(timestamp) :
                    DateUtils.getLocalizedSimpleDateFormat(LocaleManager.getLocalizedDayMonthYearFormat()).format(timestamp);
        }
        return date;
    }

    private String stringValueForActivityLevel(double activityValue) {
        String activityType;

        // Cut-offs are exclusive at the top: 24.9 is rest, 34.9 is low, 35 is medium, and 48 or
        // more is high.
        if (activityValue < 25) {
            activityType = LocaleManager.getString(R.string.activity_rest);
        } else if (activityValue < 35) {
            activityType = LocaleManager.getString(R.string.activity_low);
        } else if (activityValue < 48) {
            activityType = LocaleManager.getString(R.string.activity_med);
        } else {
            activityType = LocaleManager.getString(R.string.activity_high);
        }
        return activityType;
    }


    private String stringValueForFeverType(double fever) {
        String stringValue = "";
        // Bounds are inclusive: 0.6 is suspected low and 1.4 is suspected high. Values above 2, or
        // NaN, match no branch and leave an empty string.
        if (fever <= 0.5) {
            stringValue = LocaleManager.getString(R.string.fever_low);
        } else if (fever <= 0.625) {
            stringValue = LocaleManager.getString(R.string.fever_suspected_low);
        } else if (fever <= 1.375) {
            stringValue = LocaleManager.getString(R.string.fever_normal);
        } else if (fever <= 1.5) {
            stringValue = LocaleManager.getString(R.string.fever_suspected_high);
        } else if (fever <= 2) {
            stringValue = LocaleManager.getString(R.string.fever_high);
        }
        return stringValue;
    }
}
