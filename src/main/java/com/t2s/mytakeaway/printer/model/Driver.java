package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The driver of a delivery order.
 */
public class Driver {

    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
