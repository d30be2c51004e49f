/*
 * Holds one sensor's chart data: the points on screen, per-interval caches of raw point pages and
 * of summary statistics, the selected interval and time range, and two paging flags. Both caches
 * are keyed first by interval and then by a bucket's start time in epoch milliseconds. Writes
 * always go to the currently selected interval, so setCurrentDataInterval must be called before
 * storing data for a new interval. Graph bounds come from the summaries: the minimum from the
 * bucket holding the first on-screen point, the maximum from every bucket inside the time range.
 * The subclasses shown reshape these bounds per sensor type.
 */
package com.cyvilio.petowner.dataModels.sensors;

import android.util.LongSparseArray;

import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SummarizedData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class SensorBase {

    /**
     * Raw point pages per interval; each page is stored under the millisecond value of the
     * DateTime passed to insertPointsToRAMCache.
     */
    private Map<SensorDataInterval, LongSparseArray<ArrayList<SensorDataBase>>> cache = new HashMap<>(); /* Sensor Data intervals cache */

    /**
     * Min, average and max per bucket per interval; lookups round a timestamp down to its bucket
     * start, so entries must be keyed by that start to be found.
     */
    private Map<SensorDataInterval, LongSparseArray<SummarizedData>> summarizedValues = new HashMap<>(); /* Sensor Data intervals summarized values cache */

    private ArrayList<SensorDataBase> currentData = new ArrayList<>(); /* Sensor Data values for the selected time range */

    private SensorType type; /* Type of the Sensor */

    private SensorDataInterval currentDataInterval; /* Selected interval of the Graph [Day, Week, Month, Year] */

    private Pair<DateTime,DateTime> dataTimeRange; /* Time range of the Sensor data that is currently used for current interval */

    private boolean isCurrentIntervalsDataFetched = false; /* boolean flag meaning if the first data page was already fetched */

    private boolean isCurrentIntervalNextDataFetched = false; /* boolean flag meaning if the next paging data page was already fetched */

    public SensorBase(SensorType type) {
        this.type = type;
        // Every new sensor starts on the daily interval.
        currentDataInterval = SensorDataInterval.DAY;
    }

    public ArrayList<SensorDataBase> getCurrentData() {
        return currentData;
    }

    public void setCurrentData(ArrayList<SensorDataBase> currentData) {
        this.currentData = currentData;
    }

    /**
     * clear() empties the list object itself, so a list handed in through setCurrentData is
     * emptied for its caller too; the time range and both paging flags are reset with it, while
     * both caches are kept.
     */
    public void resetCurrentData() {
        currentData.clear();
        dataTimeRange = null;
        isCurrentIntervalNextDataFetched = false;
        isCurrentIntervalsDataFetched = false;
    }

    /**
     * Stored under the interval selected at call time; a second call with the same instant
     * replaces the earlier summary.
     */
    public void setSummarizedData(SummarizedData summarizedData, DateTime dateTime) {
        if (summarizedValues.containsKey(getCurrentDataInterval())) {
            summarizedValues.get(getCurrentDataInterval()).put(dateTime.getMillis(), summarizedData);
        }
        else {
            LongSparseArray<SummarizedData> intervalsDataArray = new LongSparseArray<>();
            intervalsDataArray.put(dateTime.getMillis(), summarizedData);
            summarizedValues.put(getCurrentDataInterval(), intervalsDataArray);
        }
    }

    public Double getAverageValueForTimestamp(long timestamp) {
        SummarizedData summarizedData = getSummarizedDataForTimestamp(timestamp);
        if (summarizedData != null) {
            return summarizedData.getAverage();
        }
        return null;
    }

    public Double getMinValueForTimestamp(long timestamp) {
        SummarizedData summarizedData = getSummarizedDataForTimestamp(timestamp);
        if (summarizedData != null) {
            return summarizedData.getMin();
        }
        return null;
    }

    public Double getMaxValueForTimestamp(long timestamp) {
        SummarizedData summarizedData = getSummarizedDataForTimestamp(timestamp);
        if (summarizedData != null) {
            return summarizedData.getMax();
        }
        return null;
    }

    /**
     * Scans every cached summary of the current interval and keeps those whose key lies in [start,
     * end) of the time range, so a key equal to the end is excluded; dataTimeRange must be set
     * once a cache exists. The running max starts from 0, so summaries whose max is negative give
     * 0, and null comes back only when no cache exists or no key is in range. Example: maxima 4, 9
     * and 7 inside the range give 9.
     */
    public Double getCurrentMaxValue() {
        LongSparseArray<SummarizedData> intervalCache = summarizedValues.get(getCurrentDataInterval());
        Double maxValue = null;

        if (intervalCache != null) {
            long startTimestamp = getDataTimeRange().first.getMillis();
            long endTimestamp = getDataTimeRange().second.getMillis();

            for (int i = 0; i < intervalCache.size(); i++) {
                long dateTimeMillis = intervalCache.keyAt(i);

                if (startTimestamp <= dateTimeMillis && dateTimeMillis < endTimestamp) {
                    maxValue = Math.max(intervalCache.get(dateTimeMillis).getMax(), maxValue != null ? maxValue : 0);
                }
            }
        }

        return maxValue;
    }

    /**
     * Rounds the timestamp down to the start of its day, week, month or year through DateUtils
     * before the lookup, so any instant inside a bucket finds that bucket's summary; returns null
     * when the current interval has no summaries or the bucket has none.
     */
    private SummarizedData getSummarizedDataForTimestamp(long timestamp) {
        LongSparseArray<SummarizedData> intervalCache = summarizedValues.get(getCurrentDataInterval());

        if (intervalCache == null) {
            return null;
        }

        long intervalSpecificCorrectTimestamp = 0;

        switch (getCurrentDataInterval()) {

            case DAY:
                intervalSpecificCorrectTimestamp = DateUtils.getStartOfDay(timestamp);
                break;

            case WEEK:
                intervalSpecificCorrectTimestamp = DateUtils.getStartOfWeek(timestamp);
                break;

            case MONTH:
                intervalSpecificCorrectTimestamp = DateUtils.getStartOfMonth(timestamp);
                break;

            case YEAR:
                intervalSpecificCorrectTimestamp = DateUtils.getStartOfYear(timestamp);
                break;
        }

        return intervalCache.get(intervalSpecificCorrectTimestamp);
    }

    /**
     * A list already cached for the same interval and instant is replaced, not merged.
     */
    public void insertPointsToRAMCache(ArrayList<SensorDataBase> pointsData, DateTime dateTime) {
        if (cache.containsKey(currentDataInterval)) {
            cache.get(currentDataInterval).put(dateTime.getMillis(), pointsData);
        }
        else {
            LongSparseArray<ArrayList<SensorDataBase>> intervalsDataArray = new LongSparseArray<>();
            intervalsDataArray.put(dateTime.getMillis(), pointsData);
            cache.put(currentDataInterval, intervalsDataArray);
        }
    }

    /**
     * True only when the interval has a cache and a non-null list sits at exactly this instant's
     * milliseconds.
     */
    public boolean hasDataInCacheForInterval(SensorDataInterval interval, DateTime dateTime) {
        return cache.containsKey(interval) && cache.get(interval).get(dateTime.getMillis()) != null;
    }

    public ArrayList<SensorDataBase> pointsFromCacheForInterval(SensorDataInterval interval, DateTime dateTime) {
        if (hasDataInCacheForInterval(interval, dateTime)) {
            return cache.get(interval).get(dateTime.getMillis());
        }
        else {
            return null;
        }
    }

    /**
     * Reads the minimum of the summary bucket containing the first on-screen point, not of the
     * whole range; null when no points are shown or that bucket has no summary.
     */
    public Double getGraphRangeMin() {
        if (!getCurrentData().isEmpty()) {
            return getMinValueForTimestamp(getCurrentData().get(0).getTimestamp());
        }
        else {
            return null;
        }
    }

    public Double getGraphRangeMax() {
        return getCurrentMaxValue();
    }

    public String getUnitDisplay() {
        return "";
    }

    public SensorType getType() {
        return type;
    }

    public SensorDataInterval getCurrentDataInterval() {
        return currentDataInterval;
    }

    public void setCurrentDataInterval(SensorDataInterval currentDataInterval) {
        this.currentDataInterval = currentDataInterval;
    }

    public boolean isCurrentIntervalNextDataFetched() {
        return isCurrentIntervalNextDataFetched;
    }

    public void setDataTimeRange(DateTime startDateTime, DateTime endDateTime) {
        this.dataTimeRange = new Pair<>(startDateTime, endDateTime);
    }

    public boolean isCurrentIntervalsDataFetched() {
        return isCurrentIntervalsDataFetched;
    }

    public void setCurrentIntervalsDataFetched(boolean currentIntervalsDataFetched) {
        isCurrentIntervalsDataFetched = currentIntervalsDataFetched;
    }

    public void setCurrentIntervalNextDataFetched(boolean currentIntervalNextDataFetched) {
        isCurrentIntervalNextDataFetched = currentIntervalNextDataFetched;
    }

    public Pair<DateTime,DateTime> getDataTimeRange() {
        return dataTimeRange;
    }

    public void setDataTimeRange(Pair<DateTime,DateTime> dataTimeRange) {
        this.dataTimeRange = dataTimeRange;
    }

    /**
     * Compares the last on-screen point with now at the granularity of the current interval, e.g.
     * on the weekly view it is true when that point falls in the current week; false when there
     * are no points.
     */
    public boolean isTheLastDataFromCurrentTimeRange() {
        if (!currentData.isEmpty()) {
            long lastDataPointTimestamp = currentData.get(currentData.size() - 1).getTimestamp();

            switch (currentDataInterval) {
                case DAY:
                    return DateUtils.isToday(lastDataPointTimestamp);
                case WEEK:
                    return DateUtils.areInSameWeek(DateUtils.now(), lastDataPointTimestamp);
                case MONTH:
                    return DateUtils.areInSameMonth(DateUtils.now(), lastDataPointTimestamp);
                case YEAR:
                    return DateUtils.areInSameYear(DateUtils.now(), lastDataPointTimestamp);
            }
        }
        return false;
    }

}
