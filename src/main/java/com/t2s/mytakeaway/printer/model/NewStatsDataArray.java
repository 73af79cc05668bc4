package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The stats JSON: a "data" list of stats elements.
 */
public class NewStatsDataArray {

    @SerializedName("data")
    ArrayList<NewStatsData> data;

    /**
     * Never null; a missing list gives an empty one.
     */
    public ArrayList<NewStatsData> getStatsData() {
        return data != null ? data : new ArrayList<NewStatsData>();
    }
}
