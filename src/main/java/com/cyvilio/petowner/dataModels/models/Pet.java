/*
 * Holds one pet's profile together with the alerts, events, reminders, insights, sensors and alert
 * thresholds loaded for it from server JSON. parseInfo fills the profile from a pet object. The
 * process*Data methods parse arrays into the per-pet lists, and each reset method clears its list.
 * Sensors are built the first time one is looked up. Alert thresholds live in a flat list and are
 * grouped per parent type through a cache that is filled on the first lookup for that parent, so
 * the flat list must be populated before any grouped lookup.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.Photo;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.dataModels.models.alert.AlertThreshold;
import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.dataModels.sensors.PetDashboardData;
import com.cyvilio.petowner.dataModels.sensors.SensorBase;
import com.cyvilio.petowner.dataModels.sensors.SensorFactory;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.manager.PetEventsManager;
import com.cyvilio.petowner.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pet {
    private Photo petPhoto = new Photo();
    private Integer petId;
    private String name;
    private String type;
    private String breed;
    private String sex;
    private String localizedSex;
    private long dateOfBirthLong;
    private String lbsWeight;
    private String microchipID;
    private String medicalCondition;
    private String medications;
    private String diet;
    private String healthCondition;
    private Goal activityGoal = new Goal();
    private Goal caloriesGoal = new Goal();
    private PetDashboardData dashboardData = new PetDashboardData();
    /**
     * Stays empty until the first getSensorOfType call fills it with one SensorFactory instance
     * per SensorType, unless setSensors replaced it first.
     */
    private Map<SensorType, SensorBase> sensors = new HashMap<>();
    private long created;
    /**
     * Appended to by processInsightsData and emptied by resetInsightsData.
     */
    private ArrayList<Insight> insights = new ArrayList<>();


    private ArrayList<Alert> alerts = new ArrayList<>();
    private ArrayList<PetEvent> petEvents = new ArrayList<>();
    private ArrayList<Reminder> petReminders = new ArrayList<>();
    private List<AlertThreshold> alertThresholds = new ArrayList<>();
    /**
     * Cache for getAlertThresholds, keyed by parent type; each entry is built once from
     * alertThresholds and is never rebuilt by this class.
     */
    private Map<AlertParentType, List<AlertThreshold>> parentThresholds = new HashMap<>();

    /**
     * Replaced on every processSmartListData call and kept in the reverse of the JSON order.
     */
    private ArrayList<Event> smartList = new ArrayList<>();
    /**
     * Each flag is set true when its process method receives an empty array, meaning that request
     * returned nothing more to append.
     */
    public boolean isAllAlertDataFetched = false;
    public boolean isAllEventsDataFetched = false;
    public boolean isAllRemindersDataFetched = false;
    public boolean isAllInsightsDataFetched = false;

    public Pet() {}

    public Pet(String name, String breed, String type, String sex, long dateOfBirth,
               String lbsWeight, String microchipID, String healthCondition,
               String medicalCondition, String medications, String diet) {
        dateOfBirthLong = dateOfBirth;
        this.name = name;
        this.type = type;
        this.breed = breed;
        this.sex = sex;
        this.lbsWeight = lbsWeight;
        this.microchipID = microchipID;
        this.medicalCondition = medicalCondition;
        this.medications = medications;
        this.diet = diet;
        this.healthCondition = healthCondition;
    }

    /**
     * The id may arrive as "id" or as "petId", and "id" takes precedence when present; optInt,
     * optLong and optString give 0 or an empty string for missing keys, so absent fields do not
     * throw. type and sex go through their setters so that localizedSex is computed as well.
     */
    public Pet parseInfo(JSONObject data) {

        if (!data.has("id")) {
             petId = data.optInt("petId");
        } else {
            petId = data.optInt("id");
        }
        name = data.optString("name");
        dateOfBirthLong = data.optLong("dob");
        setType(data.optString("pettype"));
        setSex(data.optString("sex"));
        breed = data.optString("breed");
        lbsWeight = data.optString("weight");
        // isNull is true for a missing key as well as for a JSON null, so in either case the photo
        // keeps its previous remote path; otherwise the stored path is "https:" followed by the
        // server value.
        if (!data.isNull("imageurl")) {
            petPhoto.setRemotePath("https:" + data.optString("imageurl"));
        }
        created = data.optLong("created");

        // Attributes are applied after the top-level fields, so a "Weight" attribute overrides
        // "weight". Names must match exactly, case included; any other name leaves attributeIndex
        // at -1 and is ignored. When a name repeats, the last entry wins.
        JSONArray petAttr = data.optJSONArray("attributes");
        if (petAttr != null) {
            for (int i = 0; i < petAttr.length(); i++) {
                int attributeIndex = -1;
                // Each entry must be a JSON object, because optJSONObject returns null for
                // anything else and the call on that null throws.
                String attributeName = petAttr.optJSONObject(i).optString("name");
                switch (attributeName){
                    case "Weight":{
                        attributeIndex = 0;
                        break;
                    }
                    case "Microchip/ID":{
                        attributeIndex = 1;
                        break;
                    }
                    case "Medications":{
                        attributeIndex = 2;
                        break;
                    }
                    case "Medical Condition":{
                        attributeIndex = 3;
                        break;
                    }
                    case "Diet":{
                        attributeIndex = 4;
                        break;
                    }
                    case "Healthy":{
                        attributeIndex = 5;
                        break;
                    }
                }
                // The value is read with optString, so an attribute without "val" sets its field
                // to an empty string rather than leaving it unchanged.
                switch (attributeIndex){
                    case 0:{
                        lbsWeight = petAttr.optJSONObject(i).optString("val");
                        break;
                    }
                    case 1:{
                        microchipID = petAttr.optJSONObject(i).optString("val");

                        break;
                    }
                    case 2:{
                        medications = petAttr.optJSONObject(i).optString("val");
                        break;
                    }
                    case 3:{
                        medicalCondition = petAttr.optJSONObject(i).optString("val");

                        break;
                    }
                    case 4:{
                        diet = petAttr.optJSONObject(i).optString("val");

                        break;
                    }
                    case 5:{
                        healthCondition = petAttr.optJSONObject(i).optString("val");

                        break;
                    }
                }
            }
        }
        // Returns this so a caller can parse in one expression, as in new Pet().parseInfo(json).
        return this;
    }

    /**
     * Fills the map only when it is empty, so a map supplied through setSensors is used as given,
     * and a type absent from it returns null. For example, the first call on a fresh Pet creates
     * every sensor type, and later calls are plain map lookups.
     */
    public SensorBase getSensorOfType(SensorType type) {
        if (sensors.isEmpty()) {
            for (SensorType item : SensorType.values()) {
                SensorBase sensor = SensorFactory.sensorOfType(item);
                sensors.put(item, sensor);
            }
        }
        return sensors.get(type);
    }

    /**
     * Appends to the existing alerts without clearing them; call resetAlertsData first to replace
     * them. An element that fails to parse is logged and skipped, and because add follows parse,
     * no half-parsed alert is kept. The fetched flag becomes true only for an empty array, so a
     * page of three alerts leaves it false.
     */
    public void processAlertsData(final JSONArray json) {
        isAllAlertDataFetched = (json.length() == 0);
        for (int i = 0; i < json.length(); i++) {
            try {
                final JSONObject alertJSON = json.getJSONObject(i);
                Alert alert = new Alert();
                alert.parse(alertJSON);
                alerts.add(alert);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same append-and-skip pattern as processAlertsData, for reminders; a reminder missing any key
     * that Reminder.parse requires is dropped.
     */
    public void processRemindersData(final JSONArray json) {
        isAllRemindersDataFetched = (json.length() == 0);
        for (int i = 0; i < json.length(); i++) {
            try {
                final JSONObject reminderJSON = json.getJSONObject(i);
                Reminder petReminder = new Reminder();
                petReminder.parse(reminderJSON);
                petReminders.add(petReminder);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Events are appended only when their "categoryDisplay" text matches a category known to
     * PetEventsManager; an unmatched name drops the event silently. A missing "categoryDisplay"
     * throws and is logged, so that event is dropped too.
     */
    public void processEventsData(final JSONArray json) {
        isAllEventsDataFetched = (json.length() == 0);
        for (int i = 0; i < json.length(); i++) {
            try {
                final JSONObject eventJSON = json.getJSONObject(i);
                PetEvent event = new PetEvent();
                event.parse(eventJSON);
                String categoryDisplayName = eventJSON.getString("categoryDisplay");
                final EventCategory eventCategory = PetEventsManager.getInstance().getCategoryMapByDisplayName().get(categoryDisplayName);
                if (eventCategory != null) {
                    event.setCategory(eventCategory);
                    petEvents.add(event);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other process methods, this one clears the list first and sets no fetched flag.
     * Inserting at index 0 reverses the order, so JSON [a, b, c] becomes [c, b, a], and entries
     * with unknown categories are skipped as in processEventsData.
     */
    public void processSmartListData(final JSONArray json) {
        smartList.clear();
        for (int i = 0; i < json.length(); i++) {
            try {
                final JSONObject eventJSON = json.getJSONObject(i);
                Event event = new Event();
                event.parse(eventJSON);
                String categoryDisplayName = eventJSON.getString("categoryDisplay");
                final EventCategory eventCategory = PetEventsManager.getInstance().getCategoryMapByDisplayName().get(categoryDisplayName);
                if (eventCategory != null) {
                    event.setCategory(eventCategory);
                    smartList.add(0, event);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends insights and sets isAllInsightsDataFetched on an empty array, following the same
     * pattern as processAlertsData.
     */
    public void processInsightsData(final JSONArray json) {
        isAllInsightsDataFetched = (json.length() == 0);
        for (int i = 0; i < json.length(); i++) {
            try {
                final JSONObject insightsJSON = json.getJSONObject(i);
                Insight insight = new Insight();
                insight.parse(insightsJSON);
                insights.add(insight);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the cat variants when isCat is true and the dog variants otherwise, so any type that
     * is not "cat" gets the dog thresholds. A parent type without a case yields an empty list. For
     * example, Pulse for a cat gives [catElevatedPulse, catLowPulse].
     */
    public List<AlertThresholdType> getAlertThresholdTypes(AlertParentType parent) {
        List<AlertThresholdType> thresholds = new ArrayList<>();
        switch (parent) {
            case FeverIndication: {

                if (isCat()) {
                    thresholds.add(AlertThresholdType.catElevatedTemperature);
                } else {
                    thresholds.add(AlertThresholdType.dogElevatedTemperature);
                }
                break;
            }

            case Pulse: {
                if (isCat()) {
                    thresholds.add(AlertThresholdType.catElevatedPulse);
                    thresholds.add(AlertThresholdType.catLowPulse);
                } else {
                    thresholds.add(AlertThresholdType.dogElevatedPulse);
                    thresholds.add(AlertThresholdType.dogLowPulse);
                }
                break;
            }
            case Respiration: {
                if (isCat()) {
                    thresholds.add(AlertThresholdType.catElevatedRespiration);
                    thresholds.add(AlertThresholdType.catLowRespiration);
                } else {
                    thresholds.add(AlertThresholdType.dogElevatedRespiration);
                    thresholds.add(AlertThresholdType.dogLowRespiration);
                }
                break;
            }
            case Activity: {
                if (isCat()) {
                    thresholds.add(AlertThresholdType.catInstHighActivity);
                    thresholds.add(AlertThresholdType.catAccumHighActivity);
                    thresholds.add(AlertThresholdType.catElevatedActivity);
                    thresholds.add(AlertThresholdType.catLowActivity);
                    thresholds.add(AlertThresholdType.catAcuteIncreaseActivity);
                    thresholds.add(AlertThresholdType.catAcuteDecreaseActivity);
                } else {
                    thresholds.add(AlertThresholdType.dogInstHighActivity);
                    thresholds.add(AlertThresholdType.dogAccumHighActivity);
                    thresholds.add(AlertThresholdType.dogElevatedActivity);
                    thresholds.add(AlertThresholdType.dogLowActivity);
                    thresholds.add(AlertThresholdType.dogAcuteIncreaseActivity);
                    thresholds.add(AlertThresholdType.dogAcuteDecreaseActivity);
                }
                break;
            }
            case Hrv: {
                if (isCat()) {
                    thresholds.add(AlertThresholdType.catTriAngleAverageDecrease);
                    thresholds.add(AlertThresholdType.catHRVDecreaseAverageInDaily);
                    thresholds.add(AlertThresholdType.catLowHRV);
                } else {
                    thresholds.add(AlertThresholdType.dogTriAngleAverageDecrease);
                    thresholds.add(AlertThresholdType.dogHRVDecreaseAverageInDaily);
                    thresholds.add(AlertThresholdType.dogLowHRV);
                }
                break;
            }
        }
        return thresholds;
    }

    /**
     * Linear search for the first threshold of the given type, returning null when none is loaded;
     * it behaves the same as getAlertThresholdByType.
     */
    public AlertThreshold getAlertThreshold(AlertThresholdType type) {
        for (AlertThreshold threshold : alertThresholds) {
            if (threshold.getAlertThresholdType() == type) {
                return threshold;
            }
        }
        return null;
    }

    /**
     * The new list is put in the cache before it is filled, so an empty result is cached too, and
     * thresholds added to alertThresholds later do not appear until the cache entry is removed
     * through getParentThresholds. Types with no loaded threshold are left out: if a cat has only
     * catLowPulse loaded, Pulse returns [catLowPulse].
     */
    public List<AlertThreshold> getAlertThresholds(AlertParentType alertParentType) {
        List<AlertThreshold> list = parentThresholds.get(alertParentType);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        parentThresholds.put(alertParentType, list);
        for (AlertThresholdType type : getAlertThresholdTypes(alertParentType)) {
            AlertThreshold threshold = getAlertThreshold(type);
            if (threshold != null) {
                list.add(threshold);
            }
        }
        return list;
    }

    /**
     * True as soon as one threshold in the group has status true; an empty group gives false.
     */
    public boolean hasAtLeastOneEnabledAlertThreshold(AlertParentType parentType) {
        for (AlertThreshold threshold : getAlertThresholds(parentType)) {
            if (threshold.getStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the enabled check into the localized "on" or "off" string.
     */
    public String hasAtLeastOneEnabledAlertThresholdAsString(AlertParentType parentType) {
        boolean enabled = hasAtLeastOneEnabledAlertThreshold(parentType);
        return LocaleManager.getString(enabled ? R.string.on : R.string.off);
    }

    /**
     * Linear search by threshold id, returning null when no threshold has that id.
     */
    public AlertThreshold getAlertThresholdById(int thresholdId) {
        for (AlertThreshold threshold : alertThresholds) {
            if (threshold.getThresholdid() == thresholdId) {
                return threshold;
            }
        }
        return null;
    }

    public AlertThreshold getAlertThresholdByType(AlertThresholdType thresholdType) {
        for (AlertThreshold threshold : alertThresholds) {
            if (threshold.getAlertThresholdType() == thresholdType) {
                return threshold;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers are seen by this Pet and by any copy that
     * shares it.
     */
    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    /**
     * Places the alert ahead of every alert already held, including those appended by
     * processAlertsData.
     */
    public void insertAlertAtStart(Alert alert) {
        alerts.add(0, alert);
    }

    /**
     * Removes the first element equal to the given alert and does nothing when none matches.
     */
    public void removeAlert(Alert alert) {
        alerts.remove(alert);
    }

    public void resetAlertsData() {
        alerts.clear();
    }

    public ArrayList<Insight> getInsights() {
        return insights;
    }

    public void resetInsightsData() {
        insights.clear();
    }

    public ArrayList<PetEvent> getPetEvents() {
        return petEvents;
    }

    public void insertPetEventAtStart(PetEvent event) {
        petEvents.add(0, event);
    }

    public void removePetEvent(PetEvent event) {
        petEvents.remove(event);
    }

    public void resetPetEventsData() {
        petEvents.clear();
    }

    public ArrayList<Reminder> getPetReminders() {
        return petReminders;
    }

    public void removePetReminder(Reminder reminder) {
        petReminders.remove(reminder);
    }

    public void resetPetReminders() {
        petReminders.clear();
    }

    /**
     * Compares case-insensitively, so "Dog" and "DOG" both match; type must be set first, because
     * a null type throws.
     */
    public boolean isDog() {
        return type.toLowerCase().equals("dog");
    }

    public boolean isCat() {
        return type.toLowerCase().equals("cat");
    }

    public Integer getPetID() {
        return petId;
    }

    public void setPetID(int id) {
        petId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String petName) {
        name = petName;
    }

    public String getType() {
        return type;
    }

    public String getLocalizedType(){
        return LocaleManager.getPetTypeLocalized(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Computes the localized name again on every call instead of returning the cached localizedSex
     * field.
     */
    public String getLocalizedSex(){
        return LocaleManager.getPetGenderLocalizedName(sex);
    }

    /**
     * Also caches the localized name, which the copy constructor carries over.
     */
    public void setSex(String sex) {
        this.sex = sex;
        this.localizedSex = LocaleManager.getPetGenderLocalizedName(sex);
    }

    /**
     * Weight is kept as the text received, with no unit conversion in this class.
     */
    public String getLbsWeight() {
        return lbsWeight;
    }

    public void setLbsWeight(String lbsWeight) {
        this.lbsWeight = lbsWeight;
    }

    public String getMicrochipID() {
        return microchipID;
    }

    public void setMicrochipID(String microchipID) {
        this.microchipID = microchipID;
    }

    public String getMedicalCondition() {
        return medicalCondition;
    }

    public void setMedicalCondition(String medicalCondition) {
        this.medicalCondition = medicalCondition;
    }

    public String getMedications() {
        return medications;
    }

    public void setMedications(String medications) {
        this.medications = medications;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getHealthCondition() {
        return healthCondition;
    }

    public void setHealthCondition(String healthCondition) {
        this.healthCondition = healthCondition;
    }

    public long getDateOfBirth() {
        return dateOfBirthLong;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirthLong = dateOfBirth;
    }

    /**
     * Years from the stored birth time to the current time, as computed by DateUtils.
     */
    public double getAge() {
        return DateUtils.getYearsBetweenMilliseconds(dateOfBirthLong, DateUtils.now());
    }

    public PetDashboardData getDashboardData() {
        return dashboardData;
    }

    public void setDashboardData(PetDashboardData data) {
        dashboardData = data;
    }

    /**
     * Returns a new list of the current sensors; it does not trigger the lazy fill, so it is empty
     * before the first getSensorOfType call on a fresh Pet.
     */
    public ArrayList<SensorBase> getAllSensors() {
        return new ArrayList<>(sensors.values());
    }

    public void setSensors(Map<SensorType, SensorBase> sensors) {
        this.sensors = sensors;
    }

    public Map<SensorType, SensorBase> getSensors() {
        return sensors;
    }

    public Goal getActivityGoal() {
        return activityGoal;
    }

    public void setActivityGoal(Goal goal) {
        activityGoal = goal;
    }

    public Goal getCaloriesGoal() {
        return caloriesGoal;
    }

    public void setCaloriesGoal(Goal goal) {
        caloriesGoal = goal;
    }

    /**
     * Position of this object in the DataManager pets list, or -1 when absent. Pet does not
     * override equals, so the match is by identity, and a copy made with the copy constructor is
     * not found unless it was itself added to the list.
     */
    public Integer getNumberInList() {
        return DataManager.getInstance().getPetsList().indexOf(this);
    }

    public Photo getPetPhoto() {
        return petPhoto;
    }

    public void setPetPhoto(Photo photo) {
        petPhoto = photo;
    }

    /**
     * Live list that callers fill; getAlertThresholds groups its contents per parent type.
     */
    public List<AlertThreshold> getAlertThresholds() {
        return alertThresholds;
    }

    public Map<AlertParentType, List<AlertThreshold>> getParentThresholds() {
        return parentThresholds;
    }

    public boolean isAllAlertDataFetched() {
        return isAllAlertDataFetched;
    }

    public boolean isAllEventsDataFetched() {
        return isAllEventsDataFetched;
    }

    public boolean isAllRemindersDataFetched() {
        return isAllRemindersDataFetched;
    }

    public ArrayList<Event> getSmartList() {
        return smartList;
    }

    public long getCreated() {
        return created;
    }

    /**
     * Shallow copy: photo, goals, dashboard data, sensors, alerts, events, reminders and threshold
     * collections are shared with the source, so changing a list through either object changes
     * both. smartList, insights, created and isAllInsightsDataFetched are not copied and keep
     * their field defaults.
     */
    public Pet(Pet pet) {
        this.name = pet.getName();
        this.type = pet.getType();
        this.breed = pet.getBreed();
        this.sex = pet.getSex();
        this.localizedSex = pet.localizedSex;
        this.lbsWeight = pet.getLbsWeight();
        this.microchipID = pet.getMicrochipID();
        this.medicalCondition = pet.getMedicalCondition();
        this.medications = pet.getMedications();
        this.diet = pet.getDiet();
        this.healthCondition = pet.getHealthCondition();
        this.petPhoto = pet.getPetPhoto();
        this.petId = pet.getPetID();
        this.dateOfBirthLong = pet.getDateOfBirth();
        this.activityGoal = pet.getActivityGoal();
        this.caloriesGoal = pet.getCaloriesGoal();
        this.dashboardData = pet.getDashboardData();
        this.sensors = pet.getSensors();
        this.alerts = pet.getAlerts();
        this.petEvents = pet.getPetEvents();
        this.petReminders = pet.getPetReminders();
        this.alertThresholds = pet.getAlertThresholds();
        this.parentThresholds = pet.getParentThresholds();
        this.isAllAlertDataFetched = pet.isAllAlertDataFetched();
        this.isAllEventsDataFetched = pet.isAllEventsDataFetched();
        this.isAllRemindersDataFetched = pet.isAllRemindersDataFetched();
    }
}
