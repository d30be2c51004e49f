package com.cyvilio.petowner.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Each call opens the SharedPreferences file named prefsName in MODE_PRIVATE. The Context is
 * passed in per call and never held.
 */
public abstract class UserDefaultsBase {

    private String prefsName;

    /**
     * Sets the name of the UserDefaults store for instances of this class.
     * @param prefsName the name of the UserDefaults store for this instance
     */
    protected UserDefaultsBase(String prefsName) {
        // Instances with the same name read and write the same file.
        this.prefsName = prefsName;
    }

    /**
     * Removes the value associated with the specified key from the UserDefaults store.
     * If no value exists for the key, this is a no-op.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     */
    public void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply() updates the in-memory values at once and writes to disk in the background. It
        // reports no success or failure.
        editor.apply();
    }

    /**
     * Sets the value of the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     * @param value the String to assign to the key
     */
    public void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @return the String associated with or an empty String ("")
     */
    public String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key and a stored "" both return "", so callers cannot tell them apart.
        return prefs.getString(key, "");
    }

    /**
     * Sets the value of the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     * @param value the boolean to assign to the key
     */
    public void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @return the boolean associated with or false
     */
    public boolean getBoolean(Context context,  String key) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException.
        // The same applies to every typed getter here.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        return prefs.getBoolean(key, false);
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @param defaultValue the value to use if no value is associated with the key
     * @return the boolean associated with or the defaultValue if no value exists
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Sets the value of the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     * @param value the integer to assign to the key
     */
    public void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @return the integer associated with or 0 if none exists
     */
    public int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as 0, the same as a stored 0.
        return prefs.getInt(key, 0);
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @param defaultValue the value to use if no value is associated with the key
     * @return the integer associated with or the defaultValue if no value exists
     */
    public int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Sets the value of the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     * @param value the long to assign to the key
     */
    public void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @return the long associated with or 0 if none exists
     */
    public long getLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as 0L, the same as a stored 0.
        return prefs.getLong(key, 0);
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @param defaultValue the value to use if no value is associated with the key
     * @return the long associated with or the defaultValue if no value exists
     */
    public long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Sets the value of the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key  the key associated with the value
     * @param value the set of Strings to assign to the key
     */
    public void putSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // A set read back from getStringSet must not be modified in place. Build a new set before
        // writing it here.
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * Returns the value associated with the specified key in the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     * @param key the key associated with the value
     * @return the Set of Strings associated with the key, or an empty Set if no value exists
     */
    public Set<String> getSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key yields a new empty HashSet on each call.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    /**
     * Removes all values from the UserDefaults store.
     *
     * @param context the context to use for accessing SharedPreferences
     */
    public void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // Clears only this named store. Other UserDefaults names are untouched.
        editor.clear();
        editor.apply();
    }

}
