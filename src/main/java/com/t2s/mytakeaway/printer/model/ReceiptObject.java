/*
 * Holds the ordered lines of a receipt for Gson and Java serialization, together with a fixed
 * paper width of 570.
 */
package com.t2s.mytakeaway.printer.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiptObject implements Serializable {

    @SerializedName("data")
    public final ArrayList<ReceiptLine> receiptLines;
    @SerializedName("paperWidth")
    public final int paperWidth = 570;

    /**
     * The parcel is expected to hold the lines as one JSON string, which Gson parses back into a
     * list of ReceiptLine.
     */
    protected ReceiptObject(Parcel in) {
        String json = in.readString();
        receiptLines = new Gson().fromJson(json, new TypeToken<ArrayList<ReceiptLine>>() {
        }.getType());
    }

    public ReceiptObject(ArrayList<ReceiptLine> lines) {
        // A null argument becomes an empty list, so getLineCount() returns 0 instead of throwing.
        if (lines != null) {
            this.receiptLines = lines;
        } else {
            this.receiptLines = new ArrayList<>();
        }
    }

    public int getLineCount() {
        return receiptLines.size();
    }

    public ReceiptLine getLine(int position) {
        // Throws IndexOutOfBoundsException unless 0 <= position < getLineCount().
        return receiptLines.get(position);
    }

    public int getLineItemType() {
        return 7;
    }

    /**
     * Only the list is new. Adding or removing lines in the copy leaves this object alone, but
     * both objects share the same ReceiptLine instances.
     */
    public ReceiptObject getReceiptLineCopy() {
        ArrayList<ReceiptLine> copyList = new ArrayList<ReceiptLine>();
        copyList.addAll(receiptLines);

        return new ReceiptObject(copyList);
    }
}
