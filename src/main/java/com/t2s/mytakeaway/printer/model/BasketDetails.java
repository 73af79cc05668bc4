package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A priced entry of the order (sub total, total, a charge, a discount, tender): its label and
 * its amount as text.
 */
public class BasketDetails {

    @SerializedName("label")
    String label;
    @SerializedName("value")
    String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
