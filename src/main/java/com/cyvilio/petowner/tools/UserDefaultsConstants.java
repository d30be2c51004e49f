/*
 * Holds nine public string constants whose values equal their own names; as static final literals
 * they are inlined into callers at compile time.
 */
package com.cyvilio.petowner.tools;

public class UserDefaultsConstants {

    static final public String LOCALE = "LOCALE";
    static final public String LOGIN = "LOGIN";
    static final public String SETTINGS = "SETTINGS";
    static final public String BREEDS = "BREEDS";
    static final public String DOGS = "DOGS";
    static final public String CATS = "CATS";
    static final public String USERNAME = "USERNAME";
    static final public String PASSWORD = "PASSWORD";
    static final public String VET_PARTNER_IDS = "VET_PARTNER_IDS";

}
