/*
 * Checks how alert, goal and user models derive their values from JSON the app receives. Each
 * model is built, parsed or constructed from a JSONObject, and then read through its getters.
 * Alert sub-types have no pet argument, so they depend on the pet selected in the DataManager
 * singleton. The alert test therefore sets that pet before each group of rules and leaves it set
 * when it ends. User types are read only after updateAccountType has run on the parsed
 * authorities.
 */
package com.cyvilio.petowner.dataModels.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.dataModels.models.alert.GcmNotificationModel;
import com.cyvilio.petowner.enums.SettingsThresholdType.ThresholdType;
import com.cyvilio.petowner.manager.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsRulesTest {

    /**
     * Builds an alert whose other fields stay fixed, so each case differs only in its rule and
     * message.
     */
    private static Alert alert(String rule, String message) throws Exception {
        Alert alert = new Alert();
        alert.parse(new JSONObject().put("id", 1).put("petId", 7).put("rule", rule).put("message", message)
                .put("created", 0L).put("sensor", "ACTIVITY").put("status", 3));
        return alert;
    }

    /** The list (rule) and push handling (message key) give an alert the same family and sub-type. */
    @Test
    public void alertFamilyAndSubTypeFromItsRuleAndMessage() throws Exception {
        Pet dog = new Pet("Rex", "Beagle", "Dog", "Male", 0, null, null, null, null, null, null);
        Pet cat = new Pet("Misty", "Siamese", "Cat", "Female", 0, null, null, null, null, null, null);
        // getThresholdSubType takes no pet, so the dog expectations below rest on this selection;
        // the push lookup instead gets the pet passed in.
        DataManager.getInstance().setSelectedPet(dog);
        assertEquals(ThresholdType.dogLowActivity, alert("Activity 48 hours low", "").getThresholdSubType());
        // The push key is lower case and drops the word hours, yet maps to the same family as the
        // rule in the line above.
        assertEquals(AlertThresholdType.dogLowActivity, GcmNotificationModel.getAlertThresholdType(dog, "activity 48 low"));
        assertEquals(ThresholdType.dogAcuteDecreaseActivity, alert("Activity 12 hours low", "").getThresholdSubType());
        assertEquals(AlertThresholdType.dogAcuteDecreaseActivity, GcmNotificationModel.getAlertThresholdType(dog, "activity 12 low"));
        assertEquals(ThresholdType.dogElevatedActivity, alert("Activity 48 hours high", "").getThresholdSubType());
        // Both VVTI cases share one rule; only the message, a value below 15 versus a 30% drop,
        // picks low HRV or a drop in the daily average.
        assertEquals(ThresholdType.dogLowHRV, alert("VVTI", "VVTI below 15").getThresholdSubType());
        assertEquals(ThresholdType.dogHRVDecreaseAverageInDaily, alert("VVTI", "VVTI dropped 30%").getThresholdSubType());
        // A battery rule is expected to count as technical rather than as a health threshold.
        assertTrue(alert("Collar battery low", "Charge the collar").isTechnical());
        // After switching to the cat, the same rule lookup returns cat sub-types.
        DataManager.getInstance().setSelectedPet(cat);
        assertEquals(ThresholdType.catElevatedPulse, alert("Elevated pulse", "").getThresholdSubType());
        assertEquals(AlertThresholdType.catLowRespiration, GcmNotificationModel.getAlertThresholdType(cat, "low respiration"));
    }

    /** Activity progress comes in seconds against a goal in minutes; calories as they are. */
    @Test
    public void goalValues() throws Exception {
        // 5400 seconds is 90 minutes against a 60 minute target, so 90 / 60 = 1.5; progress above
        // the target is not capped.
        Goal activity = new Goal(new JSONObject().put("id", 3).put("type", "activity").put("target", 60).put("completed", 5400));
        assertEquals(1.5, activity.getCompletedTargetCorrelation(), 1e-9);
        // Calories divide directly: 450 / 900 = 0.5.
        Goal calories = new Goal(new JSONObject().put("id", 4).put("type", "calories").put("target", 900).put("completed", 450));
        assertEquals(0.5, calories.getCompletedTargetCorrelation(), 1e-9);
        // The ratio follows the current target, so after the change it is 450 / 1800 = 0.25.
        calories.setTarget(1800);
        assertEquals(0.25, calories.getCompletedTargetCorrelation(), 1e-9);
    }

    /** A business unit's pet owner is an outpatient; a plain pet owner keeps full access. */
    @Test
    public void accountTypeFromTheAuthorities() throws Exception {
        // The business-unit authority yields the outpatient account type, while a plain pet owner
        // authority yields full access through the separate user-type getter.
        assertEquals(User.UserAccountType.outpatient, user("BUSINESS_UNIT_PET_OWNER").getAccountType());
        assertEquals(User.UserType.fullAccess, user("PET_OWNER").getUserType());
    }

    /**
     * Builds a non-shadow account holding exactly one authority, then runs updateAccountType after
     * parse so the types come from that authority.
     */
    private static User user(String authority) throws Exception {
        User user = new User();
        user.parse(new JSONObject().put("shadow", false).put("account", new JSONObject().put("id", 1).put("fullname", "Ann").put("email", "ann@example.com")
                .put("password", "").put("locale", "en_US").put("authorities", new JSONArray().put(new JSONObject().put("authority", authority)))));
        user.updateAccountType();
        return user;
    }
}
