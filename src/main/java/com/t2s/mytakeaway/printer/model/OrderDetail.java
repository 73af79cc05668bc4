package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One order of a driver's takings or of the hidden orders: its number, time, payment and total.
 */
public class OrderDetail {

    @SerializedName("order_number")
    String order_number;
    @SerializedName("time")
    String time;
    @SerializedName("payment")
    String payment;
    @SerializedName("total")
    String total;

    public String getOrder_number() {
        return order_number;
    }

    public String getTime() {
        return time;
    }

    public String getPayment() {
        return payment;
    }

    public String getTotal() {
        return total;
    }
}
