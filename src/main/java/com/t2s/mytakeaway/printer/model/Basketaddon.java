package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * An addon of a basket item; its price is for one item.
 */
public class Basketaddon {

    @SerializedName("name")
    String name;
    @SerializedName("second_language_name")
    String second_language_name;
    @SerializedName("price")
    String price;

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name;
    }

    public String getPrice() {
        return price;
    }
}
