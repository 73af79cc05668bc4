/*
 * Holds an order as Gson reads it from the JavaScript JSON, each field filled from the key named
 * in its SerializedName annotation. Keys missing from the JSON leave object fields null and
 * boolean fields false, so readers must expect nulls in nearly every getter. Most methods only
 * return a field. A few derive answers: the payment check, the offline and platform tests, and the
 * trimmed customer names. isDeliveryOrder calls back into ReceiptGenerator, so the two classes
 * depend on each other.
 */
package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The order ReceiptGenerator prints, as the JSON from JavaScript carries it. Amounts and times are
 * text; times are in the server format "yyyy-M-dd HH:mm:ss".
 */
public class CartResponse {

    /**
     * "to" for delivery, or "collection", "waiting", "restaurant".
     */
    @SerializedName("type")
    String type;
    /**
     * "0" not paid, "1" pending, "3" paid, "3.5" paid.
     */
    @SerializedName("payment")
    String payment;
    /**
     * False when the key is absent, like the other boolean flags here.
     */
    @SerializedName("paid_by_link")
    boolean paid_by_link;
    @SerializedName("pay_by_link_print_receipt")
    boolean pay_by_link_print_receipt;
    /**
     * Where the order came from: "foodhub", "bigfoodie", "offline", ...
     */
    @SerializedName("portal")
    String portal;
    /**
     * The online platform named as "Ordered through" for online orders, e.g. "WEBSITE".
     */
    @SerializedName("platform")
    String platform;
    @SerializedName("order_number")
    String order_number;
    @SerializedName("shop_name")
    String shop_name;
    @SerializedName("table_name")
    String table_name;
    @SerializedName("comments")
    String comments;
    /**
     * Null when the JSON has no customer; the name helpers below check this before reading its
     * fields.
     */
    @SerializedName("customer")
    CustomerData customer;
    @SerializedName("driver")
    Driver driver;
    @SerializedName("taken_by")
    String taken_by;
    @SerializedName("checked_for_allergy")
    boolean checked_for_allergy;

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("basket_items")
    ArrayList<BasketItem> basket_items;

    /**
     * Each of these entries is null when the order has no such line, so a receipt line for it must
     * be skipped rather than printed.
     */
    @SerializedName("sub_total")
    BasketDetails sub_total;
    @SerializedName("surcharge")
    BasketDetails surcharge;
    @SerializedName("redeem_amount")
    BasketDetails redeem_amount;
    @SerializedName("online_discount")
    BasketDetails online_discount;
    @SerializedName("coupon")
    BasketDetails coupon;
    @SerializedName("coupon_type")
    CouponType coupon_type;
    @SerializedName("collection_discount")
    BasketDetails collection_discount;
    @SerializedName("manual_discount")
    BasketDetails manual_discount;
    @SerializedName("carry_bag")
    BasketDetails carry_bag;
    @SerializedName("delivery_charge")
    BasketDetails delivery_charge;
    @SerializedName("vat")
    BasketDetails vat;
    @SerializedName("online_charge")
    BasketDetails online_charge;
    @SerializedName("admin_fee")
    BasketDetails admin_fee;
    @SerializedName("total")
    BasketDetails total;
    /**
     * Its value is the change due, printed without its sign.
     */
    @SerializedName("tender")
    BasketDetails tender;
    /**
     * The amount the customer handed over, printed as "Tender".
     */
    @SerializedName("change_price")
    String change_price;
    @SerializedName("vat_split")
    ArrayList<TaxDetails> vat_split;

    @SerializedName("points_gained")
    Points points_gained;
    @SerializedName("points_remaining")
    Points points_remaining;

    @SerializedName("order_time")
    String order_time;
    @SerializedName("order_placed_on")
    String order_placed_on;
    @SerializedName("pre_order_time")
    String pre_order_time;
    @SerializedName("delivery_time")
    String delivery_time;
    @SerializedName("order_completed_by_time")
    String order_completed_by_time;

    public String getType() {
        return type;
    }

    public String getPayment() {
        return payment;
    }

    /**
     * An exact match with "0": a null payment or "1" gives false.
     */
    public boolean isPaymentNotPaid() {
        return "0".equals(payment);
    }

    public boolean isPaidByLink() {
        return paid_by_link;
    }

    public boolean isPay_by_link_print_receipt() {
        return pay_by_link_print_receipt;
    }

    /**
     * The order type comes from ReceiptGenerator.getOrderType, so the mapping of "type" lives
     * there; the compare with "DELIVERY" is exact and case-sensitive.
     */
    public boolean isDeliveryOrder() {
        return "DELIVERY".equals(ReceiptGenerator.getOrderType(this));
    }

    // An order taken at the shop has the portal "offline" in any letter case.
    public boolean isOfflineOrder() {
        // A null portal gives false, since equalsIgnoreCase returns false for null.
        return "offline".equalsIgnoreCase(portal);
    }

    public String getPortal() {
        return portal;
    }

    /**
     * The platform as given, or null when there is none.
     */
    public String getOnlinePlatform() {
        // Both null and "" come back as null, so callers test a single case before printing
        // "Ordered through".
        return TextUtils.isEmpty(platform) ? null : platform;
    }

    public String getOrderNumber() {
        return order_number;
    }

    public String getShopName() {
        return shop_name;
    }

    public String getTableName() {
        return table_name;
    }

    public String getComments() {
        return comments;
    }

    public CustomerData getCustomerData() {
        return customer;
    }

    // The names count only when the customer has them as non-blank text.
    public boolean containsFirstName() {
        return customer != null && customer.firstname != null && !customer.firstname.trim().isEmpty();
    }

    public boolean containsLastName() {
        return customer != null && customer.lastname != null && !customer.lastname.trim().isEmpty();
    }

    /**
     * Never null: "  Ann " gives "Ann", while a blank, null or missing name gives "".
     */
    public String getDisplayFirstname() {
        return containsFirstName() ? customer.firstname.trim() : "";
    }

    public String getDisplayLastname() {
        return containsLastName() ? customer.lastname.trim() : "";
    }

    public Driver getDriver() {
        return driver;
    }

    public String getTaken_by() {
        return taken_by;
    }

    public boolean isCheckedForAllergy() {
        return checked_for_allergy;
    }

    /**
     * Returns the list held by this object, so a change made by a caller shows in the order.
     */
    public ArrayList<BasketItem> getBasketItems() {
        return basket_items;
    }

    public BasketDetails getSub_total() {
        return sub_total;
    }

    public BasketDetails getSurcharge() {
        return surcharge;
    }

    public BasketDetails getRedeem_amount() {
        return redeem_amount;
    }

    public BasketDetails getOnline_discount() {
        return online_discount;
    }

    public BasketDetails getCoupon() {
        return coupon;
    }

    public CouponType getCoupon_type() {
        return coupon_type;
    }

    public BasketDetails getCollection_discount() {
        return collection_discount;
    }

    public BasketDetails getManual_discount() {
        return manual_discount;
    }

    public BasketDetails getCarry_bag() {
        return carry_bag;
    }

    public BasketDetails getDelivery_charge() {
        return delivery_charge;
    }

    public BasketDetails getVat() {
        return vat;
    }

    public BasketDetails getOnline_charge() {
        return online_charge;
    }

    public BasketDetails getAdmin_fee() {
        return admin_fee;
    }

    public BasketDetails getTotal() {
        return total;
    }

    public BasketDetails getTender() {
        return tender;
    }

    public String getChange_price() {
        return change_price;
    }

    public ArrayList<TaxDetails> getVat_split() {
        return vat_split;
    }

    public Points getPoints_gained() {
        return points_gained;
    }

    public Points getPoints_remaining() {
        return points_remaining;
    }

    public String getOrderTime() {
        return order_time;
    }

    public String getOrder_placed_on() {
        return order_placed_on;
    }

    public String getPre_order_time() {
        return pre_order_time;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getOrderCompletedByTime() {
        return order_completed_by_time;
    }
}
