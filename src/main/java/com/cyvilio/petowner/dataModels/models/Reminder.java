/*
 * A pet reminder read from server JSON and written back as a smaller JSON payload. Fields are
 * boxed so that they stay null until parse or a setter fills them.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.enums.ReminderFrequency;
import com.cyvilio.petowner.enums.ReminderName;
import com.cyvilio.petowner.manager.LocaleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most getters return primitives and unbox their field, so calling them on an object that has not
 * been parsed or set throws NullPointerException; getTime returns the boxed value and can return
 * null.
 */
public class Reminder {

    private Integer id;
    private ReminderName reminderName;
    private ReminderFrequency reminderFrequency;
    private Integer remindMinutesBefore;
    private Long time;
    private Integer accountId;
    private Integer petId;
    private Long endTime;
    private Integer status;
    private Long createdTimestamp;

    public Reminder() {
    }

    /**
     * Copies each field's reference or boxed value, so reassigning a field on the copy leaves the
     * source untouched.
     */
    public Reminder(Reminder reminder) {
        this.id = reminder.getId();
        this.reminderName = reminder.getReminderName();
        this.reminderFrequency = reminder.getReminderFrequency();
        this.remindMinutesBefore = reminder.getRemindMinutesBefore();
        this.time = reminder.getTime();
        this.accountId = reminder.getAccountId();
        this.petId = reminder.getPetId();
        this.endTime = reminder.getEndTime();
        this.status = reminder.getStatus();
        this.createdTimestamp = reminder.getCreatedTimestamp();
    }

    /**
     * Every key except "frequency" is required, and a missing one throws JSONException midway,
     * leaving earlier fields already set. "alert" holds the minutes before the reminder time. A
     * name absent from ReminderName.valuesMap leaves reminderName null, which makes getDisplayName
     * and toJSON throw later.
     */
    public void parse(final JSONObject reminderJSON) throws JSONException {
        accountId = reminderJSON.getInt("accountId");
        remindMinutesBefore = reminderJSON.getInt("alert");
        createdTimestamp = reminderJSON.getLong("created");
        endTime = reminderJSON.getLong("endtime");
        reminderFrequency = ReminderFrequency.getByName(reminderJSON.optString("frequency"));
        id = reminderJSON.getInt("id");
        reminderName = ReminderName.valuesMap.get(reminderJSON.getString("name"));
        petId = reminderJSON.getInt("petId");
        status = reminderJSON.getInt("status");
        time = reminderJSON.getLong("time");
    }

    /**
     * Writes only name, frequency, the "alert" minutes and time, using the same keys that parse
     * reads, so id, petId, account, status and timestamps are not included. A JSONException is
     * logged, and the object is returned with whatever was put before it.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("name", this.reminderName.getName());
            json.put("frequency", this.reminderFrequency.getName());
            json.put("alert", this.remindMinutesBefore);
            json.put("time", this.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getRemindMinutesBefore() {
        return remindMinutesBefore;
    }

    public void setRemindMinutesBefore(int alert) {
        this.remindMinutesBefore = alert;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long created) {
        this.createdTimestamp = created;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ReminderFrequency getReminderFrequency() {
        return reminderFrequency;
    }

    public void setReminderFrequency(ReminderFrequency reminderFrequency) {
        this.reminderFrequency = reminderFrequency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ReminderName getReminderName() {
        return reminderName;
    }

    /**
     * Looks up the localized text for the name's resource id and requires reminderName to be set.
     */
    public String getDisplayName() {
        int defaultNameId = this.reminderName.getDisplayNameID();
        return LocaleManager.getString(defaultNameId);
    }

    public void setReminderName(ReminderName reminderName) {
        this.reminderName = reminderName;
    }

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the boxed value, which is null until parse or setTime fills it.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
