/*
 * Holds one country parsed from a server JSON object and passes it between screens as a
 * Parcelable, written and read field by field in a fixed order.
 */
package com.cyvilio.petowner.dataModels.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A country from the server's list: name, ISO code, phone prefix (without "+") and flag image.
 * The no-argument constructor gives the empty placeholder entry.
 */
public class Country implements Parcelable {

    /**
     * Empty-string defaults make the no-argument placeholder return "" rather than null from every
     * getter.
     */
    private String name = "";
    private String isoCode = "";
    private String phoneNumberPrefix = "";
    private String flagImageUrl = "";

    public Country() {
    }

    public Country(JSONObject json) {
        // optString returns "" for a missing key, so an incomplete object still yields a Country
        // without throwing.
        name = json.optString("name");
        isoCode = json.optString("isoCode");
        phoneNumberPrefix = json.optString("phonePrefix");
        flagImageUrl = json.optString("flagImageURL");
    }

    protected Country(Parcel in) {
        // Parcels are positional: these four reads must stay in the same order as the writes in
        // writeToParcel, or fields swap silently.
        name = in.readString();
        isoCode = in.readString();
        phoneNumberPrefix = in.readString();
        flagImageUrl = in.readString();
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getPhoneNumberPrefix() {
        return phoneNumberPrefix;
    }

    public String getFlagImageUrl() {
        return flagImageUrl;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(isoCode);
        dest.writeString(phoneNumberPrefix);
        dest.writeString(flagImageUrl);
    }
}
