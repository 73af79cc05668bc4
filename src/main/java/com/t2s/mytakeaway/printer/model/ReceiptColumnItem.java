/*
 * A Gson model for one receipt column: its label, a word count that defaults to -1, and an
 * alignment that defaults to 0.
 */
package com.t2s.mytakeaway.printer.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class ReceiptColumnItem {

    @SerializedName("name")
    public String name;
    @SerializedName("number_words")
    public int numberWords = -1;
    @SerializedName("alignment")
    public int alignment = 0;

    /**
     * Reads the name and then the word count, in that order. Alignment is not read and keeps its
     * default of 0.
     */
    protected ReceiptColumnItem(Parcel in){
        name = in.readString();
        numberWords = in.readInt();
    }

    public ReceiptColumnItem (String name){
        this.name = name;
    }

    public ReceiptColumnItem(String name, int numberWords){
        this.name = name;
        this.numberWords = numberWords;
    }

    public ReceiptColumnItem(String name, int numberWords, int alignment){
        this.name = name;
        this.numberWords = numberWords;
        this.alignment = alignment;
    }

}
