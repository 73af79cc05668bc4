/*
 * Gson fills each group from the JSON key named in its annotation and leaves absent groups null.
 * Every getter returns its field as it is, with no default, so readers must check each group for
 * null. The provider rows need no building, unlike the other groups, whose figures are read
 * through NewStatsDataModel.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One stats element; a group missing from it stays null.
 */
public class NewStatsData {

    @SerializedName("delivery")
    NewStatsDataModel delivery;
    @SerializedName("restaurant")
    NewStatsDataModel restaurant;
    @SerializedName("waiting")
    NewStatsDataModel waiting;
    @SerializedName("collection")
    NewStatsDataModel collection;
    @SerializedName("card_at_shop")
    NewStatsDataModel card_at_shop;
    @SerializedName("card")
    NewStatsDataModel card;
    @SerializedName("cash")
    NewStatsDataModel cash;
    @SerializedName("foodhub")
    NewStatsDataModel foodhub;
    @SerializedName("bigfoodie")
    NewStatsDataModel bigfoodie;
    @SerializedName("offline")
    NewStatsDataModel offline;
    /**
     * These two keys contain spaces and a dash, so only the annotation ties them to their fields;
     * a key that does not match exactly leaves the field null without any error.
     */
    @SerializedName("Online - Website")
    NewStatsDataModel online_website;
    @SerializedName("Online - App")
    NewStatsDataModel online_app;
    @SerializedName("rejected")
    NewStatsDataModel rejected;
    /**
     * Third-party providers, already in printed form.
     */
    @SerializedName("providers")
    ArrayList<StatsViewModel> providers;

    public NewStatsDataModel getDeliveryData() {
        return delivery;
    }

    public NewStatsDataModel getRestaurantData() {
        return restaurant;
    }

    public NewStatsDataModel getWaitingData() {
        return waiting;
    }

    public NewStatsDataModel getCollectionData() {
        return collection;
    }

    public NewStatsDataModel getCardAtShopData() {
        return card_at_shop;
    }

    public NewStatsDataModel getCardData() {
        return card;
    }

    public NewStatsDataModel getCashData() {
        return cash;
    }

    public NewStatsDataModel getFoodhubData() {
        return foodhub;
    }

    public NewStatsDataModel getBigfoodieData() {
        return bigfoodie;
    }

    public NewStatsDataModel getOfflineData() {
        return offline;
    }

    /**
     * The getter names differ from both the field and the key, so searches for "online_website" or
     * the JSON key will not find the callers.
     */
    public NewStatsDataModel getOnlineWebsite() {
        return online_website;
    }

    public NewStatsDataModel getOnlineMobileApp() {
        return online_app;
    }

    public NewStatsDataModel getRejectedData() {
        return rejected;
    }

    /**
     * Null when the JSON has no "providers" key, not an empty list.
     */
    public ArrayList<StatsViewModel> getListOfProvider() {
        return providers;
    }
}
