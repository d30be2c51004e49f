/*
 * Models a collar device read from JSON, using optional lookups that fall back to defaults when
 * keys are absent. The operation mode, decoded from an integer, sets how recent the last
 * communication must be for isConnected to report the collar as connected. Each mode also carries
 * a localized label resolved through LocaleManager.
 */
package com.cyvilio.petowner.dataModels.models;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.util.DateUtils;

import org.json.JSONObject;

public class Collar implements JsonSerializable {
    private String uuid;
    private int petId;
    private int batteryLevel;
    private long created;
    private long lastCommunication;
    private String size;
    private String firmwareVersion;
    private String requiredFirmwareVersion;
    private OperationMode requiredMode;
    private OperationMode mode;
    private String version;
    private boolean isCharging;

    /**
     * Uses opt* lookups, so a missing key never throws. Strings become empty and numbers become 0,
     * which means mode and requiredMode default to Standard.
     */
    public void parse(JSONObject json) {
        uuid = json.optString("UUID");
        size = json.optString("size");
        firmwareVersion = json.optString("currFWVersion");
        requiredFirmwareVersion = json.optString("requiredFWVersion");
        version = json.optString("version");
        petId = json.optInt("petId");
        batteryLevel = json.optInt("batterylevel");
        requiredMode = OperationMode.getByValue(json.optInt("requiredMode"));
        mode = OperationMode.getByValue(json.optInt("mode"));
        created = json.optLong("created");
        lastCommunication = json.optLong("lastcommunication");
        // Only the exact value 1 counts as charging; any other number, or a missing key, gives
        // false.
        isCharging = json.optInt("charger") == 1;
    }

    @Override
    public void fillJson(JSONObject json) {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastCommunication() {
        return lastCommunication;
    }

    public void setLastCommunication(long lastCommunication) {
        this.lastCommunication = lastCommunication;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public OperationMode getRequiredMode() {
        return requiredMode;
    }

    public void setRequiredMode(OperationMode requiredMode) {
        this.requiredMode = requiredMode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getRequiredFirmwareVersion() {
        return requiredFirmwareVersion;
    }

    public void setRequiredFirmwareVersion(String requiredFirmwareVersion) {
        this.requiredFirmwareVersion = requiredFirmwareVersion;
    }

    public OperationMode getMode() {
        return mode;
    }

    public void setMode(OperationMode mode) {
        this.mode = mode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Connected when the time since lastCommunication is under a mode-specific window of 30, 15 or
     * 2 times DateUtils.minuteMillis for Standard, Rapid and Intensive. For example, a Rapid
     * collar last heard 10 minutes ago is connected, but a Standard collar at 31 minutes is not.
     * Other never counts as connected.
     */
    public boolean isConnected(){
        switch (mode) {
            case Standard:
                return DateUtils.now() - lastCommunication < DateUtils.minuteMillis * 30;
            case Rapid:
                return DateUtils.now() - lastCommunication < DateUtils.minuteMillis * 15;
            case Intensive:
                return  DateUtils.now() - lastCommunication < DateUtils.minuteMillis * 2;
        }
        return false;
    }

    /**
     * Declaration order matters: getByValue indexes values() directly, so Standard, Rapid and
     * Intensive must stay at positions 0, 1 and 2.
     */
    public enum OperationMode {
        Standard(R.string.op_mode_standard),
        Rapid(R.string.op_mode_rapid),
        Intensive(R.string.op_mode_intensive),
        Other(R.string.other);

        /**
         * String resource id for the label, read by getDescription.
         */
        int stringID;

        OperationMode(int stringID) {
            this.stringID = stringID;
        }

        public String getDescription() {
            return LocaleManager.getString(stringID);
        }

        /**
         * Values below 3 select by ordinal (0 Standard, 1 Rapid, 2 Intensive); 3 and above, for
         * example 7, map to Other.
         */
        public static OperationMode getByValue(int value) {
            if (value < 3)
                return values()[value];
            return Other;
        }
    }
}
