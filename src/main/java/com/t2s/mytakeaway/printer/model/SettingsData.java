package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;
import com.t2s.mytakeaway.printer.utils.ModelUtil;

/**
 * The takeaway's settings as the JSON from JavaScript carries them.
 */
public class SettingsData {

    /**
     * A currency code such as "0" (euro); ModelUtil maps it to a sign.
     */
    @SerializedName("currency")
    String currency;
    @SerializedName("vat")
    String vat;
    @SerializedName("country")
    Country country;
    @SerializedName("region")
    Region region;
    /**
     * The receipt advert, as HTML.
     */
    @SerializedName("receipt_add")
    String receipt_add;
    @SerializedName("takeaway_name")
    String takeaway_name;
    @SerializedName("takeaway_doornumber")
    String takeaway_doornumber;
    @SerializedName("takeaway_street")
    String takeaway_street;
    @SerializedName("takeaway_town")
    String takeaway_town;
    @SerializedName("takeaway_postcode")
    String takeaway_postcode;
    @SerializedName("takeaway_phone")
    String takeaway_phone;
    @SerializedName("logo_url")
    String logo_url;
    /**
     * "ENABLED" prints the order completion time.
     */
    @SerializedName("order_completion_time")
    String order_completion_time;
    /**
     * "BIGFOODIE" or "EATAPPY" for those takeaways.
     */
    @SerializedName("client_type")
    String client_type;
    /**
     * The note the change due is counted up to, e.g. "20".
     */
    @SerializedName("change_price_denominator")
    String change_price_denominator;
    /**
     * "NO" leaves the customer's house number off receipts.
     */
    @SerializedName("show_house_number_on_receipt")
    String show_house_number_on_receipt;

    public static class Country {
        @SerializedName("id")
        public String id;

        public String getId() {
            return id;
        }
    }

    public static class Region {
        /**
         * A time zone id such as "Europe/London".
         */
        @SerializedName("time_zone")
        public String time_zone;
    }

    /**
     * Never null, since ModelUtil switches on it; a missing code gives "" and so the pound sign.
     */
    public String getCurrency() {
        return currency != null ? currency : "";
    }

    public String getVat() {
        return vat;
    }

    public Country getCountry() {
        return country;
    }

    public Region getRegion() {
        return region;
    }

    public String getReceipt_add() {
        return receipt_add;
    }

    public String getTakeaway_name() {
        return takeaway_name;
    }

    public String getTakeaway_doornumber() {
        return takeaway_doornumber;
    }

    public String getTakeaway_street() {
        return takeaway_street;
    }

    public String getTakeaway_town() {
        return takeaway_town;
    }

    public String getTakeaway_postcode() {
        return takeaway_postcode;
    }

    public String getTakeaway_phone() {
        return takeaway_phone;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getOrder_completion_time() {
        return order_completion_time;
    }

    public String getClient_type() {
        return client_type;
    }

    /**
     * A missing or unreadable denominator gives 0, which prints no change line.
     */
    public double getChangePriceDenominatorDouble() {
        return ModelUtil.safeConvertDouble(change_price_denominator);
    }

    // Restaurant orders are labelled "Dine-In" for this client type.
    public boolean isEatAppyTakeaway() {
        return "EATAPPY".equalsIgnoreCase(client_type);
    }

    // Shown unless the setting is "NO" in any letter case.
    public boolean isNeedToShowHouseNumberOnReceipt() {
        return !"NO".equalsIgnoreCase(show_house_number_on_receipt);
    }
}
