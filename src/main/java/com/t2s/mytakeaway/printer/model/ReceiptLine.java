package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One printed line. receipt_line_type picks how it prints: 1 single line, 2 message left and
 * rightMessage right, 3 centred, 4 dash rule, 5 columns (columnItems), 6 image (URL in message),
 * 8 columns at 48 characters, 9 HTML (in message), 10 QR code. The JSON keys are the field names.
 */
public class ReceiptLine implements Serializable {

    @SerializedName("receipt_line_type")
    public int receipt_line_type;
    @SerializedName("message")
    public String message;
    @SerializedName("rightMessage")
    public String rightMessage;
    @SerializedName("is_bold")
    public boolean is_bold;
    @SerializedName("fontSize")
    public int fontSize;
    @SerializedName("link_type")
    public String link_type;
    @SerializedName("contains_second_language")
    public boolean contains_second_language;
    @SerializedName("columnItems")
    public ArrayList<ReceiptColumnItem> columnItems;
    /**
     * Marks a line that stays in the receipt but is not to be printed.
     */
    @SerializedName("hide_print_receipt_line")
    public boolean hide_print_receipt_line;

    public ReceiptLine() {
    }

    public int getReceipt_line_type() {
        return receipt_line_type;
    }

    public String getMessage() {
        return message;
    }

    public String getRightMessage() {
        return rightMessage;
    }

    public boolean isIs_bold() {
        return is_bold;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isContains_second_language() {
        return contains_second_language;
    }

    // The PC437 and A920 forms are the text as it is.
    public String getMessageForPC437() {
        return message;
    }

    public String getRightMessageForPC437() {
        return rightMessage;
    }

    public String getMessageForA920() {
        return message;
    }

    public boolean isHide_print_receipt_line() {
        return hide_print_receipt_line;
    }

    public void setHide_print_receipt_line(boolean hide_print_receipt_line) {
        this.hide_print_receipt_line = hide_print_receipt_line;
    }
}
