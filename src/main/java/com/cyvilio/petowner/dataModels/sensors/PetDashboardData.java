/*
 * Holds the figures and lists a pet's dashboard shows for one day. updateDashboardDataUsingPet
 * clears the sensor fields and refills them from the pet's sensors. When the requested day is
 * today it takes the newest reading; otherwise it takes the sensor's average for that timestamp,
 * and it adds min and max for fever, pulse and respiration. processInsightsData and
 * processRemEventAlertsInsightsData rebuild the alert, event, insight and reminder lists from a
 * JSON response. The combined method ends by calling updateReminders, which picks the next vet
 * appointment and the latest past reminder, then empties the reminder list. A sensor field stays
 * null whenever its sensor had no current data.
 */
package com.cyvilio.petowner.dataModels.sensors;

import com.cyvilio.petowner.dataModels.models.Alert;
import com.cyvilio.petowner.dataModels.models.EventCategory;
import com.cyvilio.petowner.dataModels.models.Insight;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.dataModels.models.Reminder;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.TimeValueData;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.enums.AlertEventInsightActivityStatus;
import com.cyvilio.petowner.enums.ReminderFrequency;
import com.cyvilio.petowner.enums.ReminderName;
import com.cyvilio.petowner.manager.PetEventsManager;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetDashboardData {

    /**
     * Sensor values for the day in currentDataDayStartInMillis. Only fever, pulse and respiration
     * get a min and max. Every field here is null until updateDashboardDataUsingPet finds data for
     * that sensor.
     */
    private Double fever;
    private Double feverMin;
    private Double feverMax;
    private Double pulse;
    private Double pulseMin;
    private Double pulseMax;
    private Double respiration;
    private Double respirationMin;
    private Double respirationMax;
    private Double vvti;
    private Double ambient;
    private Double activity;
    private Double sleep;
    /**
     * Like sleep and caloriesExpenditure, this is rounded to a whole number when it is filled in.
     */
    private Double activityScore = null;
    private Double positionScore;
    private Double caloriesExpenditure;

    /**
     * Holds the raw reminders parsed from JSON. updateReminders reads them and then clears the
     * list, so the list is empty once that method returns.
     */
    private ArrayList<Reminder> reminders = new ArrayList<>();

    /**
     * Each list is replaced only when the JSON holds the matching array. A missing key keeps the
     * old contents, and an empty array clears the list.
     */
    private ArrayList<PetEvent> events = new ArrayList<>();
    private ArrayList<Alert> alerts = new ArrayList<>();
    private ArrayList<Insight> insights = new ArrayList<>();

    /**
     * lastReminder is the latest reminder occurrence before now; nextVetAppointment is the
     * earliest vet appointment after now. Either is null when nothing qualifies.
     */
    private Reminder lastReminder;
    private Reminder nextVetAppointment;

    /**
     * Starts as the current instant, not the start of a day, until updateDashboardDataUsingPet
     * stores the start of the requested day.
     */
    private long currentDataDayStartInMillis = DateUtils.now();

    public PetDashboardData() {

    }

    /**
     * Each of the ten looked-up sensors is cast to SensorTimeValueBased and read at once. The pet
     * must therefore return a sensor of that class for every one of these types, or a cast or null
     * exception ends the update partway.
     */
    public void updateDashboardDataUsingPet(final Pet pet, final DateTime dateTime) {

        // Decides, for each sensor below, between taking the last reading and asking the sensor
        // for an average over the given timestamp.
        boolean isToday = DateUtils.isToday(dateTime.getMillis());
        currentDataDayStartInMillis = DateUtils.getStartOfDay(dateTime.getMillis());

        // Clearing first stops a value from an earlier day from staying on screen for a sensor
        // that now has no data.
        resetCurrentData();

        SensorTimeValueBased sensorFever = (SensorTimeValueBased) pet.getSensorOfType(SensorType.FEVER);
        SensorTimeValueBased sensorPulse = (SensorTimeValueBased) pet.getSensorOfType(SensorType.PULSE);
        SensorTimeValueBased sensorRespiration = (SensorTimeValueBased) pet.getSensorOfType(SensorType.RESPIRATION);
        SensorTimeValueBased sensorVVTI = (SensorTimeValueBased) pet.getSensorOfType(SensorType.VVTI);
        SensorTimeValueBased sensorAmbient = (SensorTimeValueBased) pet.getSensorOfType(SensorType.AMBIENT);
        SensorTimeValueBased sensorActivityScore = (SensorTimeValueBased) pet.getSensorOfType(SensorType.ACTIVITY_SCORE);
        SensorTimeValueBased sensorSleep = (SensorTimeValueBased) pet.getSensorOfType(SensorType.SLEEP);

        SensorTimeValueBased sensorCalories = (SensorTimeValueBased) pet.getSensorOfType(SensorType.CALORIES);

        SensorTimeValueBased sensorActivity = (SensorTimeValueBased) pet.getSensorOfType(SensorType.ACTIVITY);
        SensorTimeValueBased sensorPositionScore = (SensorTimeValueBased) pet.getSensorOfType(SensorType.POSITION_SCORE);

        // Each block below runs only when its list is non-empty, even for a past day. An empty
        // current-data list therefore leaves that field null whatever the timestamp.
        ArrayList<SensorDataBase> fevers = sensorFever.getCurrentData();
        ArrayList<SensorDataBase> pulses = sensorPulse.getCurrentData();
        ArrayList<SensorDataBase> respirations = sensorRespiration.getCurrentData();
        ArrayList<SensorDataBase> vvtis = sensorVVTI.getCurrentData();
        ArrayList<SensorDataBase> ambients = sensorAmbient.getCurrentData();
        ArrayList<SensorDataBase> scores = sensorActivityScore.getCurrentData();
        ArrayList<SensorDataBase> sleeps = sensorSleep.getCurrentData();
        ArrayList<SensorDataBase> calories = sensorCalories.getCurrentData();
        ArrayList<SensorDataBase> activities = sensorActivity.getCurrentData();
        ArrayList<SensorDataBase> positionScores = sensorPositionScore.getCurrentData();

        if (!fevers.isEmpty()) {

            if (isToday) {
                // For today the last element of the current-data list is taken as the reading to
                // show.
                fever = ((TimeValueData) fevers.get(fevers.size() - 1)).getValue();
            } else {
                fever = sensorFever.getAverageValueForTimestamp(dateTime.getMillis());
            }

            // Min and max are looked up for the timestamp on both branches. The other sensors get
            // no range.
            feverMin = sensorFever.getMinValueForTimestamp(dateTime.getMillis());
            feverMax = sensorFever.getMaxValueForTimestamp(dateTime.getMillis());
        }

        if (!pulses.isEmpty()) {

            if (isToday) {
                pulse = ((TimeValueData) pulses.get(pulses.size() - 1)).getValue();
            } else {
                pulse = sensorPulse.getAverageValueForTimestamp(dateTime.getMillis());
            }

            pulseMin = sensorPulse.getMinValueForTimestamp(dateTime.getMillis());
            pulseMax = sensorPulse.getMaxValueForTimestamp(dateTime.getMillis());
        }

        if (!respirations.isEmpty()) {


            if (isToday) {
                respiration = ((TimeValueData) respirations.get(respirations.size() - 1)).getValue();
            } else {
                respiration = sensorRespiration.getAverageValueForTimestamp(dateTime.getMillis());
            }

            respirationMin = sensorRespiration.getMinValueForTimestamp(dateTime.getMillis());
            respirationMax = sensorRespiration.getMaxValueForTimestamp(dateTime.getMillis());
        }

        if (!vvtis.isEmpty()) {

            if (isToday) {
                vvti = ((TimeValueData) vvtis.get(vvtis.size() - 1)).getValue();
            } else {
                vvti = sensorVVTI.getAverageValueForTimestamp(dateTime.getMillis());
            }
        }

        if (!ambients.isEmpty()) {

            if (isToday) {
                ambient = ((TimeValueData) ambients.get(ambients.size() - 1)).getValue();
            } else {
                ambient = sensorAmbient.getAverageValueForTimestamp(dateTime.getMillis());
            }
        }

        if (!scores.isEmpty()) {

            if (isToday) {
                activityScore = ((TimeValueData) scores.get(scores.size() - 1)).getValue();
            } else {
                activityScore = sensorActivityScore.getAverageValueForTimestamp(dateTime.getMillis());
            }

            // Math.round gives a long, which is cast back to a double: 72.5 becomes 73.0 and 72.4
            // becomes 72.0.
            activityScore = (double) Math.round(activityScore);
        }

        if (!sleeps.isEmpty()) {

            if (isToday) {
                sleep = ((TimeValueData) sleeps.get(sleeps.size() - 1)).getValue();
            } else {
                sleep = sensorSleep.getAverageValueForTimestamp(dateTime.getMillis());
            }

            sleep = (double) Math.round(sleep);
        }


        if (!calories.isEmpty()) {

            if (isToday) {
                caloriesExpenditure = ((TimeValueData) calories.get(calories.size() - 1)).getValue();
            } else {
                caloriesExpenditure = sensorCalories.getAverageValueForTimestamp(dateTime.getMillis());
            }

            caloriesExpenditure = (double) Math.round(caloriesExpenditure);
        }


        // Activity and position score are kept as they come, without rounding.
        if (!activities.isEmpty()) {

            if (isToday) {
                activity = ((TimeValueData) activities.get(activities.size() - 1)).getValue();
            } else {
                activity = sensorActivity.getAverageValueForTimestamp(dateTime.getMillis());
            }

        }

        if (!positionScores.isEmpty()) {

            if (isToday) {
                positionScore = ((TimeValueData) positionScores.get(positionScores.size() - 1)).getValue();
            } else {
                positionScore = sensorPositionScore.getAverageValueForTimestamp(dateTime.getMillis());
            }

        }
    }

    /**
     * Refreshes only the insights. Unlike processRemEventAlertsInsightsData, it keeps every parsed
     * insight, including DELETED and ARCHIVED ones. An entry that fails to read as a JSON object
     * or to parse is logged and skipped, and the rest still load.
     */
    public void processInsightsData(JSONObject jsonObject) {

        JSONArray insightArray = jsonObject.optJSONArray("insights");
        if (insightArray != null) {

            insights.clear();

            for (int i = 0; i < insightArray.length(); i++) {
                try {
                    JSONObject insightJSONObject = insightArray.getJSONObject(i);

                    Insight insight = new Insight();
                    insight.parse(insightJSONObject);

                    insights.add(insight);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Every array key is optional and handled on its own, so a response may refresh any subset of
     * the four lists. Alerts, events and insights drop entries whose status is DELETED or
     * ARCHIVED, while reminders keep all entries. A bad entry is logged and skipped without
     * stopping its loop.
     */
    public void processRemEventAlertsInsightsData(JSONObject jsonObject) {

        JSONArray reminderArray = jsonObject.optJSONArray("reminders");
        JSONArray alertArray = jsonObject.optJSONArray("alerts");
        JSONArray eventArray = jsonObject.optJSONArray("events");
        JSONArray insightArray = jsonObject.optJSONArray("insights");


        if (reminderArray != null) {

            reminders.clear();

            for (int i = 0; i < reminderArray.length(); i++) {
                try {
                    JSONObject reminderJSONObject = reminderArray.getJSONObject(i);

                    Reminder reminder = new Reminder();
                    reminder.parse(reminderJSONObject);

                    reminders.add(reminder);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (alertArray != null) {

            alerts.clear();

            for (int i = 0; i < alertArray.length(); i++) {
                try {
                    JSONObject alertJSONObject = alertArray.getJSONObject(i);

                    Alert alert = new Alert();
                    alert.parse(alertJSONObject);

                    if (alert.getStatus() != AlertEventInsightActivityStatus.DELETED &&
                            alert.getStatus() != AlertEventInsightActivityStatus.ARCHIVED) {
                        alerts.add(alert);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (eventArray != null) {

            events.clear();

            for (int i = 0; i < eventArray.length(); i++) {
                try {
                    JSONObject eventJSONObject = eventArray.getJSONObject(i);

                    PetEvent petEvent = new PetEvent();
                    petEvent.parse(eventJSONObject);

                    // getString throws JSONException when categoryDisplay is absent, so such an
                    // event is skipped even though it parsed.
                    String categoryDisplay = eventJSONObject.getString("categoryDisplay");

                    // The category comes from the display name through the shared PetEventsManager
                    // map and is set on the event after parse has run.
                    EventCategory category = PetEventsManager.getInstance().getCategoryMapByDisplayName().get(categoryDisplay);

                    petEvent.setCategory(category);

                    if (petEvent.getStatus() != AlertEventInsightActivityStatus.DELETED &&
                            petEvent.getStatus() != AlertEventInsightActivityStatus.ARCHIVED) {
                        events.add(petEvent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (insightArray != null) {
            insights.clear();

            for (int i = 0; i < insightArray.length(); i++) {
                try {
                    JSONObject insightJSONObject = insightArray.getJSONObject(i);

                    Insight insight = new Insight();
                    insight.parse(insightJSONObject);

                    if (insight.getStatus() != AlertEventInsightActivityStatus.DELETED &&
                            insight.getStatus() != AlertEventInsightActivityStatus.ARCHIVED) {
                        insights.add(insight);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Derives lastReminder and nextVetAppointment from the reminders just loaded. This call
        // also empties the reminders list.
        updateReminders();
    }

    /**
     * Sorts each complete reminder into upcoming vet appointments or past reminders. For repeating
     * reminders it also adds one extra occurrence, computed by stepping the original time forward
     * by the frequency's interval. It then keeps the earliest upcoming appointment and the latest
     * past reminder.
     */
    public void updateReminders() {

        ArrayList<Reminder> upcomingVetAppointments = new ArrayList<>();
        ArrayList<Reminder> lastRemindersSoFar = new ArrayList<>();

        long now = DateUtils.now();

        long dayMillis = DateUtils.dayMillis;

        for (Reminder reminder : reminders) {

            Long originalTime = reminder.getTime();
            ReminderFrequency frequency = reminder.getReminderFrequency();
            ReminderName reminderName = reminder.getReminderName();

            // A reminder missing its time, frequency or name is ignored completely.
            if (originalTime != null && frequency != null && reminderName != null) {

                // An original time exactly equal to now goes into neither list. A future reminder
                // that is not a vet appointment is also left out at this step.
                if (originalTime > now && reminderName == ReminderName.vetAppointment) {
                    upcomingVetAppointments.add(reminder);
                } else if (originalTime < now) {
                    lastRemindersSoFar.add(reminder);
                }

                if (frequency != ReminderFrequency.Once) {

                    long time = originalTime;
                    // Starts at one day, so any repeating frequency not named in the switch steps
                    // daily. EveryMonth is a fixed 30 days, not a calendar month.
                    long interval = dayMillis;

                    switch (frequency) {
                        case EveryWeek:
                            interval = 7 * dayMillis;
                            break;
                        case EveryTwoWeeks:
                            interval = 14 * dayMillis;
                            break;
                        case EveryMonth:
                            interval = 30 * dayMillis;
                            break;
                    }

                    if (reminderName == ReminderName.vetAppointment) {
                        // Vet appointments step until strictly after now, giving the next
                        // occurrence. Example: an appointment every week from Monday 10:00,
                        // checked on Thursday, lands on the following Monday 10:00.
                        while (time <= now) {
                            time += interval;
                        }
                    } else {
                        // Other reminders stop at the first time not earlier than now minus one
                        // interval. An original older than that ends in [now - interval, now).
                        // Example: a daily 08:00 reminder from three days ago, checked at 12:00,
                        // stops at 08:00 today.
                        while (time < now - interval) {
                            time += interval;
                        }
                    }

                    // A non-vet occurrence is kept only if it is in the past. A reminder whose
                    // original time is still in the future is not stepped, so it fails this test.
                    if (reminderName == ReminderName.vetAppointment || time < now) {
                        // The copy carries only name, frequency and the stepped time; any other
                        // reminder data is not copied.
                        Reminder newReminder = new Reminder();
                        newReminder.setReminderName(reminder.getReminderName());
                        newReminder.setReminderFrequency(reminder.getReminderFrequency());
                        newReminder.setTime(time);

                        if (reminderName == ReminderName.vetAppointment) {
                            upcomingVetAppointments.add(newReminder);
                        } else {
                            lastRemindersSoFar.add(newReminder);
                        }

                    }
                }
            }
        }

        // The source list is emptied here, and the two working lists are local. After this only
        // the two picked reminders remain.
        reminders.clear();

        //Descending order
        Collections.sort(upcomingVetAppointments, (r1, r2) -> Long.compare(r2.getTime(), r1.getTime()));
        Collections.sort(lastRemindersSoFar, (r1, r2) -> Long.compare(r2.getTime(), r1.getTime()));

        if (!upcomingVetAppointments.isEmpty()) {
            // Both lists are sorted latest first, so the upcoming list's last element is the
            // soonest appointment and the past list's first is the most recent. Example:
            // appointments at +3 and +10 days sort to [+10, +3], so +3 is picked.
            nextVetAppointment = upcomingVetAppointments.get(upcomingVetAppointments.size() - 1);
        } else {
            nextVetAppointment = null;
        }

        if (!lastRemindersSoFar.isEmpty()) {
            lastReminder = lastRemindersSoFar.get(0);
        } else {
            lastReminder = null;
        }
    }

    public Double getFever() {
        return fever;
    }

    public void setFever(Double fever) {
        this.fever = fever;
    }

    public Double getPulse() {
        return pulse;
    }

    public void setPulse(Double pulse) {
        this.pulse = pulse;
    }

    public Double getRespiration() {
        return respiration;
    }

    public void setRespiration(Double respiration) {
        this.respiration = respiration;
    }

    public Double getVvti() {
        return vvti;
    }

    public void setVvti(Double vvti) {
        this.vvti = vvti;
    }

    public Double getAmbient() {
        return ambient;
    }

    public void setAmbient(Double ambient) {
        this.ambient = ambient;
    }

    public Double getActivity() {
        return activity;
    }

    public void setActivity(Double activity) {
        this.activity = activity;
    }

    public Double getSleep() {
        return sleep;
    }

    public void setSleep(Double sleep) {
        this.sleep = sleep;
    }

    public Double getActivityScore() {
        return activityScore;
    }

    public void setActivityScore(Double activityScore) {
        this.activityScore = activityScore;
    }

    public Double getPositionScore() {
        return positionScore;
    }

    public void setPositionScore(Double positionScore) {
        this.positionScore = positionScore;
    }

    public Double getCaloriesExpenditure() {
        return caloriesExpenditure;
    }

    public void setCaloriesExpenditure(Double caloriesExpenditure) {
        this.caloriesExpenditure = caloriesExpenditure;
    }

    public Double getFeverMin() {
        return feverMin;
    }

    public void setFeverMin(Double feverMin) {
        this.feverMin = feverMin;
    }

    public Double getFeverMax() {
        return feverMax;
    }

    public void setFeverMax(Double feverMax) {
        this.feverMax = feverMax;
    }

    public Double getPulseMin() {
        return pulseMin;
    }

    public void setPulseMin(Double pulseMin) {
        this.pulseMin = pulseMin;
    }

    public Double getPulseMax() {
        return pulseMax;
    }

    public void setPulseMax(Double pulseMax) {
        this.pulseMax = pulseMax;
    }

    public Double getRespirationMin() {
        return respirationMin;
    }

    public void setRespirationMin(Double respirationMin) {
        this.respirationMin = respirationMin;
    }

    public Double getRespirationMax() {
        return respirationMax;
    }

    public void setRespirationMax(Double respirationMax) {
        this.respirationMax = respirationMax;
    }

    /**
     * Meaningful as a day start only after updateDashboardDataUsingPet has run; before that it is
     * the construction instant.
     */
    public long getCurrentDataDayStartInMillis() {
        return currentDataDayStartInMillis;
    }

    /**
     * Returns the field itself, so callers see and can change the live list. After updateReminders
     * it is empty.
     */
    public ArrayList<Reminder> getReminders() {
        return reminders;
    }

    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    public ArrayList<Insight> getInsights() {
        return insights;
    }

    public ArrayList<PetEvent> getEvents() {
        return events;
    }

    public Reminder getNextVetAppointment() {
        return nextVetAppointment;
    }

    public Reminder getLastReminder() {
        return lastReminder;
    }

    /**
     * Nulls all sixteen sensor fields. Lists, reminders and the day start are left untouched.
     */
    private void resetCurrentData() {
        fever = null;
        feverMin = null;
        feverMax = null;
        pulse = null;
        pulseMin = null;
        pulseMax = null;
        respiration = null;
        respirationMin = null;
        respirationMax = null;
        vvti = null;
        ambient = null;
        activity = null;
        sleep = null;
        activityScore = null;
        positionScore = null;
        caloriesExpenditure = null;
    }
}
