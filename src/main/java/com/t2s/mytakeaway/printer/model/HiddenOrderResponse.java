/*
 * Gson fills the list from the "orders" key; HiddenOrderGenerator prints nothing when it is null
 * or empty.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The hidden orders to print.
 */
public class HiddenOrderResponse {

    @SerializedName("orders")
    ArrayList<OrderDetail> orders;

    public ArrayList<OrderDetail> getOrders() {
        return orders;
    }
}
