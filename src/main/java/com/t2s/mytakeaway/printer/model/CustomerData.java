/*
 * Holds the customer block of an order, filled by Gson from the keys in the annotations. Its
 * fields are package-private, so CartResponse reads the names directly.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;
import com.t2s.mytakeaway.printer.utils.ModelUtil;

/**
 * The customer of an order: name, address and phone.
 */
public class CustomerData {

    /**
     * Read directly by CartResponse, which trims these names and treats blank ones as missing.
     */
    @SerializedName("firstname")
    String firstname;
    @SerializedName("lastname")
    String lastname;
    @SerializedName("houseno")
    String houseno;
    @SerializedName("flat")
    String flat;
    @SerializedName("address1")
    String address1;
    @SerializedName("address2")
    String address2;
    @SerializedName("postcode")
    String postcode;
    @SerializedName("phone")
    String phone;

    /**
     * The house number, or null when the settings hide it on receipts.
     */
    public String getHouseno(SettingsData settingsData) {
        // The check runs on each call, so a change to the settings takes effect on the next
        // receipt.
        return ModelUtil.isDoorNoNeedToShowInReceipt(settingsData) ? houseno : null;
    }

    public String getFlat() {
        return flat;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getPhone() {
        return phone;
    }
}
