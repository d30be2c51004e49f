/*
 * Merges pages of fetched time/value points into the sensor's current data and keeps its time
 * range and fetch flags in step. insertPointsToSensor stores a first page as is, or appends or
 * prepends a later one. When a DAY or WEEK window grows past its limit, it first trims one
 * interval's worth of points from the opposite end, then recomputes the range from the first and
 * last points. processParsedPoints averages WEEK points per day and YEAR points per month through
 * meanForPoints. Here that method returns null, so without an override WEEK and YEAR input becomes
 * an empty list. Points are assumed to be in time order, since grouping, trimming and range
 * updates look only at runs and list ends.
 */
package com.cyvilio.petowner.dataModels.sensorDataProcessors;

import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorDataInterval;
import com.cyvilio.petowner.tools.Pair;
import com.cyvilio.petowner.util.DateUtils;
import com.cyvilio.petowner.util.Utilities;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TimeValueDataProcessorsBase extends SensorDataProcessorsBase {

    public TimeValueDataProcessorsBase(SensorBase sensor, Pet pet) {
        super(sensor, pet);
    }

    @Override
    public ArrayList<SensorDataBase> processParsedPoints(ArrayList<SensorDataBase> dataPoints) {
        return aggregatePoints(dataPoints);
    }

    @Override
    public void insertPointsToSensor(ArrayList<SensorDataBase> parsedPoints, DateTime startDate, DateTime endDate) {
        // A null range means no data has been stored yet for this sensor.
        Pair<DateTime, DateTime> currentDataRange = getSensor().getDataTimeRange();

        if (currentDataRange != null) {
            // New points count as after only when the stored range ends strictly before the
            // requested start; anything else, including overlap, is prepended as older data.
            boolean newPointsAreAfter = currentDataRange.second.isBefore(startDate);

            if (newPointsAreAfter) {
                // Widens the request range to cover the stored data, so the day count below
                // measures the combined window.
                startDate = currentDataRange.first;
            } else {
                endDate = currentDataRange.second;
            }

            SensorDataInterval currentInterval = getSensor().getCurrentDataInterval();
            int totalDaysInRequest = DateUtils.getDifferenceInDaysForInterval(startDate, endDate, currentInterval);

            // Only DAY and WEEK windows have a size limit; MONTH and YEAR data keeps growing.
            boolean exceedsAllowedRequestSize = (currentInterval == SensorDataInterval.DAY && totalDaysInRequest > SensorDataInterval.DAY.getIntervalDataLength()) ||
                    (currentInterval == SensorDataInterval.WEEK && totalDaysInRequest > SensorDataInterval.WEEK.getIntervalDataLength());

            if (exceedsAllowedRequestSize) {
                ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();

                // Trims the side away from the new points: appending drops the oldest interval,
                // prepending drops the newest.
                dropPointsFrom(currentData, newPointsAreAfter);

                // Both flags are cleared here, and the branch below then sets only the flag for
                // the side that received points.
                getSensor().setCurrentIntervalsDataFetched(false);
                getSensor().setCurrentIntervalNextDataFetched(false);
            }

            ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();

            if (newPointsAreAfter) {
                currentData.addAll(parsedPoints);
                // An empty page marks that direction as fully fetched; a non-empty page clears the
                // flag.
                getSensor().setCurrentIntervalNextDataFetched(parsedPoints.isEmpty());
            } else {
                currentData.addAll(0, parsedPoints);
                getSensor().setCurrentIntervalsDataFetched(parsedPoints.isEmpty());
            }

            // The range is derived from the stored points, not the requested dates, so it snaps to
            // interval boundaries around the first and last points.
            updateDataTimeRangeForData();
        } else {
            // On a first page the requested dates become the range, even when parsedPoints is
            // empty.
            getSensor().setDataTimeRange(new Pair<DateTime, DateTime>(startDate, endDate));
            getSensor().setCurrentData(parsedPoints);
        }
    }

    /**
     * Runs from the start of the interval holding the first point to the end of the interval
     * holding the last; an empty list leaves the previous range in place.
     */
    private void updateDataTimeRangeForData() {
        ArrayList<SensorDataBase> currentData = getSensor().getCurrentData();
        if (!currentData.isEmpty()) {
            SensorDataBase firstDataPoint = currentData.get(0);
            SensorDataBase lastDataPoint = currentData.get(currentData.size() - 1);

            DateTime rangeStartDate = new DateTime(DateUtils.getStartOfIntervalForTimestamp(getSensor().getCurrentDataInterval(), firstDataPoint.getTimestamp()));
            DateTime rangeEndDate = new DateTime(DateUtils.getEndOfIntervalForTimestamp(getSensor().getCurrentDataInterval(), lastDataPoint.getTimestamp()));

            getSensor().setDataTimeRange(new Pair<DateTime, DateTime>(rangeStartDate, rangeEndDate));
        }
    }

    /**
     * Does nothing on an empty list. Otherwise it removes the run of points sharing the interval
     * of the first point (fromStart) or of the last point, and returns the same list.
     */
    private ArrayList<SensorDataBase> dropPointsFrom(ArrayList<SensorDataBase> currentData, boolean fromStart) {
        if (!currentData.isEmpty()) {
            if (fromStart) {
                int pointsCountToRemove = countToRemoveFromStartForPoints(currentData);
                Utilities.removePointsFromStart(currentData, pointsCountToRemove);
            } else {
                int pointsCountToRemove = countToRemoveFromEndForPoints(currentData);
                Utilities.removePointsFromEnd(currentData, pointsCountToRemove);
            }
        }

        return currentData;
    }

    /**
     * Counts the leading run of points in the same day, week, month or year as the first point,
     * per the current interval, and stops at the first point outside it. Example, DAY: Mon 09:00,
     * Mon 18:00, Tue 08:00 give 2. An interval not in the switch gives 0.
     */
    private int countToRemoveFromStartForPoints(ArrayList<SensorDataBase> currentData) {
        int pointsCountToRemove = 0;
        long startTimestampToCompareWith = currentData.get(0).getTimestamp();
        for (SensorDataBase dataPoint : currentData) {
            long timestamp = dataPoint.getTimestamp();
            boolean sameIntervalPoint = false;
            switch (getSensor().getCurrentDataInterval()) {
                case DAY: {
                    sameIntervalPoint = DateUtils.areInSameDay(startTimestampToCompareWith, timestamp);
                    break;
                }
                case WEEK: {
                    sameIntervalPoint = DateUtils.areInSameWeek(startTimestampToCompareWith, timestamp);
                    break;
                }
                case MONTH: {
                    sameIntervalPoint = DateUtils.areInSameMonth(startTimestampToCompareWith, timestamp);
                    break;
                }
                case YEAR: {
                    sameIntervalPoint = DateUtils.areInSameYear(startTimestampToCompareWith, timestamp);
                    break;
                }
                default: break;
            }

            if (!sameIntervalPoint) {
                break;
            } else {
                pointsCountToRemove++;
            }
        }

        return pointsCountToRemove;
    }

    private int countToRemoveFromEndForPoints(ArrayList<SensorDataBase> currentData) {
        int pointsCountToRemove = 0;
        long endTimestampToCompareWith = currentData.get(currentData.size() - 1).getTimestamp();

        // The loop stops before index 0, so at most size − 1 points are counted and the first
        // point always remains; the last point counts itself.
        for (int i = currentData.size() - 1; i > 0; i--) {
            long timestamp = currentData.get(i).getTimestamp();
            boolean sameIntervalPoint = false;
            switch (getSensor().getCurrentDataInterval()) {
                case DAY: {
                    sameIntervalPoint = DateUtils.areInSameDay(endTimestampToCompareWith, timestamp);
                    break;
                }
                case WEEK: {
                    sameIntervalPoint = DateUtils.areInSameWeek(endTimestampToCompareWith, timestamp);
                    break;
                }
                case MONTH: {
                    sameIntervalPoint = DateUtils.areInSameMonth(endTimestampToCompareWith, timestamp);
                    break;
                }
                case YEAR: {
                    sameIntervalPoint = DateUtils.areInSameYear(endTimestampToCompareWith, timestamp);
                    break;
                }
                default: break;
            }

            if (!sameIntervalPoint) {
                break;
            } else {
                pointsCountToRemove++;
            }
        }

        return pointsCountToRemove;
    }

    private ArrayList<SensorDataBase> aggregatePoints(ArrayList<SensorDataBase> dataPoints) {
        // DAY and MONTH points pass through unaggregated.
        if (getSensor().getCurrentDataInterval() == SensorDataInterval.DAY || getSensor().getCurrentDataInterval() == SensorDataInterval.MONTH) {
            return dataPoints;
        }

        if ((dataPoints.isEmpty())) {
            return dataPoints;
        }

        ArrayList<SensorDataBase> aggregatedPoints = new ArrayList<>();
        ArrayList<SensorDataBase> pointsToAverage = new ArrayList<>();

        // Groups are runs of consecutive points sharing a period with the group's first point: the
        // same day for WEEK, the same month otherwise.
        long processingTimestamp = dataPoints.get(0).getTimestamp();
        for (SensorDataBase dataPoint : dataPoints) {
            long timestamp = dataPoint.getTimestamp();

            boolean isStillInSamePeriod = (getSensor().getCurrentDataInterval() == SensorDataInterval.WEEK) ? DateUtils.areInSameDay(processingTimestamp, timestamp) : DateUtils.areInSameMonth(processingTimestamp, timestamp);
            if (!isStillInSamePeriod) {
                // On leaving the period, the finished group is averaged and stamped with the start
                // of its day, or of its month for YEAR. Example, WEEK: Mon 10:00=4, Mon 14:00=6,
                // Tue 09:00=5 give Mon 00:00=5 and Tue 00:00=5.
                SensorDataBase aggregatedPoint = meanForPoints(pointsToAverage);

                if (aggregatedPoint != null) {
                    long pointTimestamp = DateUtils.getStartOfDay(processingTimestamp);
                    if (getSensor().getCurrentDataInterval() == SensorDataInterval.YEAR) {
                        pointTimestamp = DateUtils.getStartOfMonth(processingTimestamp);
                    }

                    aggregatedPoint.setTimestamp(pointTimestamp);
                    aggregatedPoints.add(aggregatedPoint);
                }
                pointsToAverage.clear();
                // The current point opens the next group and becomes its reference time.
                processingTimestamp = timestamp;
            }
            pointsToAverage.add(dataPoint);
        }

        // Flushes the last group, which the loop never closes.
        SensorDataBase aggregatedPoint = meanForPoints(pointsToAverage);

        if (aggregatedPoint != null) {
            long pointTimestamp = 0;
            pointTimestamp = DateUtils.getStartOfDay(processingTimestamp);
            if (getSensor().getCurrentDataInterval() == SensorDataInterval.YEAR) {
                pointTimestamp = DateUtils.getStartOfMonth(processingTimestamp);
            }

            aggregatedPoint.setTimestamp(pointTimestamp);
            aggregatedPoints.add(aggregatedPoint);
        }

        return aggregatedPoints;
    }

    /**
     * Returns null, so aggregation yields no points unless a subclass overrides this.
     */
    public SensorDataBase meanForPoints(ArrayList<SensorDataBase> points) {
        return null;
    }
}
