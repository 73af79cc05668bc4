/*
 * Gson fills every field from the JSON key of the same name, and DriverSummaryGenerator reads them
 * through the getters. All figures stay text here: the generator turns amounts into two-decimal
 * money only when printing. It leaves out the cash, card, delivery and total lines when these are
 * empty.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A driver's takings between two dates: the order count and the amounts, as text.
 */
public class DriverTakingSummary {

    @SerializedName("driver_name")
    String driver_name;
    @SerializedName("from_date")
    String from_date;
    @SerializedName("to_date")
    String to_date;
    @SerializedName("orders")
    String orders;
    @SerializedName("cash")
    String cash;
    @SerializedName("card")
    String card;
    @SerializedName("delivery_charges")
    String delivery_charges;
    @SerializedName("total")
    String total;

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
     * The order count is printed as given, not formatted as money.
     */
    public String getOrders() {
        return orders;
    }

    public String getCash() {
        return cash;
    }

    public String getCard() {
        return card;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    /**
     * An empty total drops both the total line and the dash above it.
     */
    public String getTotal() {
        return total;
    }
}
