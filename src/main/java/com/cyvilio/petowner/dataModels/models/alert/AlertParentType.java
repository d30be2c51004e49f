/*
 * Lists the alert categories, each pairing a display string resource with the name the server
 * uses. getDisplayName resolves the resource through LocaleManager on every call.
 */
package com.cyvilio.petowner.dataModels.models.alert;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.LocaleManager;

import java.io.Serializable;

public enum AlertParentType implements Serializable {
    FeverIndication(R.string.fever_indication, "temperature"),
    Pulse(R.string.pulse, "pulse"),
    Respiration(R.string.respiration, "respiration"),
    Activity(R.string.activity, "activity"),
    /**
     * This category's server name is "vvti", not "hrv".
     */
    Hrv(R.string.hrv, "vvti");

    int nameId;
    String serverName;

    AlertParentType(int nameId, String serverName) {
        this.nameId = nameId;
        this.serverName = serverName;
    }

    public String getDisplayName () {
        return LocaleManager.getString(nameId);
    }

    public String getServerName () {
        return serverName;
    }
}
