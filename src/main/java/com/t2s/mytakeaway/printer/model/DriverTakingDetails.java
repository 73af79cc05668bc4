/*
 * Gson fills the driver name, dates and order list from JSON keys of the same names, and
 * DriverTakingDetailGenerator reads them through the getters, printing nothing when the list is
 * null or empty.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A driver's orders between two dates.
 */
public class DriverTakingDetails {

    @SerializedName("driver_name")
    String driver_name;
    @SerializedName("from_date")
    String from_date;
    @SerializedName("to_date")
    String to_date;
    @SerializedName("orders")
    ArrayList<OrderDetail> orders;

    public String getDriver_name() {
        return driver_name;
    }

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    /**
     * Null when the JSON has no "orders" key; callers check before iterating.
     */
    public ArrayList<OrderDetail> getOrders() {
        return orders;
    }
}
