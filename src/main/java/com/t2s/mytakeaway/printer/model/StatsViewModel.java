package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One printed stats row. Providers arrive from JSON in this form; the other rows are built by
 * StatsViewModelGenerator.
 */
public class StatsViewModel {

    @SerializedName("name")
    public String name;
    @SerializedName("orders")
    public String orders;
    @SerializedName("total")
    public String total;
    @SerializedName("percent")
    public String percent;
}
