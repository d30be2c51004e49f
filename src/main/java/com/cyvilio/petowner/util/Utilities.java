/*
 * Static helpers for an Android app that converts units (dp to pixels, temperature, weight), trims
 * chart point lists, builds localized sensor help text and unit labels, and formats reminder
 * offsets. It also loads placeholder pet images through Glide, finds event icons by drawable name
 * and flattens a JSONObject into a string map. The class holds no fields. Several methods read the
 * application context from PPApplication and strings from LocaleManager, so those must be ready
 * before any call.
 */
package com.cyvilio.petowner.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.dataModels.models.Event;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.sensors.dataPoints.SensorDataBase;
import com.cyvilio.petowner.dataModels.sensors.enums.SensorType;
import com.cyvilio.petowner.manager.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utilities {

    /**
     * Scales dp by densityDpi over the 160 dpi baseline, so on a 480 dpi screen 10 dp becomes 30
     * pixels.
     */
    public static float convertDpToPixel(float dp) {
        Resources resources = PPApplication.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Removes up to pointsCount items from the front and stops early once the list is empty, so a
     * count larger than the size just clears it and zero or a negative count removes nothing. Each
     * remove(0) shifts the remaining elements down.
     */
    public static void removePointsFromStart(ArrayList<SensorDataBase> chartData, int pointsCount) {
        while (pointsCount > 0 && chartData.size() > 0) {
            chartData.remove(0);
            --pointsCount;
        }
    }

    /**
     * Same contract as removePointsFromStart, trimming from the tail, where removing the last
     * index needs no shifting.
     */
    public static void removePointsFromEnd(ArrayList<SensorDataBase> chartData, int pointsCount) {
        while (pointsCount > 0 && chartData.size() > 0) {
            chartData.remove(chartData.size() - 1);
            --pointsCount;
        }
    }

    /**
     * FEVER puts a newline between each of its three parts, but PULSE has a newline only after its
     * first part, so its weak-signal and final texts run together. Sensor types not matched here
     * get the fixed English fallback rather than a localized string.
     */
    public static String getMoreInfoForSensorType(SensorType sensor, Context context) {
        switch (sensor) {
            case FEVER:
                return String.format("%s\n%s\n%s", LocaleManager.getString(R.string.more_info_fever_first_part), LocaleManager.getString(R.string.more_info_fever_paragraph), LocaleManager.getString(R.string.more_info_fever_final_part));
            case PULSE:
                return String.format("%s\n%s%s", LocaleManager.getString(R.string.more_info_pulse_first_part), LocaleManager.getString(R.string.more_info_pulse_weak_signal), LocaleManager.getString(R.string.more_info_pulse_final_part));
            case RESPIRATION:
                return LocaleManager.getString(R.string.more_info_respiration);
            default:
                return "No data about the sensor";
        }
    }

    /**
     * ACTIVITY and ACTIVITY_MATRIX fall through to the same timeline text, and RESPIRATION is the
     * only case built from several strings. Unmatched types return the English fallback.
     */
    public static String getWhatItMeansForSensorType(SensorType sensor) {
        switch (sensor) {
            case FEVER:
                return LocaleManager.getString(R.string.what_it_means_fever);
            case PULSE:
                return LocaleManager.getString(R.string.what_it_means_pulse);
            case RESPIRATION:
                return String.format("%s\n%s\n%s\n%s", LocaleManager.getString(R.string.what_it_means_respiration_first_part), LocaleManager.getString(R.string.what_it_means_respiration_paragraph), LocaleManager.getString(R.string.what_it_means_respiration_weak_signal), LocaleManager.getString(R.string.what_it_means_respiration_final_part));
            case VVTI:
                return LocaleManager.getString(R.string.what_it_means_hrv);
            case SLEEP:
                return LocaleManager.getString(R.string.what_it_means_sleep);
            case CALORIES:
                return LocaleManager.getString(R.string.what_it_means_calories);
            case ACTIVITY:
            case ACTIVITY_MATRIX:
                return LocaleManager.getString(R.string.what_it_means_activity_timeline);
            case ACTIVITY_HISTOGRAM:
                return LocaleManager.getString(R.string.what_it_means_activity_level);
            case ACTIVITY_SCORE:
                return LocaleManager.getString(R.string.what_it_means_activity_score);
            case ACTIVITY_SCORE_ROUTINE:
                return LocaleManager.getString(R.string.what_it_means_activity_routine);
            case AMBIENT_ROUTINE:
                return LocaleManager.getString(R.string.what_it_means_ambient_routine);
            case POSITIONS_HISTOGRAM:
                return LocaleManager.getString(R.string.what_it_means_position_histogram);
            case POSITION_SCORE:
                return LocaleManager.getString(R.string.what_it_means_position_score);
            case POSITION_SCORE_ROUTINE:
                return LocaleManager.getString(R.string.what_it_means_position_routine);
            default:
                return "No data about the sensor";
        }
    }

    /**
     * Any pet for which isDog is false gets the cat placeholder. Both branches share the fade-in
     * transition and full disk caching and differ only in the circle-crop transform.
     */
    public static void setDefaultImageForPet(Pet pet, Context context, ImageView imageView, boolean circleCrop) {
        int imgResource;
        if (pet.isDog()) {
            imgResource = R.drawable.ic_no_dog_image;
        } else {
            imgResource = R.drawable.ic_no_cat_image;
        }

        if (circleCrop) {
            Glide.with(context)
                    .load(imgResource)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imgResource)
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Short unit label: SLEEP and ACTIVITY_MATRIX use a literal percent sign, AMBIENT_ROUTINE
     * follows the locale's temperature unit, and every other type yields an empty string.
     */
    public static String getUnitDisplayForSensorType(SensorType sensor) {
        switch (sensor) {
            case PULSE:
            case RESPIRATION:
                return LocaleManager.getString(R.string.unit_display_bpm);
            case SLEEP:
            case ACTIVITY_MATRIX:
                return "%";
            case CALORIES:
                return LocaleManager.getString(R.string.unit_display_kcal);
            case AMBIENT_ROUTINE:
                return LocaleManager.getLocalizedTemperatureUnit();
            default:
                return "";
        }
    }

    /**
     * Longer label for chart markers, with the same fallthrough groups as
     * getUnitDisplayForSensorType; AMBIENT_ROUTINE prefixes the temperature symbol to the locale
     * unit.
     */
    public static String getUnitForChartMarkForSensor(SensorType sensor) {
        switch (sensor) {
            case PULSE:
                return LocaleManager.getString(R.string.pulse_units_long);
            case RESPIRATION:
                return LocaleManager.getString(R.string.respiration_units_long);
            case SLEEP:
            case ACTIVITY_MATRIX:
                return "%";
            case CALORIES:
                return LocaleManager.getString(R.string.unit_display_kcal);
            case AMBIENT_ROUTINE:
                return LocaleManager.getString(R.string.temperature_symbol) + LocaleManager.getLocalizedTemperatureUnit();
            default:
                return "";
        }
    }

    /**
     * seconds only decides between the exact-time text and a named resource; the resource name is
     * reminders_time_friendly_name followed by daysCount, so 2 looks up
     * reminders_time_friendly_name2. getIdentifier returns 0 when no resource by that name exists.
     */
    public static String getReminderAlertTimeShortDisplayName(int seconds, int daysCount) {
        if (seconds == 0) {
            return LocaleManager.getString(R.string.reminders_alarm_exactly);
        } else {
            int stringId = PPApplication.getContext().getResources().
                    getIdentifier("reminders_time_friendly_name" + (daysCount), "string",
                            PPApplication.getContext().getPackageName());
            return LocaleManager.getString(stringId);
        }
    }

    /**
     * Picks the largest of minute, hour, day or week whose size does not exceed the value, and
     * divides by it with integer truncation. If the constants give 60 minutes per hour and 1440
     * per day, then 90 minutes reads as 1 hour and 1500 minutes as 1 day.
     */
    public static String getReminderAlertTimeDisplayName(int minutes) {
        if (minutes == 0) {
            return LocaleManager.getString(R.string.reminder_remind_me_exactly_text);
        } else {
            String format = LocaleManager.getString(R.string.reminder_remind_me_interval_before);
            int number;
            String unit;
            // The unit sizes come from the DateUtils millisecond constants, so all four tiers stay
            // consistent with them.
            int minutesInHour = (int)(DateUtils.hourMillis / DateUtils.minuteMillis);
            int minutesInDay = (int)(DateUtils.dayMillis / DateUtils.minuteMillis);
            int minutesInWeek = (int)(DateUtils.weekMillis / DateUtils.minuteMillis);
            if (minutes < minutesInHour) {
                number = minutes;
                // Here the singular check uses minutes directly, which equals number in this tier.
                unit = minutes == 1 ? LocaleManager.getString(R.string.minute) : LocaleManager.getString(R.string.minutes);
            } else if (minutes < minutesInDay) {
                number = minutes / minutesInHour;
                unit = number == 1 ? LocaleManager.getString(R.string.hour) : LocaleManager.getString(R.string.hours);
            } else if (minutes < minutesInWeek) {
                number = minutes / minutesInDay;
                unit = number == 1 ? LocaleManager.getString(R.string.day) : LocaleManager.getString(R.string.days);
            } else {
                number = minutes / minutesInWeek;
                unit = number == 1 ? LocaleManager.getString(R.string.week) : LocaleManager.getString(R.string.weeks);
            }
            // The format resource receives the integer first and the unit string second, so its
            // placeholders must follow that order.
            return String.format(format, number, unit);
        }
    }

    /**
     * A null object yields null rather than an empty map. Any key whose getString throws is logged
     * and skipped, so the map can hold fewer entries than the object has keys.
     */
    public static Map<String, String> getMapFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> toReturn = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                String value = jsonObject.getString(key);
                toReturn.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Dots in the event's name id become underscores before lookup, so a name id of walk.long
     * would look for event_walk_long_icon. A null event returns null.
     */
    public static Drawable getIconForEvent(Event event) {
        if (event == null) {
            return null;
        }

        Context context = PPApplication.getContext();
        String iconName = event.getNameId();
        // replaceAll takes a regex, so the dot is escaped to match only literal dots.
        iconName = iconName.replaceAll("\\.", "_");
        int drawableId;
        int iconId = context.getResources().getIdentifier("event_" + iconName + "_icon", "drawable", context.getPackageName());
        // fall back to the generic icon when no event-specific drawable exists
        if (iconId == 0) {
            drawableId = context.getResources().getIdentifier("event_other_icon", "drawable", context.getPackageName());
        } else {
            drawableId = iconId;
        }
        // The id is either the specific icon or the generic one; nothing here checks whether the
        // generic lookup also returned 0.
        return context.getDrawable(drawableId);
    }

    /**
     * Multiplies by a power of ten, rounds half up with Math.round and divides back. For example,
     * 3.14159 with 2 decimals gives 314.159, then 314, then 3.14. A negative decimalsCount keeps
     * the scale at 1 and rounds to a whole number. The result is a double, so it may not be
     * exactly representable.
     */
    public static double roundValueAfterDecimal(double value, int decimalsCount) {
        double scale = 1.0d;
        if (decimalsCount >= 0) {
            scale = Math.pow(10.0d, decimalsCount);
        }
        return Math.round(scale * value) / scale;
    }

    public static boolean passwordIsEmpty(String password) {
        return StringUtils.spacesAndNewLinesRemoved(password).isEmpty();
    }

    /**
     * For example, 37.5 °C times 9/5 is 67.5, plus 32 gives 99.5 °F.
     */
    public static double celsiusToFahrenheit(double celsiusValue) {
        return celsiusValue * 9.0 / 5.0 + 32.0;
    }

    /**
     * Inverse of celsiusToFahrenheit: 99.5 °F minus 32 is 67.5, times 5/9 gives 37.5 °C.
     */
    public static double fahrenheitToCelsius(double fahrenheitValue) {
        return (fahrenheitValue - 32.0) * 5.0 / 9.0;
    }

    public static double kgsToLbs(double kgs) {
        return kgs * 2.20462;
    }

    /**
     * The two weight factors are not exact reciprocals, so converting 1 kg to pounds and back
     * gives about 0.9999988 kg.
     */
    public static double lbsToKgs(double lbs) {
        return lbs * 0.45359237;
    }
}
