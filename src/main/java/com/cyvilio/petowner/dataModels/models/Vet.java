/*
 * Holds a veterinarian's contact details, filled by a constructor, by the setters or from a server
 * JSON object through parse. The no-argument constructor starts every text field except partnerID
 * as an empty string. The copy constructor duplicates all eight fields, including partnerID and
 * vetID, which the other constructors leave null.
 */
package com.cyvilio.petowner.dataModels.models;

import org.json.JSONObject;

public class Vet {
    private String fullName;
    private String clinic;
    private String email;
    private String title;
    private String phoneNumber;
    private String fax;
    private String partnerID;
    private Integer vetID;

    /**
     * Getters therefore return "" rather than null for these fields until set, while partnerID and
     * vetID stay null.
     */
    public Vet() {
        fullName = "";
        clinic = "";
        email = "";
        title = "";
        phoneNumber = "";
        fax = "";
    }

    public Vet(String fullName, String clinic, String email, String title, String phoneNumber, String fax) {
        this.fullName = fullName;
        this.clinic = clinic;
        this.email = email;
        this.title = title;
        this.phoneNumber = phoneNumber;
        this.fax = fax;
    }

    // copy constructor
    public Vet(Vet anotherVet) {
        // Reads the other vet's fields through its getters; a null argument throws
        // NullPointerException.
        this.fullName = anotherVet.getFullName();
        this.clinic = anotherVet.getClinic();
        this.email = anotherVet.getEmail();
        this.title = anotherVet.getTitle();
        this.phoneNumber = anotherVet.getPhoneNumber();
        this.fax = anotherVet.getFax();
        this.partnerID = anotherVet.getPartnerID();
        this.vetID = anotherVet.getVetId();
    }

    /**
     * optString gives "" and optInt gives 0 for a missing key, so parse never throws, and a JSON
     * object without "id" leaves vetID at 0 rather than null. title is read from "suffix".
     * partnerID is not read and keeps its earlier value.
     */
    public void parse (JSONObject json) {
        fullName = json.optString("fullname");
        clinic = json.optString("clinic");
        email = json.optString("email");
        title = json.optString("suffix");
        phoneNumber = json.optString("phone");
        fax = json.optString("fax");
        vetID = json.optInt("id");
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getClinic() {
        return clinic;
    }

    public void setClinic(String clinic) {
        this.clinic = clinic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public Integer getVetId() {
        return vetID;
    }

    public void setVetId(Integer vetID) {
        this.vetID = vetID;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }
}
