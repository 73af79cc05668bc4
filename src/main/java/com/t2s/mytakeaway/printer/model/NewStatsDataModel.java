package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The figures of one stats group: order count, total amount and share, each as text.
 */
public class NewStatsDataModel {

    @SerializedName("orders")
    String orders;
    @SerializedName("total")
    String total;
    @SerializedName("percent")
    String percent;

    public String getOrders() {
        return orders;
    }

    public String getTotal() {
        return total;
    }

    public String getPercent() {
        return percent;
    }
}
