/*
 * Builds the ordered list of ReceiptLine entries for one order from a CartResponse,
 * DeviceDataDetails and SettingsData. The constructor runs generate() unless told not to.
 * generate() appends headers, basket items, comments, the price breakdown, the footer, the
 * takeaway address, optional advertising text, the order id and the completion time, in that
 * order. For pay-by-link receipts a single notice replaces the items, prices and footer. The
 * generate, print and add helpers all append to the shared receiptLines list, so their call order
 * is the line order on the receipt. The nested generator classes fill ReceiptLine fields for each
 * line kind, and the static isFromA920 and isFromCitaq flags from ModelUtil switch layouts and
 * wording.
 */
package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import com.t2s.mytakeaway.printer.utils.ModelUtil;

import java.util.ArrayList;
import java.util.Calendar;

import static com.t2s.mytakeaway.printer.utils.ModelUtil.*;

/**
 * Holds the three order inputs and the VAT flag as final fields, plus the mutable receiptLines
 * list that every generation step writes into.
 */
public class ReceiptGenerator {

    /**
     * Passes generateOrder as true, so the whole receipt is built during construction.
     */
    public ReceiptGenerator(CartResponse cartResponse, DeviceDataDetails deviceDataDetails, SettingsData settingsData, boolean printVat) {
        this(cartResponse, deviceDataDetails, settingsData, printVat, true);
    }

    public ReceiptGenerator(CartResponse cartResponse, DeviceDataDetails deviceDataDetails, SettingsData settingsData, boolean printVat, boolean generateOrder) {
        // The fields are assigned before generate() runs, because every generation helper reads
        // cartResponse, deviceDataDetails, settingsData or vatPrinting.
        this.cartResponse = cartResponse;
        this.deviceDataDetails = deviceDataDetails;
        this.settingsData = settingsData;
        vatPrinting = printVat;
        // With generateOrder false, receiptLines is just an empty list. The public
        // generateHeaders, generateOrderPrice, generateFooter and generateTakeawayAddress methods
        // can then append to it piece by piece.
        if (generateOrder) {
            generate();
        } else {
            receiptLines = new ArrayList<>();
        }

    }

    /**
     * generate() assigns a fresh list here. A reference to this list taken before generation would
     * not see the lines added later.
     */
    public ArrayList<ReceiptLine> receiptLines;
    private final DeviceDataDetails deviceDataDetails;
    private final CartResponse cartResponse;
    private final SettingsData settingsData;
    /**
     * When true, generateFooter adds the VAT split table, provided the cart carries a non-empty
     * split.
     */
    private final boolean vatPrinting;

    /**
     * Wraps whatever receiptLines holds at the moment of the call and does not trigger any
     * generation.
     */
    public ReceiptObject getReceiptObject() {
        return new ReceiptObject(receiptLines);
    }

    /**
     * Resets receiptLines and builds the full receipt. The first dash line after the headers is
     * added for every order, pay-by-link ones included.
     */
    private void generate() {
        receiptLines = new ArrayList<>();

        generateHeaders();
        // add the header dash line
        addDashLine();
        // process orders
        if (!cartResponse.isPay_by_link_print_receipt()) {
            // Normal receipts take this branch. Each section is closed by a dash line, and
            // comments are added only when present.
            generateBasketItem();
            // When shoudBrakeOnItems is true, generateBasketItem has already added a dash after
            // each item. Skipping this one avoids a doubled separator under the last item.
            if (!deviceDataDetails.shoudBrakeOnItems()) {
                addDashLine();
            }
            if (!TextUtils.isEmpty(cartResponse.getComments())) {
                generateComments();
                addDashLine();
            }
            // Prices and the footer are printed only on this path. A pay-by-link receipt therefore
            // carries no totals, payment status or times apart from the completion time added at
            // the end.
            generateOrderPrice();
            addDashLine();
            generateFooter();
        } else if ("DELIVERY".equals(getOrderType(cartResponse))) {
            if(ModelUtil.isFromCitaq){
                // The isFromCitaq variant carries explicit newlines inside the text, while the
                // other branch passes the same sentence as one unbroken string.
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Order has been paid by \nlink, Please inform the \ndelivery Driver no cash \nis to be collected", true, 22));
            }else {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Order has been paid by link, Please inform the delivery Driver no cash is to be collected", true, 22));
            }
        } else {
            if(ModelUtil.isFromCitaq){
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Order has been paid by \nlink, Please be informed no cash is to be \ncollected", true, 22));
            }else {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Order has been paid by link, Please be informed no cash is to be collected", true, 22));
            }
        }
        // add a dash line
        addDashLine();
        // add the takeaway address
        generateTakeawayAddress();
        // add the foodhub comment
        if(!cartResponse.isPay_by_link_print_receipt() &&cartResponse.getCoupon_type() != null && !TextUtils.isEmpty(cartResponse.getCoupon_type().getId()) && "3".equalsIgnoreCase(cartResponse.getCoupon_type().getId())){
            // Added only for non-pay-by-link receipts whose coupon type id is "3". The NO_PRINT
            // generator calls setHide_print_receipt_line(true) on this line.
            receiptLines.add(new SINGLE_LINE_GENERATOR_NO_PRINT("* Foodhub vouchers are credited to your T2S account every monday", false, receiptCommentSize(deviceDataDetails)));
        }
        // The settings text is passed through fromHtml before it is printed, and a dash line
        // separates it from the address above.
        if (!TextUtils.isEmpty(settingsData.getReceipt_add())) {
            addDashLine();
            String adv = fromHtml(settingsData.getReceipt_add());
            receiptLines.add(new SINGLE_LINE_GENERATOR(adv, false, receiptTakeAwayFontSize(deviceDataDetails)));
        }


        // The order number is centred at the end only when the device setting asks for it.
        if (deviceDataDetails.shouldReceiptDisplayId()) {
            receiptLines.add(new CENTER_MESSAGE_GENERATOR(cartResponse.getOrderNumber(), true, 22));
        }
        // order completion time
        if(!isFromA920) {
            // When isFromA920 is set, the footer prints the completion time through
            // printCompletedTime instead, so it is skipped here to avoid printing it twice.
            orderCompletedTime();
        }
    }


    /**
     * Missing setting fields become empty strings and present ones are trimmed. With isFromA920,
     * the name, door plus street, town plus postcode, and phone each get their own line. Otherwise
     * the name, door and street share one line, and town, postcode and phone share the next.
     */
    public void generateTakeawayAddress() {
        // Outside isFromA920 the name gets a " -" suffix, so it reads as a lead-in to the door
        // number and street joined after it.
        String name = settingsData.getTakeaway_name() + (isFromA920 ? "" : " -");
        String doorno = settingsData.getTakeaway_doornumber() != null ? settingsData.getTakeaway_doornumber().trim() : "";
        String address1 = settingsData.getTakeaway_street() != null ? settingsData.getTakeaway_street().trim() : "";
        String address2 = settingsData.getTakeaway_town() != null ? settingsData.getTakeaway_town().trim() : "";
        String postcode = settingsData.getTakeaway_postcode() != null ? settingsData.getTakeaway_postcode().trim() : "";
        String telephone = settingsData.getTakeaway_phone() != null ? settingsData.getTakeaway_phone().trim() : "";


        // print the first line
        String first = joinString(isFromA920 ? new String[] { name} : new String[] { name, doorno, address1 }, " ");
        // Each joined line is added only when its text is non-empty, and every address line uses
        // the takeaway font size.
        if (!TextUtils.isEmpty(first)) {
            receiptLines.add(new SINGLE_LINE_GENERATOR(first, false, receiptTakeAwayFontSize(deviceDataDetails)));
        }

        // if from A920
        if (isFromA920) {
            String second = joinString(new String[] { doorno, address1 }, " ");
            if (!TextUtils.isEmpty(second)) {
                receiptLines.add(new SINGLE_LINE_GENERATOR(second, false, receiptTakeAwayFontSize(deviceDataDetails)));
            }
        }

        // print the third line
        if (isFromA920) {
            String third = joinString(new String[] { address2, postcode }, " ");
            if (!TextUtils.isEmpty(third)) {
                receiptLines.add(new SINGLE_LINE_GENERATOR(third, false, receiptTakeAwayFontSize(deviceDataDetails)));
            }
            if (!TextUtils.isEmpty(telephone)) {
                // we need to print phone seprately
                receiptLines.add(new SINGLE_LINE_GENERATOR(telephone, false, receiptTakeAwayFontSize(deviceDataDetails)));
            }

        } else {
            String third = joinString(new String[] { address2, postcode, telephone }, " ");
            if (!TextUtils.isEmpty(third)) {
                receiptLines.add(new SINGLE_LINE_GENERATOR(third, false, receiptTakeAwayFontSize(deviceDataDetails)));
            }
        }
    }


    /**
     * Appends the footer lines in this order: change due, pre-order time, payment status, VAT
     * table, allergy flag, received time, placed time, complete-by time (isFromA920 only), staff
     * and driver, loyalty points, then the ordering channel.
     */
    public void generateFooter() {
        // print the change price if enabled
        printChangeprice();
        // print the pre order time
        // preorder label
        if(isFromA920) {
            // A null calendar from getCalendarFromServerTime means no pre-order lines are printed.
            // Both branches read the same time, but isFromA920 prints it as a left-right line with
            // pattern "dd MMM HH:mm".
            Calendar calendar = getCalendarFromServerTime(settingsData, cartResponse.getPre_order_time());
            if (calendar != null) {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("PRE-ORDER", true, receiptItemSize( deviceDataDetails)));
                receiptLines.add(new LEFT_RIGHT_GENERATOR("Pre-Order Time ", getDateFormatForUkTimeZone(settingsData, "dd MMM HH:mm").format(calendar.getTime()), true, receiptSubItemSize(deviceDataDetails)));
            }
        }else{
            // Outside isFromA920 the time is appended to a centred "Pre-Order Time: " label, using
            // pattern "HH:mm dd/MM/yyyy".
            Calendar calendar = getCalendarFromServerTime(settingsData, cartResponse.getPre_order_time());
            if (calendar != null) {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("PRE-ORDER", true, receiptItemSize( deviceDataDetails)));
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Pre-Order Time: " + getDateFormatForUkTimeZone(settingsData, "HH:mm dd/MM/yyyy").format(calendar.getTime()), true, receiptSubItemSize(deviceDataDetails)));
            }
        }


        // print the payment status
        String paymentStatus = getPaymentStatus(cartResponse);
        // getPaymentStatus returns an empty string for unknown codes, and in that case no status
        // line is printed.
        if (!TextUtils.isEmpty(paymentStatus)) {
            receiptLines.add(new CENTER_MESSAGE_GENERATOR(paymentStatus, true, receiptSubItemSize(deviceDataDetails)));
        }

        // print the VAT breakdown
        if (vatPrinting) {

        // Builds the VAT table. A blank spacer line comes first, then a bold header row with the
        // tax text plus "%", "Amount" and the tax text. After that comes one row per split entry.
        if ( cartResponse.getVat_split() != null && cartResponse.getVat_split().size() > 0) {
            ArrayList<TaxDetails> taxList = cartResponse.getVat_split();
                receiptLines.add(new SINGLE_LINE_GENERATOR(" ", false, receiptItemSize( deviceDataDetails)));
                receiptLines.add(new COLUMN_TAX_GENERATOR(getTAXText(settingsData)+"%", "Amount", getTAXText(settingsData), true, receiptItemSize( deviceDataDetails)));
                for (int i = 0; i < taxList.size(); i++) {
                    TaxDetails tax = taxList.get(i);
                    // Each of percentage, amount and value is parsed with safeConvertDouble and
                    // then formatted by convertDoubleToStringWith2DecimalFormat, in the same
                    // column order as the header.
                    receiptLines.add(new COLUMN_TAX_GENERATOR(convertDoubleToStringWith2DecimalFormat(safeConvertDouble(tax.getPercentage())), convertDoubleToStringWith2DecimalFormat(safeConvertDouble(tax.getAmount())), convertDoubleToStringWith2DecimalFormat(safeConvertDouble(tax.getValue())), false, receiptItemSize( deviceDataDetails)));
                }
            }

        }

        // print the allergy checked messages
        if (cartResponse.isCheckedForAllergy()) {
            // The value side is the fixed text "YES", and the line appears only when the cart is
            // flagged as allergy-checked.
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Allergy checked", "YES", true, receiptSubItemSize(deviceDataDetails)));
        }
        // print the received time
        printReceivedTime();
        // print placed time
        printPlacedTime();
        // print order complete time
        if(isFromA920) {
            printCompletedTime();
        }
        // print the taken by and driver names
        printTakenByDriverDetails();
        // print the loyalty points
        printLoyaltyPointsGained();

        // Add ordered throgh to the receipt
        String orderedThrough = getOrderThroughMessage(cartResponse);
        // A null result from getOrderThroughMessage means no channel line is printed.
        if (orderedThrough != null) {
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Ordered through", orderedThrough, true, receiptSubItemSize(deviceDataDetails)));
        }
    }

    /**
     * Both the awarded points and the balance must be non-empty for either line to print. One
     * value on its own prints nothing.
     */
    private void printLoyaltyPointsGained() {
        String pointsAwarded = null;
        String balance = null;
        if (cartResponse.getPoints_gained() != null) {
            pointsAwarded = cartResponse.getPoints_gained().getValue();
        }
        if (cartResponse.getPoints_remaining() != null) {
            balance = cartResponse.getPoints_remaining().getValue();
        }
        if (!TextUtils.isEmpty(pointsAwarded) && !TextUtils.isEmpty(balance)) {
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Points Awarded ", pointsAwarded, false, receiptTakeAwayFontSize(deviceDataDetails)));
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Balance ", balance, false, receiptTakeAwayFontSize(deviceDataDetails)));
        }
    }

    /**
     * "Taken by" comes first when it is set. The driver line follows whenever a driver name
     * exists, whether or not a taken-by name is present.
     */
    private void printTakenByDriverDetails() {
        String takenBy = cartResponse.getTaken_by();
        String driver = null;
        if (cartResponse.getDriver() != null) {
            driver = cartResponse.getDriver().getName();
        }

        if (TextUtils.isEmpty(takenBy)) {
            if (!TextUtils.isEmpty(driver)) {
                receiptLines.add(new LEFT_RIGHT_GENERATOR("Driver ", driver, false, receiptSubItemSize(deviceDataDetails)));
            }
        } else {
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Taken by ", takenBy, false, receiptSubItemSize(deviceDataDetails)));
            if (!TextUtils.isEmpty(driver)) {
                receiptLines.add(new LEFT_RIGHT_GENERATOR("Driver ", driver, false, receiptSubItemSize(deviceDataDetails)));
            }
        }
    }

    /**
     * Used only on the isFromA920 path. The delivery time wins over the order-completed-by time,
     * and both need canDisplayOrderCompletedBy to allow them. When neither applies, completeBy
     * stays empty and nothing is added.
     */
    private void printCompletedTime() {
        String completeBy = "";
        if(canDisplayOrderCompletedBy(settingsData) && !TextUtils.isEmpty(cartResponse.getDelivery_time())){
            completeBy = convertDateFromServerToDisplayDate(cartResponse.getDelivery_time(), A920_DISPLAY_DATE_FORMAT);
        } else  if(canDisplayOrderCompletedBy(settingsData) && !TextUtils.isEmpty(cartResponse.getOrderCompletedByTime())) {
            completeBy = convertDateFromServerToDisplayDate(cartResponse.getOrderCompletedByTime(), A920_DISPLAY_DATE_FORMAT);
        }
        if(!TextUtils.isEmpty(completeBy)) {
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Complete By ", completeBy, false, receiptSubItemSize(deviceDataDetails)));
        }

    }

    /**
     * This is the non-isFromA920 counterpart. It uses only the delivery time, formatted with
     * TIME_PATTERN_FOR_SERVER, and puts the whole sentence in the left part of a left-right line
     * with an empty right side.
     */
    private void orderCompletedTime() {
        if(canDisplayOrderCompletedBy(settingsData) && !TextUtils.isEmpty(cartResponse.getDelivery_time())) {
            String completedBy = "Order to be completed by " + convertDateFromServerToDisplayDate(cartResponse.getDelivery_time(), TIME_PATTERN_FOR_SERVER);
            receiptLines.add(new LEFT_RIGHT_GENERATOR(completedBy, "", false,  receiptSubItemSize(deviceDataDetails)));
        }
    }

    /**
     * Nothing is printed when the order time is null. isFromA920 formats with
     * A920_DISPLAY_DATE_FORMAT, and every other device uses the single-argument conversion.
     */
    private void printReceivedTime() {
        if (cartResponse.getOrderTime() != null) {
            String orderTime;
            if (isFromA920) {
                orderTime = convertDateFromServerToDisplayDate(cartResponse.getOrderTime(), A920_DISPLAY_DATE_FORMAT);

            } else {
                orderTime = convertDateFromServerToDisplayDate(cartResponse.getOrderTime());
            }
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Received ", orderTime, false, receiptSubItemSize(deviceDataDetails)));
        }
    }


    /**
     * Mirrors printReceivedTime for the order-placed timestamp, including the same isFromA920
     * format switch and null check.
     */
    private void printPlacedTime() {
        if (cartResponse.getOrder_placed_on() != null) {
            convertDateFromServerToDisplayDate(cartResponse.getOrder_placed_on());
            String orderTime;
            if (isFromA920) {
                orderTime = convertDateFromServerToDisplayDate(cartResponse.getOrder_placed_on(), A920_DISPLAY_DATE_FORMAT);
            } else {
                orderTime = convertDateFromServerToDisplayDate(cartResponse.getOrder_placed_on());
            }
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Placed ", orderTime, false, receiptSubItemSize(deviceDataDetails)));
        }
    }

    /**
     * Adds the suggested change for unpaid orders as a bold right-aligned amount in parentheses,
     * with an empty left side.
     */
    private void printChangeprice() {
        // print the change due up to the next denomination when the order is not paid
        double changeDenomination = getChangePriceDenomimation(settingsData);
        // The total's value is parsed with safeConvertDouble.
        double total = safeConvertDouble(cartResponse.getTotal().getValue());

        // A zero or negative denomination or total skips the whole calculation. This also keeps
        // the modulo below away from a zero divisor.
        if (changeDenomination > 0 && total > 0) {
            // Only orders that isPaymentNotPaid reports as unpaid get a change suggestion.
            if (cartResponse.isPaymentNotPaid()) {
                String type = getOrderType(cartResponse);
                // only when the setting allows it, and never for offline collection orders or waiting orders
                if (deviceDataDetails.shoudCalculateChange()
                        && ( !"COLLECTION".equals(type) || !cartResponse.isOfflineOrder())
                        && !"WAITING".equals(type)
                ) {
                    // The change due is the distance from the total up to the next multiple of the
                    // denomination. With a total of 23.40 and a denomination of 10, the remainder is 3.40 and
                    // due is 6.60. A total that is already a multiple, such as 20.00, gives a full
                    // 10.00.
                    double remainder = total % changeDenomination;
                    // Rounded to pence first, as the modulo of two doubles is not exact
                    double due = Math.round((changeDenomination - remainder) * 100) / 100.0;
                    // Rounding can leave zero. With a denomination of 10 and a remainder of 9.999,
                    // due becomes 0.00 and no line is printed.
                    if (due > 0) {
                        String changeprice = convertDoubleToStringWith2DecimalFormat(due);
                        // The two-decimal string is prefixed with the currency by
                        // addCurrenyToString and then wrapped in parentheses.
                        receiptLines.add(new LEFT_RIGHT_GENERATOR("", "(" + addCurrenyToString(settingsData, changeprice) + ")", true, receiptItemSize(deviceDataDetails)));
                    }
                }

            }
        }
    }

    /**
     * generate() calls this only after checking that comments are non-empty, so trim() here is
     * reached on non-empty text. The line is bold and uses the comment font size.
     */
    private void generateComments() {
        // Comment
        receiptLines.add(new SINGLE_LINE_GENERATOR("Comments: " + cartResponse.getComments().trim(), true, receiptCommentSize(deviceDataDetails)));
    }

    /**
     * Appends the price breakdown. The subtotal comes first when needed, followed by charges,
     * loyalty redemption, discounts, coupons, bag, delivery, VAT, online charge, admin fee, the
     * total and optional tender lines. Each addPriceItem call prints only non-zero amounts, except
     * VAT and TOTAL, which print even at zero.
     */
    public void generateOrderPrice() {
        // SUBTOTAL
        String subtotalLabel = cartResponse.getSub_total() != null ? cartResponse.getSub_total().getLabel() : null;
        // The subtotal is shown when its value string differs from the total's, or when its label
        // contains "(". The comparison is on strings, so "14.0" and "14.00" count as different.
        if (cartResponse.getSub_total() != null && (!cartResponse.getTotal().getValue().equals(cartResponse.getSub_total().getValue()) || subtotalLabel.contains("("))) {
            // The label is replaced by "SUBTOTAL". That is why a bracketed qualifier from the
            // original label is printed separately below.
            addPriceItem(cartResponse.getSub_total(), true, receiptSubItemSize(deviceDataDetails), false, "SUBTOTAL");

            // For a label such as "Subtotal (incl. offers)", the extra line reads "(incl.
            // offers)".
            if (subtotalLabel.contains("(")) {
                // print the bracketed part of the label on its own line
                receiptLines.add(new SINGLE_LINE_GENERATOR(subtotalLabel.substring(subtotalLabel.indexOf("(")), true, receiptSubItemSize(deviceDataDetails)));
            }
        }

        // CHARGES
        addPriceItem(cartResponse.getSurcharge() , false, receiptSubItemSize(deviceDataDetails), true);
        // Loyalty point
        addPriceItem(cartResponse.getRedeem_amount(), false, receiptSubItemSize(deviceDataDetails), true, "Loyalty points");
        // ADJUSTMENTS
        // online discount
        addPriceItem(cartResponse.getOnline_discount() , false, receiptSubItemSize(deviceDataDetails), true);
        // Coupons
        addPriceItem(cartResponse.getCoupon() , false, receiptSubItemSize(deviceDataDetails), true);

        // if the coupon code is not null and the coupon type is foodhub, then print the message
        if(cartResponse.getCoupon_type() != null && !TextUtils.isEmpty(cartResponse.getCoupon_type().getId()) && "3".equalsIgnoreCase(cartResponse.getCoupon_type().getId())){
            // This line is placed right after the coupon amount. It is driven by the same coupon
            // type id "3" check used in generate() for the hidden note.
            receiptLines.add(new SINGLE_LINE_GENERATOR("Voucher paid by Foodhub", true, receiptAddonSize(deviceDataDetails)));
        }
        // collection discount
        addPriceItem(cartResponse.getCollection_discount() , false, receiptSubItemSize(deviceDataDetails), true);
        // manual discount
        addPriceItem(cartResponse.getManual_discount() , false, receiptSubItemSize(deviceDataDetails), true);
        // carry bag
        addPriceItem(cartResponse.getCarry_bag() , false, receiptSubItemSize(deviceDataDetails), true);
        // if there is a deliver charge
        addPriceItem(cartResponse.getDelivery_charge() , false, receiptSubItemSize(deviceDataDetails), true);
        // VAT
        addPriceItem(cartResponse.getVat() , false, receiptSubItemSize(deviceDataDetails), true, getVATChargesTitle(settingsData), true);

        // online-charge
        addPriceItem(cartResponse.getOnline_charge() , false, receiptSubItemSize(deviceDataDetails), true);
        // Admin fee
        addPriceItem(cartResponse.getAdmin_fee() , false, receiptSubItemSize(deviceDataDetails), true);

        // TOTAL
        addPriceItem(cartResponse.getTotal() , true, isFromA920 ? getTotalSizeForA920() : receiptSubItemSize(deviceDataDetails), false, "TOTAL ", true);

        // if the order is not a delivery order and the auto calculate change price is enabled.
        if (!cartResponse.isDeliveryOrder() && deviceDataDetails.shoudCalculateChange() && !TextUtils.isEmpty(cartResponse.getChange_price()) && safeConvertDouble(cartResponse.getChange_price()) > 0 && cartResponse.getTender() != null) {
            // Shown only for non-delivery orders with change calculation enabled, a positive
            // change_price and a tender object. The "Tender" line shows change_price with the
            // currency prefix added.
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Tender",  addCurrenyToString(settingsData, cartResponse.getChange_price()), true, receiptSubItemSize(deviceDataDetails)));
            double value = safeConvertDouble(cartResponse.getTender().getValue());
            // The sign of the tender value is dropped, so -3.50 and 3.50 both print 3.50 as the
            // change due.
            double change_due = (value < 0 ? -value : value);
            receiptLines.add(new LEFT_RIGHT_GENERATOR("Change Due", convertDoubleToCurrency(settingsData, change_due), true, receiptSubItemSize(deviceDataDetails)));
        }
    }

    /**
     * Raises the total's font size to a floor of 18. A sub-item size of 16 gives 18, and 20 stays
     * 20.
     */
    private int getTotalSizeForA920() {
        return receiptSubItemSize(deviceDataDetails) >= 18 ? receiptSubItemSize(deviceDataDetails) : 18;
    }

    /**
     * Prints one block per basket item. Addons go one per line when wrapping is enabled or
     * isFromA920 is set, and are otherwise joined into one line with a combined price.
     */
    private void generateBasketItem() {
        if (cartResponse.getBasketItems() != null) {
            // if a920, we need to reduce the separtor
            int seperatorLength = isFromA920 ? 0 : 5;
            for (BasketItem basketItem : cartResponse.getBasketItems()) {
                String quantity = basketItem.getQuantity();
                // The cast truncates, so "2.5" multiplies addon prices by 2, and "0.5" becomes 0,
                // which skips the item.
                int qty = (int) safeConvertDouble(quantity);
                if (qty == 0) {
                    continue;
                }

                // add the item details
                addBasketItem(basketItem, quantity, basketItem.getName(), basketItem.getSecond_language_name(), basketItem.getPrice());

                // add the customized addons for nonthermial printing
                if (deviceDataDetails.shouldWrapDisplay() || isFromA920) {
                    // add addons one by one in new line
                    ArrayList<Basketaddon> basketAddons = basketItem.getBasketaddons();
                    // Each addon gets its own line with its price multiplied by the item quantity.
                    if (basketAddons != null && basketAddons.size() > 0) {
                        for (Basketaddon addon : basketAddons) {
                            addAddonItem(qty, addon.getName(), addon.getSecond_language_name(), addon.getPrice(), seperatorLength);
                        }
                    }
                } else {

                    // Concatenates every addon into a single string prefixed by " » ". With addons
                    // priced 0.50 and 1.00 on a quantity of 2, addonTotal is 3.00.
                    String addons = "";
                    double addonTotal = 0;
                    boolean addednChinese = false;
                    // Normal printing without wrapping the items
                    ArrayList<Basketaddon> basketAddons = basketItem.getBasketaddons();
                    if (basketAddons != null && basketAddons.size() > 0) {
                        for (Basketaddon addon : basketAddons) {
                            String cInChinese = replaceISOCharacter(addon.getName());
                            // The flag turns true when entity decoding changed the name or when a
                            // second-language name is appended. It is passed on as
                            // contains_second_language.
                            addednChinese = addednChinese || !addon.getName().equals(cInChinese);
                            addons += " \u00BB " + cInChinese;
                            addonTotal += (safeConvertDouble(addon.getPrice()) * qty);
                            if (!TextUtils.isEmpty(addon.getSecond_language_name())) {
                                addons += " " + addon.getSecond_language_name();
                                addednChinese = true;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(addons)) {
                        // Indents the joined addons by the separator width, which is five spaces
                        // outside isFromA920.
                        addons = repeatString(' ', seperatorLength) + addons;
                        String addonPrice = "";
                        // A zero addon total leaves the right side empty instead of printing a
                        // zero amount.
                        if (addonTotal > 0) {
                            addonPrice = convertDoubleToCurrency(settingsData, addonTotal);
                        }
                        // add the item into the line
                        receiptLines.add(new LEFT_RIGHT_GENERATOR(addons, addonPrice, false, receiptAddonSize(deviceDataDetails), addednChinese));
                    }
                }

                // Adds a separator after every item. generate() checks the same setting to avoid
                // adding a second dash after the last item.
                if (deviceDataDetails.shoudBrakeOnItems()) {
                    addDashLine();
                }
            }
        }
    }

    /**
     * Returns an offer suffix only when the offer is set and is not "NONE" (in any case). With a
     * menu price above zero, a price of zero or less gives " (FREE)", an equal price gives the
     * offer name in parentheses, and any other price gives " (50% OFF)". For example, a menu price
     * of 8.00 and a price of 4.00 gives " (50% OFF)". Without a menu price, only a zero or
     * negative price yields " (FREE)".
     */
    private String getOfferIfAny(BasketItem basketItem) {
        // if the basket item has an offer
        if (basketItem.getOffer() != null && !"NONE".equalsIgnoreCase(basketItem.getOffer())) {
            double priceD = safeConvertDouble(basketItem.getPrice());
            double menuprice = safeConvertDouble(basketItem.getMenu_price());
            // if menu price is greater then the normal price
            if (menuprice > 0) {
                // if the actual price of the item is greater then zero, we shoudl print (FREE ITEM) or else show the offer name
                if (priceD <= 0) {
                    return " (FREE)";
                } else if (priceD == menuprice) {
                    return " (" + basketItem.getOffer() + ")";
                } else {
                    return " (50% OFF)";

                }
            } else if (priceD <= 0) {
                return " (FREE)";
            }
        }
        return "";
    }

    /**
     * Returns the length of the longest non-empty quantity string, or 0 for an empty list. For
     * example, quantities "2" and "12" give 2.
     */
    private int findBestOffsetToPrint(ArrayList<BasketItem> basketItems) {
        // find the length of the qty and the name to biggest length
        int siz = 0;
        for (BasketItem item : basketItems) {
            if (!TextUtils.isEmpty(item.getQuantity())) {
                int qtyLengh = item.getQuantity().length();
                siz = Math.max(siz, qtyLengh);
            }
        }
        return siz;
    }

    /**
     * Adds the logo image only when isFromCitaq is set and a logo URL exists. The order type comes
     * next: RESTAURANT is centred and shown as "Dine-In" for isEatAppyTakeaway, while every other
     * type is a left-aligned bold line.
     */
    public void generateHeaders() {
        if(isFromCitaq) {
            String headderImage = settingsData.getLogoUrl();
            if (!TextUtils.isEmpty(headderImage)) {
                receiptLines.add(new IMAGE_GENERATOR(headderImage));
            }
        }
        String orderType = getOrderType(cartResponse);
        if ("RESTAURANT".equals(orderType)) {
            if (settingsData.isEatAppyTakeaway()) {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Dine-In", true, 22));
            } else {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR(orderType, true, 22));
            }
        } else {
            // pring the order type
            receiptLines.add(new SINGLE_LINE_GENERATOR(orderType, true, 22));

        }
        // Delivery places the customer address between the customer name and the phone number.
        // COLLECTION and WAITING print shop, name and phone, and RESTAURANT adds the table name.
        // Any other type gets only the type line.
        if ("DELIVERY".equals(orderType)) {
            addShopName();
            addCustomerName();
            generateDeliveryHeader(settingsData);
            addCustomerPhone();
        } else if ("COLLECTION".equals(orderType)) {
            addShopName();
            addCustomerName();
            addCustomerPhone();
        } else if ("WAITING".equals(orderType)) {
            addShopName();
            addCustomerName();
            addCustomerPhone();
        } else if ("RESTAURANT".equals(orderType)) {
            addShopName();
            if (!TextUtils.isEmpty(cartResponse.getTableName())) {
                receiptLines.add(new CENTER_MESSAGE_GENERATOR("Table: " + cartResponse.getTableName(), true, receiptAddressSize(deviceDataDetails)));
            }
        }
    }

    /**
     * Returns without output when there is no customer data. addHeader drops each empty part, so
     * missing flat, address 2 or postcode fields leave no blank lines.
     */
    private void generateDeliveryHeader(SettingsData settingsData) {
        if (cartResponse.getCustomerData() == null) {
            return;
        }

        if (isSpanishTakeaway(settingsData)) {
            // headrer : if the takeaway is Spanish, print hemero , and street number in the same line
            String housenoAdrees1 = joinString(new String[]{cartResponse.getCustomerData().getHouseno(settingsData), cartResponse.getCustomerData().getFlat(), cartResponse.getCustomerData().getAddress1()}, ", ");
            // In this branch the house number, flat and first address line share one line joined
            // with ", ". Otherwise the flat gets its own "Flat: " line and the house number and
            // address line are joined with a space.
            addHeader(housenoAdrees1);

        } else {
            // print the flat number if present
            if (!TextUtils.isEmpty(cartResponse.getCustomerData().getFlat())) {
                addHeader("Flat: " + cartResponse.getCustomerData().getFlat());
            }

            // print the house number and address1
            String housenoAdrees1 = joinString(new String[]{cartResponse.getCustomerData().getHouseno(settingsData), cartResponse.getCustomerData().getAddress1()}, " ");
            addHeader(housenoAdrees1);
        }

        // print the Address 2
        addHeader(cartResponse.getCustomerData().getAddress2());

        // print the Post code
        addHeader(cartResponse.getCustomerData().getPostcode());

    }

    /**
     * The price is the addon price times the item quantity, left empty when it is not positive.
     * For example, "0.40" with quantity 3 gives 1.20 in currency form. The name is indented by
     * seperatorLength spaces and prefixed with the bullet from getAddonWrap.
     */
    private void addAddonItem(int qty, String itemname, String second_language_name, String addonPrice, int seperatorLength) {

        String additems = repeatString(' ', seperatorLength);

        // get the price of item x quantiy
        double total = safeConvertDouble(addonPrice);
        total = total * qty;
        // if the price is greater then zero, convert them into string
        addonPrice = total > 0 ? convertDoubleToCurrency(settingsData, total) : "";

        // trim the name if it is set
        if (!TextUtils.isEmpty(itemname)) {
            itemname = itemname.trim();
        }

        boolean addedChinese = false;
        // Decoding that changes the name means it held numeric entities. This flag and an appended
        // second-language name both mark the line as containing a second language.
        boolean conains_chinese = (itemname.equals(replaceISOCharacter(itemname))) == false;
        if (conains_chinese) {
            addedChinese = true;
        }
        if (!TextUtils.isEmpty(second_language_name)) {
            itemname += (" " + second_language_name.trim());
            addedChinese = true;
        }

        additems += (getAddonWrap() + itemname);
        // add the item into the line
        receiptLines.add(new LEFT_RIGHT_GENERATOR(additems, addonPrice, false, receiptAddonSize(deviceDataDetails), addedChinese));
    }

    private String getAddonWrap() {
        // isFromA920 uses a plain "- " prefix, and other devices use the bullet character "• ".
        return isFromA920 ? "- " : "\u2022 ";
    }

    /**
     * Builds a string of count copies of ch. Zero or negative counts return "", and repeatString('
     * ', 3) returns three spaces.
     */
    public static String repeatString(char ch, int count) {
        if (count == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(ch);
        }

        return builder.toString();
    }

    /**
     * The left text is the quantity prefix plus the decoded, trimmed name. The right text is
     * quantity times price in currency form. Lines are bold whenever the receipt font style is not
     * normal. An offer line and a second-language line may follow the main line.
     */
    private void addBasketItem(BasketItem basketItem, String quantity, String itemName, String second_language, String price) {

        String quantityString = getQuantityString(quantity);

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(quantityString);

        boolean containsSecondLanguage = false;
        // add the item name
        if (!TextUtils.isEmpty(itemName)) {
            itemName = itemName.trim();
            String value = replaceISOCharacter(itemName);
            containsSecondLanguage = (itemName.equals(value)) == false;
            nameBuilder.append(value);
        }
        // get the price of item x quantiy
        double total = safeConvertDouble(quantity) * safeConvertDouble(price);

        // Only a currency string that is exactly "0" is blanked on the next step. Any other
        // rendering of zero is printed as returned.
        String totalString = convertDoubleToCurrency(settingsData, total);

        // print zero text if the amount is zero
        totalString = totalString.equals("0") ? "" : totalString;

        // use the bold texts if the style is bold
        boolean isBodley = !deviceDataDetails.isReceiptFontStyleNormal();

        // add quanitiy x price and item name
        receiptLines.add(new LEFT_RIGHT_GENERATOR(nameBuilder.toString(), totalString, isBodley, receiptItemSize(deviceDataDetails), containsSecondLanguage));

        String offers = getOfferIfAny(basketItem);
        // if the offers is not zero
        if (!TextUtils.isEmpty(offers)) {
            receiptLines.add(new LEFT_RIGHT_GENERATOR(offers, "", isBodley, receiptAddonSize(deviceDataDetails)));
        }

        // if the  seondlanguageName is  not emoty, print on another line
        if (!TextUtils.isEmpty(second_language)) {
            // now we should use the actual as the previous space. hence get the quantity string and print the similar number of space
            String replaceStartString = repeatString(' ', quantityString.length());
            String line = replaceStartString + second_language.trim();
            // add the item into the line
            receiptLines.add(new LEFT_RIGHT_GENERATOR(line, "", isBodley, receiptItemSize(deviceDataDetails), true));
        }
    }

    /**
     * A whole-number quantity gets "x " appended, so "3" becomes "3x " and "12" becomes "12x ". A
     * value that fails Integer.parseInt, such as "1.5" or null, leaves qty at 0 and is replaced by
     * three spaces.
     */
    private String getQuantityString(String quantity) {
        // add the quanity size
        int qty = 0;
        try {
            qty = Integer.parseInt(quantity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (qty > 9) {
            quantity += "x ";
        } else if (qty == 0) {
            quantity = "   ";
        } else {
            quantity += "x ";
        }
        return quantity;
    }


    /**
     * Appends an UNDERLINE_GENERATOR line, which carries no text.
     */
    private void addDashLine(){
        receiptLines.add(new UNDERLINE_GENERATOR());
    }

    /**
     * Delegates with a null format, so the line carries no link_type.
     */
    private void addHeader(String headerString){
        addHeader(headerString, null);
    }

    /**
     * Skips null or empty text. Non-empty text is added bold at the address font size, with format
     * passed through as link_type.
     */
    private void addHeader(String headerString, String format){
        if(!TextUtils.isEmpty(headerString)) {
                   receiptLines.add(new SINGLE_LINE_GENERATOR(headerString, true, receiptAddressSize(deviceDataDetails), format));
               }
    }



    /**
     * The shop name line is added only when the cart carries one, and it uses
     * receiptShopNameSize().
     */
    private void addShopName(){
        if (!TextUtils.isEmpty(cartResponse.getShopName())) {
            receiptLines.add(new SINGLE_LINE_GENERATOR(cartResponse.getShopName(), true, receiptShopNameSize()));
        }
    }

    /**
     * Delegates with no replacement name, so the BasketDetails label is printed.
     */
    private void addPriceItem(BasketDetails basketDetail, boolean isBold, int ticketFontSize, boolean toggleBoldText) {
        addPriceItem(basketDetail, isBold, ticketFontSize, toggleBoldText, null);
    }

    /**
     * Delegates with printWithZeroValue false, so a zero amount produces no line.
     */
    private void addPriceItem(BasketDetails basketDetail, boolean isBold, int ticketFontSize, boolean toggleBoldText, String hardCodeName) {
        addPriceItem(basketDetail, isBold, ticketFontSize, toggleBoldText, hardCodeName, false);
    }

    /**
     * Null details add nothing. A label containing "discount" or starting with "reedemed"
     * (case-insensitive) forces the value negative, so 2.00 prints as -2.00. A negative value is
     * bold when toggleBoldText is set, and hardCodeName replaces the label only for non-zero
     * values.
     */
    private void addPriceItem(BasketDetails basketDetail, boolean isBold, int ticketFontSize, boolean toggleBoldText, String hardCodeName, boolean printWithZeroValue) {
        if (basketDetail != null) {
            String label = basketDetail.getLabel();
            double value = safeConvertDouble(basketDetail.getValue());
            if (value != 0) {
                // if text has discount in text, then value is rendered to negative sign
                if (label.toLowerCase().contains("discount") || label.toLowerCase().startsWith("reedemed")) {
                    value = -Math.abs(value);
                }

                // negative values are shown bold when toggling is allowed
                boolean isBoldNew = (toggleBoldText && value < 0) || isBold;
                // use the hard coded name or rgular names
                String moneyName = hardCodeName != null ? hardCodeName : label;

                String valueString = convertDoubleToCurrency(settingsData, value);
                // add the order : sub_total, surcharge, discount, delivery_charge, admin_fee, online_charge, vat, carry_bag
                receiptLines.add(new LEFT_RIGHT_GENERATOR(moneyName, valueString, isBoldNew, ticketFontSize));
            } else if (printWithZeroValue) {
                // The zero-value line uses the original label even when hardCodeName was given,
                // and its boldness comes only from isBold.
                receiptLines.add(new LEFT_RIGHT_GENERATOR(label, convertDoubleToCurrency(settingsData, value), isBold, ticketFontSize));
            }
        }
    }

    /**
     * Delegates to ModelUtil.joinString with the same arguments.
     */
    private String joinString(String[] texts, String spliter) {
        return ModelUtil.joinString(texts, spliter);
    }


    /**
     * The type "to", in any case, maps to "DELIVERY", and every other type is upper-cased, so
     * "collection" becomes "COLLECTION". Headers, the footer and the change logic compare against
     * these upper-case values.
     */
    public static String getOrderType(CartResponse order) {
        String orderType;
        if (order.getType().equalsIgnoreCase("to")) { // delivery orders
            orderType = "DELIVERY";
        } else {
            orderType = order.getType().toUpperCase();
        }
        return orderType;
    }


    /**
     * Maps the payment code string. "0" gives NOT PAID. "1" gives PENDING PAYMENT, or PAID BY LINK
     * for link payments. "3" gives PAID, or PAID BY LINK for link payments. "3.5" gives PAID, and
     * any other code gives an empty string.
     */
    public static String getPaymentStatus(CartResponse order) {

        String paymentStatus;
        switch (order.getPayment()) {
            case "0":
                paymentStatus = "NOT PAID";
                break;
            case "1":
                if(!order.isPaidByLink()){
                    paymentStatus = "PENDING PAYMENT";
                }else {
                    paymentStatus = "PAID BY LINK";
                }
                break;
            case "3":
                if (order.isPaidByLink()) {
                    paymentStatus = "PAID BY LINK";
                } else {
                    paymentStatus = "PAID";
                }
                break;
            case "3.5":
                paymentStatus = "PAID";
                break;
            default:
                paymentStatus = "";
        }
        return paymentStatus;
    }


    /**
     * Adds the phone only when the device setting allows it and customer data exists. It passes
     * "phone" as the link_type format.
     */
    private void addCustomerPhone(){
        if (deviceDataDetails.shouldShowPhonenNumberonReceipt() && cartResponse.getCustomerData() != null) {
            addHeader(cartResponse.getCustomerData().getPhone(), "phone");
        }
    }

    /**
     * Counts '#' characters, which the entity helpers use as the number of entities to process.
     * For example, "&#233;&#232;" gives 2.
     */
    private int countchinese(String str) {
        int count = 0;
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '#') {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Uses the same loop as replaceISOCharacter, but removes each "&#digits;" entity instead of
     * decoding it.
     */
    private String stripISOCharacter(String categories_name_str) {

        int countChars = countchinese(categories_name_str);

        for (int i = 0; i < countChars; i++) {


            String word = categories_name_str.substring(categories_name_str.indexOf("#") + 1, categories_name_str.indexOf(";"));
            categories_name_str = categories_name_str.replaceFirst("&#" + word + ";", "");

        }
        return categories_name_str;
    }

    /**
     * The number of loop passes equals the number of '#' characters counted up front. Each pass
     * handles the earliest remaining entity.
     */
    private String replaceISOCharacter(String categories_name_str) {

        int countChars = countchinese(categories_name_str);

        for (int i = 0; i < countChars; i++) {


            // Each '#' is taken as one "&#digits;" entity, using the first '#' and the first ';'
            // still in the string. A '#' without such an entity before the next ';' makes
            // substring or Integer.valueOf throw. The decoded value must fit in one char, e.g.
            // "&#233;" becomes "é".
            String word = categories_name_str.substring(categories_name_str.indexOf("#") + 1, categories_name_str.indexOf(";"));
            int unicode = Integer.valueOf(word);
            String character = Character.toString((char)unicode);
            // replaceFirst treats its first argument as a regular expression. The built pattern
            // contains only '&', '#', digits and ';', so it matches literally.
            categories_name_str = categories_name_str.replaceFirst("&#" + word + ";", character);

        }
        return categories_name_str;
    }

    /**
     * The first name is followed by a space and then the last name. With neither present the
     * string stays empty and addHeader skips it.
     */
    private void addCustomerName() {
        // customer name
        String customer = "";
        if (cartResponse.containsFirstName()) {
            customer = cartResponse.getDisplayFirstname() + " ";
        }
        if (cartResponse.containsLastName()) {
            customer += cartResponse.getDisplayLastname();
        }
        addHeader(customer);
    }


    /**
     * A first portal match (case-insensitive) returns a fixed upper-case name. The second portal
     * also requires isBiggFoodieTakeAway. Otherwise, when conDisplayOrderModeInReceipt allows it,
     * the method returns "OFFLINE" or the online platform string, and null in every other case.
     */
    private String getOrderThroughMessage(CartResponse order) {
        // Add ordered throgh to the receipt
        if (order.getPortal() != null && "foodhub".equalsIgnoreCase(order.getPortal())) {
            return "FOODHUB";
        } else if (order.getPortal() != null && "bigfoodie".equalsIgnoreCase(order.getPortal()) && ModelUtil.isBiggFoodieTakeAway(settingsData)) {
            return "BIGFOODIE";
        } else {
            if(ModelUtil.conDisplayOrderModeInReceipt(deviceDataDetails)) {
                if (order.isOfflineOrder()) {
                    return "OFFLINE";
                } else {
                    return order.getOnlinePlatform();
                }
            }
        }
        return null;
    }


    /**
     * This is the private base for the line builders below. Each builder sets ReceiptLine fields
     * directly in its constructor.
     */
    private static class GENERATOR extends ReceiptLine{}
    /**
     * Has the same fields and receipt_line_type as SINGLE_LINE_GENERATOR, plus
     * setHide_print_receipt_line(true).
     */
    private static class SINGLE_LINE_GENERATOR_NO_PRINT extends GENERATOR {
        SINGLE_LINE_GENERATOR_NO_PRINT(String message, boolean is_bold, int fontSize){
            this(message, is_bold, fontSize, null);

        }


        SINGLE_LINE_GENERATOR_NO_PRINT(String message, boolean is_bold, int fontSize, String link_type){
            receipt_line_type = 1;
            this.message = message;
            this.is_bold = is_bold;
            this.fontSize = fontSize;
            this.link_type = link_type;
            setHide_print_receipt_line(true);
        }
    }

    /**
     * Sets receipt_line_type 1 with the message, bold flag, font size and an optional link_type.
     */
    private static class SINGLE_LINE_GENERATOR extends GENERATOR {
        SINGLE_LINE_GENERATOR(String message, boolean is_bold, int fontSize){
            this(message, is_bold, fontSize, null);

        }


        SINGLE_LINE_GENERATOR(String message, boolean is_bold, int fontSize, String link_type){
            receipt_line_type = 1;
            this.message = message;
            this.is_bold = is_bold;
            this.fontSize = fontSize;
            this.link_type = link_type;

        }
    }
    /**
     * Sets only receipt_line_type 4 and carries no message.
     */
    private static class UNDERLINE_GENERATOR extends GENERATOR{
        UNDERLINE_GENERATOR(){
            receipt_line_type = 4;
        }
    }

    /**
     * Sets receipt_line_type 2 with left and right texts. The right text may be an empty string.
     */
    private static class LEFT_RIGHT_GENERATOR extends GENERATOR{
        LEFT_RIGHT_GENERATOR(String message, String rightMessage, boolean is_bold, int fontSize){
            receipt_line_type = 2;
            this.message = message;
            this.rightMessage = rightMessage;
            this.is_bold = is_bold;
            this.fontSize = fontSize;
        }

        /**
         * Adds the contains_second_language flag on top of the four-argument form.
         */
        LEFT_RIGHT_GENERATOR(String message, String rightMessage, boolean is_bold, int fontSize, boolean contains_second_language){
            this(message, rightMessage, is_bold, fontSize);
            this.contains_second_language = contains_second_language;
        }
    }

    /**
     * Sets receipt_line_type 3 with a single message.
     */
    private static class CENTER_MESSAGE_GENERATOR extends GENERATOR{
        CENTER_MESSAGE_GENERATOR(String message, boolean is_bold, int fontSize){
            receipt_line_type = 3;
            this.message = message;
            this.is_bold = is_bold;
            this.fontSize = fontSize;
        }
    }

    /**
     * Sets receipt_line_type 5 and stores three ReceiptColumnItem entries in column order. The
     * first uses the single-argument constructor, and the other two pass extra arguments.
     */
    private static class COLUMN_TAX_GENERATOR extends GENERATOR{
        COLUMN_TAX_GENERATOR(String column1, String column2, String column3, boolean is_bold, int fontSize){
            receipt_line_type = 5;
            columnItems = new ArrayList<>();
            ReceiptColumnItem item1 =new ReceiptColumnItem(column1);
            ReceiptColumnItem item2 =new ReceiptColumnItem(column2, 9 , 1);
            ReceiptColumnItem item3 =new ReceiptColumnItem(column3,  14 , 1);
            columnItems.add(item1);
            columnItems.add(item2);
            columnItems.add(item3);
            this.is_bold = is_bold;
             this.fontSize = fontSize;
        }
    }


    /**
     * Stores the image URL in message and sets receipt_line_type 6, with no bold flag or font
     * size.
     */
    private static class IMAGE_GENERATOR extends GENERATOR{
        IMAGE_GENERATOR(String url){
            message = url;
            receipt_line_type = 6;
        }
    }
}
