/*
 * Turns raw order statistics into the ordered rows shown on a stats screen or printout. The
 * constructor walks the NewStatsDataArray and converts each group it finds into a labelled
 * StatsViewModel through getStats(). It derives a payment total from the second element, then
 * builds list_to_display once. getListOfModelsToDisplay() fills a placeholder row from
 * getDummyStats() for every group that is missing and puts null separators between the sections.
 * The country id and the Bigfoodie setting decide whether the Foodhub and Bigfoodie rows appear.
 */
package com.t2s.mytakeaway.printer.model;

import com.google.gson.annotations.SerializedName;
import com.t2s.mytakeaway.printer.utils.ModelUtil;

import java.util.ArrayList;

public class StatsViewModelGenerator {

    @SerializedName("delivery")
    StatsViewModel deliveryData;
    @SerializedName("restaurant")
    StatsViewModel restaurantData;
    @SerializedName("waiting")
    StatsViewModel waitingData;
    @SerializedName("collection")
    StatsViewModel collectionData;
    @SerializedName("card_at_shop")
    StatsViewModel cardAtShopData;
    @SerializedName("card")
    StatsViewModel cardData;
    @SerializedName("cash")
    StatsViewModel cashData;
    @SerializedName("foodhub")
    StatsViewModel foodhubData;
    @SerializedName("offline")
    StatsViewModel offlineData;
    @SerializedName("online")
    StatsViewModel onlineData;
    @SerializedName("Online - Website")
    StatsViewModel onlineWebsiteData;
    @SerializedName("Online - App")
    StatsViewModel onlineMobileApp;
    @SerializedName("bigfoodie")
    StatsViewModel bigfoodieData;
    @SerializedName("rejected")
    StatsViewModel rejectedData;
    @SerializedName("total")
    StatsViewModel totalData;
    @SerializedName("providers")
    ArrayList<StatsViewModel> providers;

    /**
     * Built once at the end of the constructor and not rebuilt when a field changes later, such as
     * through setOnlineMobileApp().
     */
    public final ArrayList<StatsViewModel> list_to_display;

    /**
     * settings must be non-null, because getListOfModelsToDisplay() reads its country on every
     * call. A null data leaves every group unset, so all rows come out as placeholders.
     */
    public StatsViewModelGenerator(SettingsData settings, NewStatsDataArray data) {
        if (data != null) {
            ArrayList<NewStatsData> statsList = data.getStatsData();
            // Each element overwrites whatever groups an earlier element set, so for each group
            // the last element that has it wins.
            for (int i = 0; i < statsList.size(); i++) {
                NewStatsData originalData = statsList.get(i);
                if (originalData.getDeliveryData() != null) {
                    deliveryData = getStats("Delivery", originalData.getDeliveryData());
                }

                if (originalData.getRestaurantData() != null) {
                    // Only rows built from real data get the "Dine-In" label. The placeholder for
                    // this group is always named "Restaurant".
                    restaurantData = getStats(settings.isEatAppyTakeaway() ? "Dine-In" : "Restaurant", originalData.getRestaurantData());
                }

                if (originalData.getWaitingData() != null) {
                    waitingData = getStats("In-store", originalData.getWaitingData());
                }

                if (originalData.getCollectionData() != null) {
                    collectionData = getStats("Collection", originalData.getCollectionData());
                }

                if (originalData.getCardAtShopData() != null) {
                    cardAtShopData = getStats("Card At Shop", originalData.getCardAtShopData());
                }
                if (originalData.getCardData() != null) {
                    cardData = getStats("Card", originalData.getCardData());
                }
                if (originalData.getCashData() != null) {
                    cashData = getStats("Cash", originalData.getCashData());
                }
                if (originalData.getFoodhubData() != null) {
                    foodhubData = getStats("Foodhub", originalData.getFoodhubData());
                }

                if (originalData.getBigfoodieData() != null) {
                    bigfoodieData = getStats("Bigfoodie", originalData.getBigfoodieData());
                }
                if (originalData.getOfflineData() != null) {
                    offlineData = getStats("Offline", originalData.getOfflineData());
                }

                // A null or empty provider list keeps any list from an earlier element. The
                // providers are used as they are, without the label, currency and percent
                // formatting that getStats() applies.
                if (originalData.getListOfProvider() != null && originalData.getListOfProvider().size() > 0) {
                    providers = originalData.getListOfProvider();
                }

                if (originalData.getOfflineData() != null) {
                    offlineData = getStats("Offline", originalData.getOfflineData());
                }
                if (originalData.getOnlineWebsite() != null) {
                    onlineWebsiteData = getStats("Online - Web", originalData.getOnlineWebsite());
                }

                if (originalData.getOnlineMobileApp() != null) {
                    onlineMobileApp = getStats("Online - App", originalData.getOnlineMobileApp());
                }
                if (originalData.getRejectedData() != null) {
                    rejectedData = getStats("Cancelled", originalData.getRejectedData());
                    // The cancelled row shows no percentage.
                    rejectedData.percent = "";

                }
            }

            //Total Calculation
            if (statsList.size() > 1) {
                // The total comes from the element at index 1 only and sums card, card-at-shop and
                // cash; a group it lacks counts as zero. Present groups need numeric strings, or
                // this throws. For example, orders "3" + "1" + "2" give "6", and totals "10.50" +
                // "4.00" + "5.25" give 19.75.
                NewStatsData newStatsData = statsList.get(1);
                NewStatsDataModel card = newStatsData.getCardData(), cardAtShop = newStatsData.getCardAtShopData(), cash = newStatsData.getCashData();
                int totalOrders = (card == null ? 0 : Integer.parseInt(card.getOrders())) + (cardAtShop == null ? 0 : Integer.parseInt(cardAtShop.getOrders())) + (cash == null ? 0 : Integer.parseInt(cash.getOrders()));
                double totalAmount = (card == null ? 0 : Double.parseDouble(card.getTotal())) + (cardAtShop == null ? 0 : Double.parseDouble(cardAtShop.getTotal())) + (cash == null ? 0 : Double.parseDouble(cash.getTotal()));
                StatsViewModel tot = new StatsViewModel();
                tot.name = "Total";
                tot.orders = "" + totalOrders;
                tot.total = ModelUtil.convertDoubleToCurrency(null, totalAmount);
                tot.percent = "";
                this.totalData = tot;
            }
        }
        // Runs whether or not data was null, so the display list is always built.
        list_to_display = getListOfModelsToDisplay(settings);

    }

    /**
     * Placeholder row with orders "0", a formatted zero total and "0%".
     */
    private StatsViewModel getDummyStats(String statsType) {
        StatsViewModel stats = new StatsViewModel();
        stats.name = statsType;
        stats.orders = "0";
        stats.total = ModelUtil.convertDoubleToCurrency(null, 0.0);
        stats.percent = "0" + "%";
        return stats;
    }

    /**
     * Orders are copied unchanged, the total gets a currency added through ModelUtil, and "%" is
     * appended to the percent. A null percent would show as "null%".
     */
    private StatsViewModel getStats(String statsType, NewStatsDataModel groupStatsmodel) {
        StatsViewModel stats = new StatsViewModel();
        stats.name = statsType;
        stats.orders = groupStatsmodel.getOrders();
        stats.total = ModelUtil.addCurrenyToString(null, groupStatsmodel.getTotal());
        stats.percent = groupStatsmodel.getPercent() + "%";
        return stats;
    }

    /**
     * Returns a new list on each call, built in a fixed order. The payment rows (cash, card, card
     * at shop, total) come first, then the channel rows (web, app, the optional Foodhub and
     * Bigfoodie rows, offline, providers), then the order-type rows (delivery, collection,
     * in-store, restaurant), and finally cancelled. A null follows each section. With no data, a
     * country outside "1" and "7", and no providers, the list has 16 entries, 4 of them null.
     */
    public ArrayList<StatsViewModel> getListOfModelsToDisplay(SettingsData settings) {

        ArrayList<StatsViewModel> models = new ArrayList<>();
        if (getCashData() == null)
            models.add(getDummyStats("Cash"));
        else
            models.add(getCashData());

        if (getCardData() == null)
            models.add(getDummyStats("Card"));
        else
            models.add(getCardData());

        if (getCardAtShopData() == null)
            models.add(getDummyStats("Card At Shop"));
        else
            models.add(getCardAtShopData());

        // With no total, which happens when there are fewer than two stats elements, a zero row is
        // added with its percent left blank.
        if (getTotalData() == null) {
            StatsViewModel dummyStats = getDummyStats("Total");
            dummyStats.percent = "";
            models.add(dummyStats);
        } else {
            models.add(getTotalData());
        }
        // A null entry marks a section break, so anything reading this list must expect null
        // items.
        models.add(null);

        if (getOnlineWebsiteData() == null)
            models.add(getDummyStats("Online - Web"));
        else
            models.add(getOnlineWebsiteData());

        if (getOnlineMobileApp() == null)
            models.add(getDummyStats("Online - App"));
        else
            models.add(getOnlineMobileApp());

        // Foodhub rows, and possibly Bigfoodie rows, are added only for country id "1" or "7", and
        // Bigfoodie also needs the ModelUtil check to pass.
        if (settings.getCountry().id.equals("1") || settings.getCountry().id.equals("7")) {

            if (getFoodhubData() == null)
                models.add(getDummyStats("Foodhub"));
            else
                models.add(getFoodhubData());

            if (ModelUtil.isBiggFoodieTakeAway(settings)) {
                if (getBigfoodieData() == null)
                    models.add(getDummyStats("Bigfoodie"));
                else
                    models.add(getBigfoodieData());
            }
        }
        if (getOfflineData() == null)
            models.add(getDummyStats("Offline"));
        else
            models.add(getOfflineData());

        // When providers exist, any number of them are inserted here, which shifts the positions
        // of every row after them.
        if (getListOfThirdPartyProviders() != null && !getListOfThirdPartyProviders().isEmpty()) {
            models.addAll(getListOfThirdPartyProviders());
        }


        models.add(null);

        if (getDeliveryData() == null)
            models.add(getDummyStats("Delivery"));
        else
            models.add(getDeliveryData());

        if (getCollectionData() == null)
            models.add(getDummyStats("Collection"));
        else
            models.add(getCollectionData());

        if (getWaitingData() == null)
            models.add(getDummyStats("In-store"));
        else
            models.add(getWaitingData());

        if (getRestaurantData() == null) {
            models.add(getDummyStats("Restaurant"));
        } else {
            models.add(getRestaurantData());
        }

        models.add(null);

        if (getRejectedData() == null) {
            StatsViewModel dummyStats = getDummyStats("Cancelled");
            dummyStats.percent = "";
            models.add(dummyStats);
        } else {
            models.add(getRejectedData());
        }
        models.add(null);
        return models;
    }

    public StatsViewModel getDeliveryData() {
        return deliveryData;
    }

    public StatsViewModel getCollectionData() {
        return collectionData;
    }

    public StatsViewModel getWaitingData() {
        return waitingData;
    }

    public StatsViewModel getRestaurantData() {
        return restaurantData;
    }

    public StatsViewModel getCardData() {
        return cardData;
    }

    public StatsViewModel getCardAtShopData() {
        return cardAtShopData;
    }

    public StatsViewModel getCashData() {
        return cashData;
    }

    public StatsViewModel getFoodhubData() {
        return foodhubData;
    }

    public StatsViewModel getOnlineWebsiteData() {
        return onlineWebsiteData;
    }

    public StatsViewModel getOfflineData() {
        return offlineData;
    }

    public StatsViewModel getTotalData() {
        return totalData;
    }

    public StatsViewModel getRejectedData() {
        return rejectedData;
    }

    public ArrayList<StatsViewModel> getListOfThirdPartyProviders() {
        return providers;
    }

    public StatsViewModel getOnlineMobileApp() {
        return onlineMobileApp;
    }

    public StatsViewModel getBigfoodieData() {
        return bigfoodieData;
    }

    public void setOnlineMobileApp(StatsViewModel onlineMobileApp) {
        this.onlineMobileApp = onlineMobileApp;
    }

    public StatsViewModel getOnlineData() {
        return onlineData;
    }
}
