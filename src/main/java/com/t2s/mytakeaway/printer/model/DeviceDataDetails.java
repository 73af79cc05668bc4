package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The device's receipt settings: font sizes (ModelUtil keeps each at least 10) and options given
 * as "YES" or "NO".
 */
public class DeviceDataDetails {

    @SerializedName("addon_font_size")
    public int addon_font_size;
    @SerializedName("comment_font_size")
    public int comment_font_size;
    @SerializedName("item_font_size")
    public int item_font_size;
    @SerializedName("takeaway_address_font_size")
    public int takeaway_address_font_size;
    @SerializedName("address_font_size")
    public int address_font_size;
    @SerializedName("second_language_font_size")
    public int second_language_font_size;

    @SerializedName("break_on_items")
    String break_on_items;
    @SerializedName("receipt_display_id")
    String receipt_display_id;
    @SerializedName("wrap_display")
    String wrap_display;
    @SerializedName("calculate_change")
    String calculate_change;
    @SerializedName("show_phone_number_on_receipt")
    String show_phone_number_on_receipt;
    /**
     * "NORMAL" prints items plain; anything else prints them bold.
     */
    @SerializedName("receipt_font_style")
    String receipt_font_style;
    /**
     * "NO" leaves the order mode off the receipt.
     */
    @SerializedName("order_mode_on_receipt")
    String order_mode_on_receipt;

    // Each option is on only for "YES" in any letter case; a missing option is off.
    public boolean shoudBrakeOnItems() {
        return "YES".equalsIgnoreCase(break_on_items);
    }

    public boolean shouldReceiptDisplayId() {
        return "YES".equalsIgnoreCase(receipt_display_id);
    }

    public boolean shouldWrapDisplay() {
        return "YES".equalsIgnoreCase(wrap_display);
    }

    public boolean shoudCalculateChange() {
        return "YES".equalsIgnoreCase(calculate_change);
    }

    public boolean shouldShowPhonenNumberonReceipt() {
        return "YES".equalsIgnoreCase(show_phone_number_on_receipt);
    }

    public boolean isReceiptFontStyleNormal() {
        return "NORMAL".equalsIgnoreCase(receipt_font_style);
    }

    public String getOrderModeOnReceipt() {
        return order_mode_on_receipt;
    }
}
