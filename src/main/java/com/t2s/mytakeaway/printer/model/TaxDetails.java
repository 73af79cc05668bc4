package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the VAT split: the rate, the amount it applies to and the tax, each as text.
 */
public class TaxDetails {

    @SerializedName("percentage")
    String percentage;
    @SerializedName("amount")
    String amount;
    @SerializedName("value")
    String value;

    public String getPercentage() {
        return percentage;
    }

    public String getAmount() {
        return amount;
    }

    public String getValue() {
        return value;
    }
}
