/*
 * Gson model holding a list of TaxDetails under the key "value".
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class TaxObject {

    @SerializedName("value")
    public ArrayList<TaxDetails> value;

}
