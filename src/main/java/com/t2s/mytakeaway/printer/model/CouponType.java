package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of coupon used on an order; id "3" is a voucher paid by the portal.
 */
public class CouponType {

    @SerializedName("id")
    String id;

    public String getId() {
        return id;
    }
}
