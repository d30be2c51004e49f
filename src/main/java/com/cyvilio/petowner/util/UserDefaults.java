package com.cyvilio.petowner.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per store name, kept in a static map for the life of the process.
 */
public class UserDefaults extends UserDefaultsBase {

    /**
     * A Hashmap containing a list of the different UserDefault Instances
     */
    private static Map<String, UserDefaults> instances = new HashMap<>();


    /**
     * Creates an instance of the UserDefaults with the specified name. To get an instance of the UserDefaults class
     * you should call the static {@link UserDefaults#getInstance(String) getInstance} method.
     *
     * @param prefsName the name of the UserDefaults Store
     */
    private UserDefaults(String prefsName) {
        super(prefsName);
    }


    /**
     * Returns the UserDefaults instance associated with the specified name. If no instance currently exists with that name
     * it is instantiated and returned.
     */
    public static UserDefaults getInstance(String prefsName) {
        // Created on the first request for a name. Later calls with that name return the same
        // object.
        UserDefaults result = instances.get(prefsName);
        if (result == null) {
            result = new UserDefaults(prefsName);

            instances.put(prefsName, result);
        }

        return result;
    }

    /**
     * Returns the UserDefaults default instance.
     */
    public static UserDefaults getInstance() {
        // "default" is the store name used by the no-argument form.
        return getInstance("default");
    }



}
