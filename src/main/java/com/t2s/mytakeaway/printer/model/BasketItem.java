package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An ordered item: quantity and price as text, the offer name ("NONE" for none) and the menu
 * price the offer is measured against.
 */
public class BasketItem {

    @SerializedName("name")
    String name;
    @SerializedName("second_language_name")
    String second_language_name;
    @SerializedName("quantity")
    String quantity;
    @SerializedName("price")
    String price;
    @SerializedName("menu_price")
    String menu_price;
    @SerializedName("offer")
    String offer;
    @SerializedName("basketaddons")
    ArrayList<Basketaddon> basketaddons;

    public String getName() {
        return name;
    }

    public String getSecond_language_name() {
        return second_language_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public String getOffer() {
        return offer;
    }

    public ArrayList<Basketaddon> getBasketaddons() {
        return basketaddons;
    }
}
