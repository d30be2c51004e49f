/*
 * Small string helpers: checks for ASCII digits or letters, formats a time zone's standard offset
 * as a GMT label, and strips spaces and newlines.
 */
package com.cyvilio.petowner.util;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean containsNumber(String input) {
        boolean result = false;

        if (input!=null) {
            Pattern pattern = Pattern.compile("[0-9]");
            Matcher m = pattern.matcher(input);
            result  = m.find();
        }
        return result;
    }

    public static boolean containsLetter(String input) {
        boolean result = false;

        if (input!=null) {
            Pattern pattern = Pattern.compile("[a-zA-Z]");
            Matcher m = pattern.matcher(input);
            result  = m.find();
        }
        return result;
    }

    public static String displayTimeZone(TimeZone tz) {

        // getRawOffset ignores daylight saving; toHours truncates toward zero, so -4.5 hours gives
        // -4 hours and -270 - (-240) = -30 minutes, made 30 by abs: "GMT-4:30".
        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        // avoid -4:-30 issue
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        String result = "";
        // Negative hours already print their own minus sign, so only positive offsets need an
        // explicit plus; zero prints as "GMT0:00".
        if (hours > 0) {
            result = String.format(Locale.US, "GMT+%d:%02d", hours, minutes);
        } else {
            result = String.format(Locale.US, "GMT%d:%02d", hours, minutes);
        }

        return result;
    }

    /**
     * Removes spaces and newlines from a string.
     * @param s the string to clean
     * @return the cleaned string
     */
    public static String spacesAndNewLinesRemoved(String s) {
        // Both patterns are literal, so tabs and carriage returns are kept.
        String result = s.replaceAll(" ", "");
        result = result.replaceAll("\n", "");
        return result;
    }

}
