/*
 * Holds a pet owner's account: profile fields, pets, collars and a vet. parse fills most fields
 * from a server JSON object. parse reads the nested "account" object and passes its authorities to
 * processAuthorities, which sets isPetPlus and userType. updateAccountType then derives
 * accountType from those two fields plus the collars list, so it must be called after parse and
 * after the collars are filled for its result to reflect them. The pets and collars lists are
 * final and handed out by their getters, so callers change them directly. The lookup helpers scan
 * those lists one by one and return null when nothing matches.
 */
package com.cyvilio.petowner.dataModels.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private int id;
    private String fullName;
    private String email;
    private String password;
    private String language;
    private boolean weeklyNotificationOn;
    private boolean insightNotificationOn;
    private String localeCode;
    /**
     * parse never touches this list, so anything in it arrives through the list returned by
     * getPets.
     */
    private final List<Pet> pets = new ArrayList<>();
    private Vet vet;
    private String phoneNumber;
    private String region;
    private String city;
    private String zipcode;
    private String street;
    /**
     * Starts as an empty Country rather than null, though the full constructor and setCountry
     * replace it with whatever they are given.
     */
    private Country country = new Country();
    /**
     * The same list getCollars returns; updateAccountType compares its size with the size of its
     * unassigned subset.
     */
    private final List<Collar> collars = new ArrayList<>();
    /**
     * These defaults hold until parse runs. isShadow comes from the top-level "shadow" key, and
     * userType and isPetPlus come from the authorities; a user with none of the recognised
     * authorities keeps partialAccess.
     */
    private boolean isShadow = false;
    private UserType userType = UserType.partialAccess;
    /**
     * Stays freemium until updateAccountType is called; parse does not update it.
     */
    private UserAccountType accountType = UserAccountType.freemium;
    private boolean isPetPlus = false;

    public User () {}

    /**
     * Leaves id at 0, language and localeCode null and both notification flags false, since only
     * parse sets those.
     */
    public User(String fullName, String email, String password, String phoneNumber, String region, String city, String zipcode, String street, Country country) {
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.region = region;
        this.city = city;
        this.zipcode = zipcode;
        this.street = street;
        this.country = country;
    }

    /**
     * getInt, getString, getJSONArray and getBoolean throw JSONException when a key is missing, so
     * fields read before the failing key are already overwritten. The two notification flags fall
     * back to false, and localeCode falls back to an empty string.
     */
    public void parse(JSONObject json) throws JSONException {
        JSONObject jsonAccount = json.getJSONObject("account");

        id = jsonAccount.getInt("id");
        fullName = jsonAccount.getString("fullname");
        email = jsonAccount.getString("email");
        password = jsonAccount.getString("password");
        // language and localeCode both come from "locale": language requires the key, while
        // localeCode tolerates its absence.
        language = jsonAccount.getString("locale");
        weeklyNotificationOn = jsonAccount.optBoolean("weeklyNotificationOn");
        // The server key is "insightsNotification", which differs from the field name.
        insightNotificationOn = jsonAccount.optBoolean("insightsNotification");
        localeCode = jsonAccount.optString("locale");

        // This refreshes isPetPlus and userType but does not call updateAccountType, so
        // accountType keeps its old value until that method runs.
        processAuthorities(jsonAccount.getJSONArray("authorities"));

        isShadow = json.getBoolean("shadow");
    }

    /**
     * Checks in priority order: the outPatient user type wins over pet-plus, which wins over
     * having at least one collar with a pet; everything else is freemium. With 3 collars, 2 of
     * them with pet id 0, 3 > 2 holds and the account becomes petOwner. With all 3 unassigned, 3 >
     * 3 fails and it stays freemium.
     */
    public void updateAccountType () {
        if (userType == UserType.outPatient) {
            accountType = UserAccountType.outpatient;
        }
        else if (isPetPlus) {
            accountType = UserAccountType.petPlus;
        }
        else if (collars.size() > getUnAssignedCollars().size()) {
            accountType = UserAccountType.petOwner;
        }
        else {
            accountType = UserAccountType.freemium;
        }
    }

    /**
     * Returns the first match or null. Passing 0 returns the first unassigned collar, since
     * unassigned collars carry pet id 0.
     */
    public Collar getCollarByPetId (int petId) {
        for (Collar collar : collars) {
            if (collar.getPetId() == petId) {
                return collar;
            }
        }

        return null;
    }

    /**
     * Returns the first collar whose uuid equals the argument, or null when none does.
     */
    public Collar getCollarByUuid (String uuid) {
        for (Collar collar : collars) {
            if (collar.getUuid().equals(uuid)) {
                return collar;
            }
        }

        return null;
    }

    /**
     * A pet id of 0 marks a collar as unassigned. A new list is built on each call, so changing it
     * leaves collars untouched, although the Collar objects are shared.
     */
    public List<Collar> getUnAssignedCollars () {
        List<Collar> unAssignedCollars = new ArrayList<>();

        for (Collar collar : collars) {
            if (collar.getPetId() == 0) {
                unAssignedCollars.add(collar);
            }
        }

        return unAssignedCollars;
    }

    /**
     * Returns null when no pet carries that id.
     */
    public Pet getPetById (int id) {
        for (Pet pet : pets) {
            if (pet.getPetID().intValue() == id) {
                return pet;
            }
        }

        return null;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Pet> getPets() {
        return pets;
    }

    public Vet getVet() {
        return vet;
    }

    public void setVet(Vet vet) {
        this.vet = vet;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Collar> getCollars() {
        return collars;
    }

    public int getId() {
        return id;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public UserType getUserType() {
        return userType;
    }

    public UserAccountType getAccountType() {
        return accountType;
    }

    public boolean isWeeklyNotificationOn() {
        return weeklyNotificationOn;
    }

    public void setWeeklyNotificationOn(boolean weeklyNotificationOn) {
        this.weeklyNotificationOn = weeklyNotificationOn;
    }

    public boolean isInsightNotificationOn() {
        return insightNotificationOn;
    }

    public void setInsightNotificationOn(boolean insightNotificationOn) {
        this.insightNotificationOn = insightNotificationOn;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    /**
     * Authority names are matched whole, so a name counts only if it is one of the authorities,
     * not part of a longer one.
     */
    private void processAuthorities (JSONArray authorities) throws JSONException {
        List<String> scope = new ArrayList<>();

        for (int i = 0; i < authorities.length(); i++) {
            // getJSONObject throws if an entry is not an object, and getString throws if an entry
            // lacks "authority".
            JSONObject authority = authorities.getJSONObject(i);
            scope.add(authority.getString("authority"));
        }

        // PET_OWNER, BUSINESS_CONSUMER and at least one of the two administrator roles are all
        // required. For example, PET_OWNER, BUSINESS_CONSUMER and BUSINESS_ADMINISTRATOR give
        // true, while PET_OWNER and BUSINESS_CONSUMER alone give false.
        isPetPlus = scope.contains("PET_OWNER") && scope.contains("BUSINESS_CONSUMER") &&
                (scope.contains("BUSINESS_UNIT_ADMINISTRATOR") || scope.contains("BUSINESS_ADMINISTRATOR"));

        // The branches are tried in order, so PET_OWNER wins: PET_OWNER plus CYVILIO_ADMINISTRATOR
        // gives fullAccess. With none of the listed roles, userType keeps whatever value it
        // already had.
        if (scope.contains("PET_OWNER")) {
            userType = UserType.fullAccess;
        }
        else if (scope.contains("BUSINESS_UNIT_PET_OWNER")) {
            userType = UserType.outPatient;
        }
        else if (scope.contains("CYVILIO_ADMINISTRATOR") || scope.contains("BUSINESS_ADMINISTRATOR")
                || scope.contains("BUSINESS_UNIT_VETERINARIAN") || scope.contains("BUSINESS_UNIT_ADMINISTRATOR")) {
            userType = UserType.noAccess;
        }
    }

    /**
     * Computed only by updateAccountType; each constant carries a fixed label returned by
     * getAccountTypeName.
     */
    public enum UserAccountType {
        outpatient("PETOWNER OUTPATIENT"),
        petPlus("PETOWNER PET PLUS"),
        freemium("PETOWNER FREEMIUM"),
        petOwner("PETOWNER PET");

        String accountTypeName;

        UserAccountType(String accountTypeName) {
            this.accountTypeName = accountTypeName;
        }

        public String getAccountTypeName() {
            return accountTypeName;
        }
    }

    /**
     * Set only by processAuthorities; each constant carries a fixed label returned by
     * getUserTypeName.
     */
    public enum UserType {
        fullAccess("PETOWNER PET PLUS"),
        partialAccess("PETOWNER PET"),
        noAccess("PETOWNER FREEMIUM"),
        outPatient("PETOWNER OUTPATIENT");

        String userTypeName;

        UserType(String userTypeName) {
            this.userTypeName = userTypeName;
        }

        public String getUserTypeName() {
            return userTypeName;
        }
    }
}
