/*
 * Time helpers built on java.util.Calendar in the default time zone. They snap a timestamp to the
 * start or end of its day, week, month or year, test whether two timestamps share such a period,
 * format dates and durations, and map a SensorDataInterval to a span length, label patterns and
 * period bounds. The interval helpers dispatch to the per-period start and end methods.
 * getXRangeForInterval hands its result to ChartUtilities, which snaps with the same start rule,
 * so the two agree on the chart origin. All methods are static, and the class holds no shared
 * Calendar or formatter.
 */
package com.cyvilio.petowner.util;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.manager.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public final class DateUtils {
	/**
	 * Fixed spans built up from secondMillis: a day is 86,400,000 ms, a month is taken as 30 days
	 * and a year as 365, regardless of the actual calendar.
	 */
	public static long secondMillis = 1000;
	public static long minuteMillis = 60 * secondMillis;
	public static long hourMillis = 60 * minuteMillis;
	public static long dayMillis = hourMillis * 24;
	public static long weekMillis = dayMillis * 7;
	public static long monthMillis = dayMillis * 30;
	public static long yearMillis = dayMillis * 365;

	/**
	 * Counts whole years from the year fields, then adds the month gap as twelfths, ignoring days
	 * and times. When the start month falls later in the year than the end month, a year is
	 * borrowed. March 2020 to January 2023 gives 2 + (12 - 2) / 12 ≈ 2.83, and January 2020 to
	 * June 2022 gives 2 + 5 / 12 ≈ 2.42.
	 */
	public static double getYearsBetweenMilliseconds(long fromStamp, long toStamp) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(fromStamp);

		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(toStamp);

		int diff = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		if (from.get(Calendar.MONTH) > to.get(Calendar.MONTH)) {
			diff--;
			return diff + (12 - (from.get(Calendar.MONTH) - to.get(Calendar.MONTH))) / 12.0f;
		} else {
			return diff + (to.get(Calendar.MONTH) - from.get(Calendar.MONTH)) / 12.0f;
		}
	}

	/**
	 * Uses the device's current default locale, so month and day names follow the user's language.
	 */
	public static SimpleDateFormat getLocalizedSimpleDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault());
	}

	/**
	 * A fixed US locale keeps digits and symbols ASCII, UTC pins the zone, and the Z pattern
	 * writes the offset without a colon, so 0 becomes 1970-01-01T00:00:00.000+0000.
	 */
	public static String getRequestDateFormat(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(timestamp);
	}

	public static String getFormattedStringFromTimestamp(long time, String format) {
		SimpleDateFormat formatter = getLocalizedSimpleDateFormat(format);
		return formatter.format(new Date(time));
	}

	/**
	 * Inclusive range test against the base timestamp's local day, from midnight to 23:59:59.999.
	 * The week, month and year variants follow the same pattern.
	 */
	public static boolean areInSameDay(long baseTimestamp, long otherTimestamp) {
		long startOfDay = getStartOfDay(baseTimestamp);
		long endOfDay = getEndOfDay(baseTimestamp);

		return otherTimestamp >= startOfDay && otherTimestamp <= endOfDay;
	}

	/**
	 * The week ends at Sunday 23:59:59.000, one second before the next Monday, so a timestamp from
	 * 23:59:59.001 onward that Sunday is not counted.
	 */
	public static boolean areInSameWeek(long baseTimestamp, long otherTimestamp) {
		long startOfWeek = getStartOfWeek(baseTimestamp);
		long endOfWeek = getEndOfWeek(baseTimestamp);

		return otherTimestamp >= startOfWeek && otherTimestamp <= endOfWeek;
	}

	public static boolean areInSameMonth(long baseTimestamp, long otherTimestamp) {
		long startOfMonth = getStartOfMonth(baseTimestamp);
		long endOfMonth = getEndOfMonth(baseTimestamp);

		return otherTimestamp >= startOfMonth && otherTimestamp <= endOfMonth;
	}

	public static boolean areInSameYear(long baseTimestamp, long otherTimestamp) {
		long startOfYear = getStartOfYear(baseTimestamp);
		long endOfYear = getEndOfYear(baseTimestamp);

		return otherTimestamp >= startOfYear && otherTimestamp <= endOfYear;
	}

	/**
	 * Snaps to local midnight, then steps back whole 24-hour spans, so days = 2 gives today's
	 * midnight minus 172,800,000 ms. A negative count moves forward.
	 */
	public static long getStartOfDayMinusDays(long timestamp, int days) {
		Calendar dayStart = getDayStartCalendar(timestamp);
		long currentMinusDays = dayStart.getTimeInMillis() - days * dayMillis;

		return currentMinusDays;
	}

	public static long getStartOfDay(long timestamp) {
		Calendar dayStart = getDayStartCalendar(timestamp);

		return dayStart.getTimeInMillis();
	}

	public static long getEndOfDay(long timestamp) {
		Calendar dayEndCalendar = getDayEndCalendar(timestamp);

		return dayEndCalendar.getTimeInMillis();
	}

	/**
	 * Weeks start on Monday, taken from the French locale's week rules in getWeekStartCalendar.
	 */
	public static long getStartOfWeek(long timestamp) {
		Calendar weekStart = getWeekStartCalendar(timestamp);

		return weekStart.getTimeInMillis();
	}

	/**
	 * The end is built as start plus seven fixed days minus one second, not through a Calendar.
	 */
	public static long getEndOfWeek(long timestamp) {
		long startOfWeek = getStartOfWeek(timestamp);

		return startOfWeek + weekMillis - secondMillis;
	}

	public static long getStartOfMonth(long timestamp) {
		Calendar monthStartCalendar = getMonthStartCalendar(timestamp);

		return monthStartCalendar.getTimeInMillis();
	}

	public static long getEndOfMonth(long timestamp) {
		Calendar monthEndCalendar = getMonthEndCalendar(timestamp);

		return monthEndCalendar.getTimeInMillis();
	}

	public static long getStartOfYear(long timestamp) {
		Calendar yearStartCalendar = getYearStartCalendar(timestamp);

		return yearStartCalendar.getTimeInMillis();
	}

	public static long getEndOfYear(long timestamp) {
		Calendar yearEndCalendar = getYearEndCalendar(timestamp);

		return yearEndCalendar.getTimeInMillis();
	}

	/**
	 * Full weekday name in the default locale, via the EEEE pattern.
	 */
	public static String getDayOfWeekInString(long timestamp) {
		SimpleDateFormat dayNameFormatter = new SimpleDateFormat("EEEE", Locale.getDefault());
		return dayNameFormatter.format(new Date(timestamp));
	}

	/**
	 * A unit is chosen only when the count strictly exceeds its limit, and the text shows that
	 * unit plus the remainder in the next smaller one. 3725 s gives 62 minutes and then 1 hour 2
	 * minutes. 3600 s stays at 60 minutes 0 seconds, and 60 s stays in the seconds-only format.
	 */
	public static String getLocalizedAndFormattedTimeString(long seconds) {
		if (seconds > 60) {
			int minutes = (int) (seconds / 60);
			if (minutes > 60) {
				int hours = minutes / 60;
				if (hours > 24) {
					int days = hours / 24;
					return String.format(LocaleManager.getString(R.string.date_format_day_hour), days, (hours - days * 24));
				} else {
					return String.format(LocaleManager.getString(R.string.date_format_hour_minute), hours, (minutes - hours * 60));
				}
			} else {
				return String.format(LocaleManager.getString(R.string.date_format_minute_second), minutes, (seconds - minutes * 60));
			}
		} else {
			return String.format(LocaleManager.getString(R.string.date_format_second), seconds);
		}
	}

	/**
	 * Absolute gap between the two instants in whole fixed 24-hour days, rounded down and the same
	 * in either argument order, so 36 hours apart gives 1.
	 */
	public static int getDifferenceInDaysForInterval(DateTime dateTime, DateTime now, SensorDataInterval interval) {
		return (int) (Math.abs(now.getMillis() - dateTime.getMillis()) / dayMillis);
	}

	/**
	 * Axis label pattern per interval. Day and month use locale-specific patterns from
	 * LocaleManager, and any other interval gets an empty pattern.
	 */
	public static String getFormattedStringForInterval(SensorDataInterval interval) {
		switch (interval) {
		case DAY:
			return LocaleManager.getLocalizedHourMinuteFormat();
		case WEEK:
			return "EE";
		case MONTH:
			return LocaleManager.getLocalizedMonthDayFormat();
		case YEAR:
			return "MMMMM";
		default:
			return "";
		}
	}

	/**
	 * Pattern for separator labels between chart periods: day and week share the month-and-day
	 * pattern, month uses the month name, and year uses the year. Any other interval gets an empty
	 * pattern.
	 */
	public static String getLocalizedFormatForChartSeparator(SensorDataInterval interval) {
		switch (interval) {
		case DAY:
		case WEEK:
			return "MMM dd";
		case MONTH:
			return "MMM";
		case YEAR:
			return "yyyy";
		default:
			return "";
		}
	}

	/**
	 * Span length from the constants above, so MONTH is always 30 days. Any other interval gets 0.
	 */
	public static long getMillisForInterval(SensorDataInterval interval) {
		switch (interval) {
		case DAY:
			return DateUtils.dayMillis;
		case WEEK:
			return DateUtils.weekMillis;
		case MONTH:
			return DateUtils.monthMillis;
		case YEAR:
			return DateUtils.yearMillis;
		default:
			return 0;
		}
	}

	/**
	 * Dispatches to the matching start helper, and returns 0, the epoch, for any other interval.
	 */
	public static long getStartOfIntervalForTimestamp(SensorDataInterval interval, long startingDataPoint) {
		switch (interval) {
		case DAY:
			return DateUtils.getStartOfDay(startingDataPoint);
		case WEEK:
			return DateUtils.getStartOfWeek(startingDataPoint);
		case MONTH:
			return DateUtils.getStartOfMonth(startingDataPoint);
		case YEAR:
			return DateUtils.getStartOfYear(startingDataPoint);
		default:
			return 0;
		}
	}

	/**
	 * Dispatches to the matching end helper, and returns 0 for any other interval.
	 */
	public static long getEndOfIntervalForTimestamp(SensorDataInterval interval, long startingDataPoint) {
		switch (interval) {
		case DAY:
			return DateUtils.getEndOfDay(startingDataPoint);
		case WEEK:
			return DateUtils.getEndOfWeek(startingDataPoint);
		case MONTH:
			return DateUtils.getEndOfMonth(startingDataPoint);
		case YEAR:
			return DateUtils.getEndOfYear(startingDataPoint);
		default:
			return 0;
		}
	}

	/**
	 * Chart x value where the visible range ends, in minutes from the interval start. Because
	 * ChartUtilities subtracts the same start, the result is just the added span: 45 for DAY,
	 * 10,080 for WEEK, 43,200 for MONTH and 525,600 for YEAR. The sensor's current data needs at
	 * least one point, since its first timestamp anchors the interval.
	 */
	public static float getXRangeForInterval(SensorBase sensor) {
		SensorDataInterval interval = sensor.getCurrentDataInterval();
		long rangeEnd = DateUtils.getStartOfIntervalForTimestamp(sensor.getCurrentDataInterval(), sensor.getCurrentData().get(0).getTimestamp());

		switch (interval) {
		case DAY:
			rangeEnd += 45 * minuteMillis;
			break;
		case WEEK:
			rangeEnd += DateUtils.weekMillis;
			break;
		case MONTH:
			rangeEnd += DateUtils.monthMillis;
			break;
		case YEAR:
			rangeEnd += DateUtils.yearMillis;
			break;
		default:
			break;
		}

		return ChartUtilities.getChartTimestampFromMilliseconds(rangeEnd, sensor);
	}

	// Mark - Joda extensions
	public static boolean isToday(long timestamp) {
		// Both bounds come from the current local day, and the check is inclusive at each end.
		return timestamp >= getStartOfDay(DateTime.now().getMillis()) &&
				timestamp <= getEndOfDay(DateTime.now().getMillis());
	}

	/**
	 * Steps back a fixed 24 hours from now and uses that instant's local day bounds.
	 */
	public static boolean isYesterday(long timestamp) {
		return timestamp >= getStartOfDay(DateTime.now().getMillis() - DateUtils.dayMillis) &&
				timestamp <= getEndOfDay(DateTime.now().getMillis() - DateUtils.dayMillis);
	}

	/**
	 * Current epoch milliseconds read through Joda-Time.
	 */
	public static long now() {
		return DateTime.now().getMillis();
	}

	// Mark - Private
	private static Calendar getDayStartCalendar(long timeInMillis) {
		// Local midnight of the given day. The month and year start helpers clear the same four
		// time fields after moving the date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}

	/**
	 * Last millisecond of the local day, 23:59:59.999.
	 */
	private static Calendar getDayEndCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar;
	}

	private static Calendar getWeekStartCalendar(long timeInMillis) {
		// The French locale makes getFirstDayOfWeek Monday, so setting DAY_OF_WEEK moves back to
		// that week's Monday whatever the device locale is. A Sunday maps to the Monday six days
		// earlier, and the zone stays the default.
		Calendar weekStart = Calendar.getInstance(Locale.FRANCE);
		weekStart.setTimeInMillis(timeInMillis);

		weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());

		weekStart.set(Calendar.HOUR_OF_DAY, 0);
		weekStart.set(Calendar.MINUTE, 0);
		weekStart.set(Calendar.SECOND, 0);
		weekStart.set(Calendar.MILLISECOND, 0);

		return weekStart;
	}

	private static Calendar getWeekEndCalendar(long timeInMillis) {
		Calendar weekEnd = Calendar.getInstance();
		weekEnd.setTimeInMillis(timeInMillis);
		weekEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		weekEnd.set(Calendar.HOUR_OF_DAY, 23);
		weekEnd.set(Calendar.MINUTE, 59);
		weekEnd.set(Calendar.SECOND, 59);
		weekEnd.set(Calendar.MILLISECOND, 999);

		return weekEnd;
	}

	private static Calendar getMonthStartCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}

	private static Calendar getMonthEndCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		// getActualMaximum follows the month's real length, so February yields 28 or 29 and April
		// 30.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar;
	}

	private static Calendar getYearStartCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}

	private static Calendar getYearEndCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		// December is set before asking for the maximum day, so the maximum is December's 31
		// rather than that of the original month.
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar;
	}
}
