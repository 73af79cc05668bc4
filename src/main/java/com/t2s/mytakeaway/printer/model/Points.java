package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Loyalty points (gained or remaining) as text.
 */
public class Points {

    @SerializedName("value")
    String value;

    public String getValue() {
        return value;
    }
}
