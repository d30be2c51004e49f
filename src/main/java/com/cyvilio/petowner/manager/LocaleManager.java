/*
 * Chooses the app language, applies it to the resources and saves it as a code under "LOCALE" in
 * the "SETTINGS" preferences. Later reads derive the current locale, its list position or its
 * server form from that saved code. Server enum strings for pet gender and type map to localized
 * labels through parallel resource arrays that share indexes. A static map, filled by
 * parseSettingsJSON with server settings keyed by normalized codes such as "en_US", supplies the
 * date formats and units for the saved code. Until that map holds an entry for the code, those
 * reads return "" or null.
 */
package com.cyvilio.petowner.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.core.os.ConfigurationCompat;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.util.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleManager {

    private static final LocaleManager sharedInstance = new LocaleManager();

    /**
     * Shared by all callers, and it only grows or gets entries replaced: parseSettingsJSON merges
     * into it and never clears it.
     */
    private static Map<String, JSONObject> localeSettings = new HashMap<>();

    private LocaleManager() {
    }

    public static LocaleManager getInstance() {
        return sharedInstance;
    }

    public static void setLocale(Context context, int itemPosition) {
        // The position indexes available_locale_codes, which is read at the same indexes as
        // available_languages in getCurrentLocaleDisplayName.
        setLocale(context, context.getResources().getStringArray(R.array.available_locale_codes)[itemPosition]);
    }

    public static void setLocale(Context context, String localeCode) {
        // any Japanese code is mapped to ja_JA
        if (localeCode.startsWith("ja")) {
            // For example "ja_JP" becomes "ja_JA", which parses to Locale("ja", "JA") and is saved
            // back as "ja_JA".
            localeCode = "ja_JA";
        }
        Locale locale = parseCodeToLocale(localeCode);
        setLocale(context, locale);
    }

    public static void setLocale(Context context, Locale locale) {
        // The saved code comes from the Locale, so a language-only locale is stored as "fr", with
        // no country part.
        String localeCode = locale.getCountry().isEmpty() ? locale.getLanguage() : String.format("%s_%s", locale.getLanguage(), locale.getCountry());

        // Changes the default for the whole process, so any later Locale.getDefault call,
        // including in getDefaultLocale, sees this locale.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.setLocale(locale);

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // Both the given context and the application context are updated so strings read through
        // either, as the static getters here do, come out in the new language.
        PPApplication.getContext().getResources().updateConfiguration(config, PPApplication.getContext().getResources().getDisplayMetrics());

        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes asynchronously, but the in-memory preferences change at once, so a
        // following getLocale sees the new code.
        editor.putString("LOCALE", localeCode).apply();
    }

    public static Locale getLocale() {
        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String localeCode = preferences.getString("LOCALE", "");

        if (localeCode.isEmpty()) {
            // getDefaultLocale always yields a five-character code, so parseCodeToLocale's
            // empty-code branch is not reached from here.
            localeCode = getDefaultLocale();
        }


        return parseCodeToLocale(localeCode);
    }

    public static String getCurrentLocaleDisplayName() {
        return PPApplication.getContext().getResources().getStringArray(R.array.available_languages)[getIndexOfCurrentLocale()];
    }

    public static int getIndexOfCurrentLocale() {
        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String localeCode = preferences.getString("LOCALE", "");

        String[] availableLocaleCodes = PPApplication.getContext().getResources().getStringArray(R.array.available_locale_codes);

        for (int i = 0; i < availableLocaleCodes.length; i++) {
            if (localeCode.equals(availableLocaleCodes[i])) {
                return i;
            }
        }
        // A missing saved code, or one not in the array, maps to position 0.
        return 0;
    }

    public static String getString(int resId) {
        return PPApplication.getContext().getResources().getString(resId);
    }

    public static String getLocaleCodeForServer() {
        SharedPreferences preferences = PPApplication.getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String localeCode = preferences.getString("LOCALE", "");

        // Maps the app's "ja_JA" to "ja_JP" so it matches keys made by
        // getNormalizedLocaleCodeFromServer from "ja-jp". Other codes pass through unchanged, and
        // an empty code finds no settings.
        return localeCode.startsWith("ja") ? "ja_JP" : localeCode;
    }

    public static String getPetGenderLocalizedName(String petGenderServer) {
        String[] gendersFromServer = PPApplication.getContext().getResources().getStringArray(R.array.gender_server);
        String[] gendersLocalized = PPApplication.getContext().getResources().getStringArray(R.array.gender_localized);

        for (int i = 0; i < gendersFromServer.length; i++) {
            if (gendersFromServer[i].equals(petGenderServer)) {
                // The two arrays are read at the same index, so entry i of gender_server must pair
                // with entry i of gender_localized.
                return gendersLocalized[i];
            }
        }
        return "";
    }

    public static Integer getPetGenderIndexByName(String petGenderServer) {
        String[] gendersFromServer = PPApplication.getContext().getResources().getStringArray(R.array.gender_server);

        for (int i = 0; i < gendersFromServer.length; i++) {
            if (gendersFromServer[i].equals(petGenderServer)) {
                return i;
            }
        }
        // null, not -1, marks an unknown gender, so callers unboxing to int must check first.
        return null;
    }

    public static Integer getPetTypeIndexByName(String type) {
        String[] typesFromServer = PPApplication.getContext().getResources().getStringArray(R.array.pet_types_server);

        for (int i = 0; i < typesFromServer.length; i++) {
            if (typesFromServer[i].equals(type)) {
                return i;
            }
        }
        return null;
    }

    public static String getPetTypeLocalized(String type) {
        String[] typesFromServer = PPApplication.getContext().getResources().getStringArray(R.array.pet_types_server);
        String[] typesLocalized = PPApplication.getContext().getResources().getStringArray(R.array.pet_types_localized);

        for (int i = 0; i < typesFromServer.length; i++) {
            if (typesFromServer[i].equals(type)) {
                return typesLocalized[i];
            }
        }
        return "";
    }

    public static String getServerPetTypeByIndex(int index) {
        // An index outside pet_types_server throws ArrayIndexOutOfBoundsException.
        return PPApplication.getContext().getResources().getStringArray(R.array.pet_types_server)[index];
    }

    public static String getServerPetGenderByIndex(int index) {
        return PPApplication.getContext().getResources().getStringArray(R.array.gender_server)[index];
    }

    public static void parseSettingsJSON(JSONObject localeSettingsJSON) {
        Iterator<String> serverLocaleCodes = localeSettingsJSON.keys();

        while (serverLocaleCodes.hasNext()) {
            // Each key must contain a hyphen; a key without one makes the split index fail with an
            // exception the JSONException handler does not catch.
            String serverLocaleCode = serverLocaleCodes.next();

            try {
                String normalizedLocaleCode = getNormalizedLocaleCodeFromServer(serverLocaleCode);
                JSONObject settingsForLocale = localeSettingsJSON.getJSONObject(serverLocaleCode);
                // For example, key "en-us" is stored as "en_US", replacing any earlier object for
                // that code.
                localeSettings.put(normalizedLocaleCode, settingsForLocale);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getLocalizedMonthDayFormat() {
        return getStringValueFromLocaleSettings("HRVTooltipDateFormat");
    }

    public static String getFullDateFormat() {
        // The month-day value is appended after a fixed English-order pattern, giving "MMMM dd,
        // yyyy " followed by that value.
        return "MMMM dd, yyyy " + getLocalizedMonthDayFormat();
    }

    public static String getLocalizedDisplayDateFormat() {
        return getStringValueFromLocaleSettings("eventsDateTimeEntryDisplayFormat");
    }

    public static String getLocalizedHourMinuteFormat() {
        return getStringValueFromLocaleSettings("graphTimeFormat")
                .replaceAll("tt", "a");
    }

    public static String getLocalizedDayMonthYearFormat() {
        return getStringValueFromLocaleSettings("graphAttrDateFormat")
                .replaceAll("YYYY", "yyyy");
    }

    public static String getGraphDailyTooltipDateFormat() {
        return getStringValueFromLocaleSettings("graphTooltipDateFormat")
                .replaceAll("tt", "a")
                .replaceAll("YYYY", "yyyy");
    }

    public static String getRoutineGraphXAxisLabelDateFormat() {
        return getStringValueFromLocaleSettings("momentTimeFormat");
    }

    public static String getLocalizedTemperatureUnit() {
        return getStringValueFromLocaleSettings("temperature");
    }

    public static String getLocalizedWeightUnit() {
        JSONObject localeSettingsForDevice = localeSettings.get(getLocaleCodeForServer());

        if (localeSettingsForDevice != null) {
            try {
                // Unlike the helpers below, this reads "weightUnit" as a plain string rather than
                // from a nested object's "value".
                return localeSettingsForDevice.getString("weightUnit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static Boolean is24HourFormat() {
        // Returns null when settings are missing, so unboxing the result to boolean without a
        // check would throw.
        return getBooleanValueFromLocaleSettings("timePicker24Hour");
    }

    public static Integer getMaxLocalizedWeight() {
        return getIntegerValueFromLocaleSettings("weightValidationMax");
    }

    public static Double getLocalizedTemperatureFromFahrenheitValue(double value) {
        // Any unit other than "F", including "" when no settings are loaded, takes the Celsius
        // conversion.
        if (getLocalizedTemperatureUnit().equals("F")) {
            return value;
        } else {
            return Utilities.fahrenheitToCelsius(value);
        }
    }

    public static String getLocalizedBCSUnit() {
        return getStringValueFromLocaleSettings("bcs");
    }

    public static String getLocalizedCaloriesUnit() {
        return getStringValueFromLocaleSettings("kcal");
    }

    private static String getStringValueFromLocaleSettings(String propKey) {
        JSONObject localeSettingsForDevice = localeSettings.get(getLocaleCodeForServer());

        if (localeSettingsForDevice != null) {
            try {
                // Expects each property as an object with a "value" field, e.g. {"temperature":
                // {"value": "C"}}; a missing key or other shape is logged and gives "".
                return localeSettingsForDevice.getJSONObject(propKey).getString("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    private static Integer getIntegerValueFromLocaleSettings(String propKey) {
        JSONObject localeSettingsForDevice = localeSettings.get(getLocaleCodeForServer());

        if (localeSettingsForDevice != null) {
            try {
                // Integer properties are read as top-level numbers, not from a nested "value"
                // object.
                return localeSettingsForDevice.getInt(propKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Boolean getBooleanValueFromLocaleSettings(String propKey) {
        JSONObject localeSettingsForDevice = localeSettings.get(getLocaleCodeForServer());

        if (localeSettingsForDevice != null) {
            try {
                return localeSettingsForDevice.getJSONObject(propKey).getBoolean("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Locale parseCodeToLocale(String localeCode) {
        if (localeCode == null || localeCode.isEmpty()) {
            Configuration config = PPApplication.getContext().getResources().getConfiguration();
            // An empty code falls back to the first locale of the application's current
            // configuration.
            return ConfigurationCompat.getLocales(config).get(0);
        }

        if (localeCode.length() == 2) {
            // Two characters means a language-only code: "FR" becomes Locale("fr") with no
            // country.
            return new Locale(localeCode.toLowerCase());
        }

        String language = localeCode.substring(0, 2);
        // Longer codes are read as "ll_CC": "en_US" gives language "en" and country "US";
        // characters after the fifth are ignored, and codes shorter than five characters throw.
        String country = localeCode.substring(3, 5);
        return new Locale(language, country);
    }

    public static String getNormalizedLocaleCodeFromServer(String localeCode) {
        String[] localeCodeSplit = localeCode.split("-");

        // Splits on "-" and upper-cases the second part: "en-us" becomes "en_US"; anything after a
        // second hyphen is dropped.
        return localeCodeSplit[0] + "_" + localeCodeSplit[1].toUpperCase();
    }

    public static String getDefaultLocale() {
        String osLocale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        String defaultLocale = "en_EN";

        // Traces: "en_US" stays "en_US", "en_GB" becomes "en_EN", "es_MX" becomes "es_ES", "ja_JP"
        // becomes "ja_JA", and any other language falls back to "en_EN".
        if (osLocale.startsWith("en")) {
            if (osLocale.endsWith("US")) {
                defaultLocale = "en_US";
            }
        } else if (osLocale.startsWith("es")) {
            defaultLocale = "es_ES";
        } else if (osLocale.startsWith("ja")) {
            defaultLocale = "ja_JA";
        }
        return defaultLocale;
    }
}
