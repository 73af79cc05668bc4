/*
 * Checks the lines ReceiptGenerator builds from an order, device data and takeaway settings, each
 * parsed by Gson from inline JSON. receipt() closes SETTINGS with a per-test tail and builds the
 * receipt. text() turns its lines into comparable strings and drops hidden ones. Each test then
 * compares a whole receipt or a slice anchored on a known line such as TOTAL. The tests cover
 * section order, item prices and offers, footers, headers by order type, change due, payment
 * status, the tax table and lines kept off the paper.
 */
package com.t2s.mytakeaway.printer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order receipt as ReceiptGenerator lays it out, from JSON as PrinterActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptGeneratorTest {

    /**
     * Has no closing brace, because receipt() appends a tail of extra settings and the brace.
     */
    static final String SETTINGS = "{'currency':'1','country':{'id':'1'},'takeaway_name':'Spice','takeaway_doornumber':'1',"
            + "'takeaway_street':'High St','takeaway_town':'Leeds','takeaway_postcode':'LS1 1AA','takeaway_phone':'0113'";
    static final String DEVICE = "{'item_font_size':16,'addon_font_size':14,'show_phone_number_on_receipt':'YES',"
            + "'receipt_font_style':'NORMAL','calculate_change':'YES'}";

    /** JSON written with single quotes, as real JSON. */
    static <T> T json(String s, Class<T> type) {
        // Every single quote becomes a double quote before Gson parses, so values cannot contain
        // an apostrophe.
        return new Gson().fromJson(s.replace('\'', '"'), type);
    }

    /** The printed lines as text: "---" a dash, "left|right" for type 2, columns joined by "|". */
    static List<String> text(ReceiptObject receipt) {
        List<String> out = new ArrayList<>();
        // Hidden lines are skipped so assertions see only printed output. A type 2 line shows both
        // sides even when the left side is empty, and changeLine relies on that.
        for (ReceiptLine l : receipt.receiptLines) {
            if (l.isHide_print_receipt_line()) continue;
            if (l.receipt_line_type == 4) out.add("---");
            else if (l.receipt_line_type == 2) out.add(l.message + "|" + l.rightMessage);
            else if (l.receipt_line_type == 5) {
                List<String> names = new ArrayList<>();
                for (ReceiptColumnItem c : l.columnItems) names.add(c.name);
                out.add(String.join("|", names));
            } else out.add(l.message);
        }
        return out;
    }

    /**
     * The vat flag goes straight to the generator; vatTableOnlyWhenAsked shows that true adds the
     * tax table.
     */
    static ReceiptObject receipt(String order, String settingsTail, boolean vat) {
        return new ReceiptGenerator(json(order, CartResponse.class), json(DEVICE, DeviceDataDetails.class),
                json(SETTINGS + settingsTail + "}", SettingsData.class), vat).getReceiptObject();
    }

    @Test
    public void deliveryReceiptSectionsInOrderWithPricesAndDiscounts() {
        String order = "{'type':'to','payment':'0','platform':'WEBSITE','shop_name':'Spice Leeds',"
                + "'customer':{'firstname':'Ann','lastname':'Lee','houseno':'12','flat':'3','address1':'Park Rd',"
                + "'address2':'Headingley','postcode':'LS6 2AB','phone':'0777'},"
                + "'basket_items':[{'name':'Curry','quantity':'2','price':'5.50','offer':'NONE',"
                + "'basketaddons':[{'name':'Rice','second_language_name':'\u7c73\u996d','price':'1'},{'name':'Naan','price':'0.5'}]},"
                + "{'name':'Tea','quantity':'0','price':'1'}],'comments':'No nuts',"
                + "'sub_total':{'label':'Subtotal','value':'14.00'},'online_discount':{'label':'Online discount','value':'1.40'},"
                + "'delivery_charge':{'label':'Delivery charge','value':'2.00'},'vat':{'label':'VAT','value':'2.43'},"
                + "'total':{'label':'Total','value':'14.60'},'order_time':'2024-3-05 18:30:00'}";
        ReceiptObject receipt = receipt(order, ",'receipt_add':'<b>Thank you</b>'", false);
        List<String> lines = text(receipt);
        // Curry is 2 × 5.50 = £11.00. Its addons share one line priced (1 + 0.5) × 2 = £3.00. Tea
        // has quantity 0 and gets no line. The discount prints negated, the received time prints
        // day/month/year, and the HTML footer keeps only its text.
        assertEquals(Arrays.asList("DELIVERY", "Spice Leeds", "Ann Lee", "Flat: 3", "12 Park Rd", "Headingley", "LS6 2AB",
                "0777", "---",
                "2x Curry|£11.00", "      \u00BB Rice \u7c73\u996d \u00BB Naan|£3.00", "---",
                "Comments: No nuts", "---",
                "SUBTOTAL|£14.00", "Online discount|-£1.40", "Delivery charge|£2.00", "VAT Charges:|£2.43", "TOTAL |£14.60", "---",
                "NOT PAID", "Received |05/03/2024 18:30", "Ordered through|WEBSITE", "---",
                "Spice - 1 High St", "Leeds LS1 1AA 0113", "---", "Thank you"), lines);
        // the joined addons keep their second language after a plain last addon
        assertTrue(receipt.getLine(10).isContains_second_language());
    }

    @Test
    public void itemLinesWithOffersSecondLanguageAndAddonsOnTheirOwnLines() {
        String order = "{'type':'collection','payment':'3','total':{'label':'Total','value':'3'},'basket_items':["
                + "{'name':'Curry','second_language_name':'\u5496\u55b1','quantity':'2','price':'0','menu_price':'5','offer':'BOGOF',"
                + "'basketaddons':[{'name':'Rice','price':'1'}]},"
                + "{'name':'Naan','quantity':'1','price':'2','menu_price':'2','offer':'Meal deal'},"
                + "{'name':'Dip','quantity':'1','price':'1','menu_price':'2','offer':'Half'}]}";
        // With these two device settings the offer label, the second-language name and the addon
        // each take their own line, and a dash follows every item.
        ReceiptObject receipt = new ReceiptGenerator(json(order, CartResponse.class), json("{'wrap_display':'YES',"
                + "'break_on_items':'YES'}", DeviceDataDetails.class), json(SETTINGS + "}", SettingsData.class), false).getReceiptObject();
        List<String> lines = text(receipt);
        // BOGOF shows (FREE) at £0.00, and Half on a menu price of 2 and a price of 1 shows (50%
        // OFF). Other offer names print in brackets as given. Rice is 1 × 2 = £2.00. The slice
        // skips index 0, the order type header.
        assertEquals(Arrays.asList("---", "2x Curry|£0.00", " (FREE)|", "   \u5496\u55b1|", "     \u2022 Rice|£2.00", "---",
                "1x Naan|£2.00", " (Meal deal)|", "---", "1x Dip|£1.00", " (50% OFF)|", "---", "TOTAL |£3.00"),
                lines.subList(1, 14));
        // Index 4 of the full list is the item's second-language line.
        assertTrue(receipt.getLine(4).isContains_second_language());
    }

    @Test
    public void footerTimesStaffPointsAndOrderSource() {
        String order = "{'type':'collection','payment':'3','portal':'offline','order_number':'A12','checked_for_allergy':true,"
                + "'taken_by':'Sam','driver':{'name':'Dan'},'points_gained':{'value':'10'},'points_remaining':{'value':'50'},"
                + "'order_placed_on':'2024-3-05 18:00:00','pre_order_time':'2024-3-05 19:00:00','delivery_time':'2024-3-05 19:30:00',"
                + "'total':{'label':'Total','value':'5'}}";
        DeviceDataDetails device = json("{'receipt_display_id':'YES'}", DeviceDataDetails.class);
        List<String> lines = text(new ReceiptGenerator(json(order, CartResponse.class), device,
                json(SETTINGS + ",'order_completion_time':'ENABLED'}", SettingsData.class), false).getReceiptObject());
        // The footer is compared from the line after TOTAL to the end of the receipt.
        int at = lines.indexOf("TOTAL |£5.00");
        // A pre-order time adds PRE-ORDER and its time, and times print as hours:minutes with
        // day/month/year. With order_completion_time ENABLED, the last line uses delivery_time,
        // and with receipt_display_id YES the order number is shown.
        assertEquals(Arrays.asList("---", "PRE-ORDER", "Pre-Order Time: 19:00 05/03/2024", "PAID", "Allergy checked|YES",
                "Placed |05/03/2024 18:00", "Taken by |Sam", "Driver |Dan", "Points Awarded |10", "Balance |50",
                "Ordered through|OFFLINE", "---", "Spice - 1 High St", "Leeds LS1 1AA 0113", "A12",
                "Order to be completed by 19:30|"), lines.subList(at + 1, lines.size()));
        // portal orders name the portal; the order mode setting "NO" hides the others
        assertTrue(text(receipt("{'type':'to','payment':'3','portal':'foodhub','total':{'label':'Total','value':'5'}}", "", false))
                .contains("Ordered through|FOODHUB"));
        // With order_mode_on_receipt set to NO, an offline order has no Ordered through line.
        lines = text(new ReceiptGenerator(json("{'type':'to','payment':'3','portal':'offline','total':{'label':'Total','value':'5'}}",
                CartResponse.class), json("{'order_mode_on_receipt':'NO'}", DeviceDataDetails.class),
                json(SETTINGS + "}", SettingsData.class), false).getReceiptObject());
        assertFalse(lines.contains("Ordered through|OFFLINE"));
    }

    @Test
    public void headerFollowsOrderType() {
        // collection: no address; the house number setting hides it on deliveries
        List<String> collection = text(receipt("{'type':'collection','payment':'3','customer':{'firstname':'Ann',"
                + "'address1':'Park Rd','phone':'0777'},'total':{'label':'Total','value':'5'}}", "", false));
        // A missing lastname leaves a trailing space after the first name, and a collection header
        // leaves out the address even when one is given.
        assertEquals(Arrays.asList("COLLECTION", "Ann ", "0777", "---"), collection.subList(0, 4));
        List<String> delivery = text(receipt("{'type':'TO','payment':'3','customer':{'houseno':'12','address1':'Park Rd'},"
                + "'total':{'label':'Total','value':'5'}}", ",'show_house_number_on_receipt':'no'", false));
        // TO in upper case still gives DELIVERY, and setting show_house_number_on_receipt to no
        // drops the house number.
        assertEquals(Arrays.asList("DELIVERY", "Park Rd", "---"), delivery.subList(0, 3));
        // restaurant orders: "Dine-In" for that client type, then the table
        ReceiptObject dineIn = receipt("{'type':'restaurant','payment':'3','shop_name':'Spice','table_name':'5',"
                + "'total':{'label':'Total','value':'5'}}", ",'client_type':'EATAPPY'", false);
        assertEquals(Arrays.asList("Dine-In", "Spice", "Table: 5", "---"), text(dineIn).subList(0, 4));
        // The dine-in title line is of type 3.
        assertEquals(3, dineIn.getLine(0).receipt_line_type);
    }

    /**
     * Returns the change text from the first type 2 line with an empty left side, or null when the
     * receipt has none.
     */
    private static String changeLine(String order, String settingsTail) {
        for (String l : text(receipt(order, settingsTail, false))) {
            if (l.startsWith("|(")) return l.substring(1);
        }
        return null;
    }

    @Test
    public void changeDueUpToTheDenominatorOnlyForUnpaidOrders() {
        String ten = ",'change_price_denominator':'10'";
        String total = "'total':{'label':'Total','value':'23.40'}}";
        // Change runs up to the next multiple of the denominator above the total: 23.40 gives 30 −
        // 23.40 = £6.60, and an exact 20.00 gives 30 − 20.00 = £10.00.
        assertEquals("(£6.60)", changeLine("{'type':'collection','payment':'0'," + total, ten));
        assertEquals("(£10.00)", changeLine("{'type':'to','payment':'0','total':{'label':'Total','value':'20.00'}}", ten));
        // No change line for a waiting order, a paid order, an offline-portal order, or settings
        // without a denominator.
        assertNull(changeLine("{'type':'waiting','payment':'0'," + total, ten));
        assertNull(changeLine("{'type':'collection','payment':'3'," + total, ten));
        assertNull(changeLine("{'type':'collection','portal':'offline','payment':'0'," + total, ten));
        assertNull(changeLine("{'type':'collection','payment':'0'," + total, ""));
        // the tender given and the change due to hand back, on collections
        List<String> lines = text(receipt("{'type':'collection','payment':'3','change_price':'30.00',"
                + "'tender':{'label':'Change','value':'-6.60'}," + total, "", false));
        int at = lines.indexOf("TOTAL |£23.40");
        // Tender shows change_price, and Change Due shows the tender value without its minus sign.
        assertEquals(Arrays.asList("Tender|£30.00", "Change Due|£6.60"), lines.subList(at + 1, at + 3));
    }

    @Test
    public void paymentStatusByCode() {
        // Code 0 is not paid and 1 is pending unless paid by link, while 3 is paid or paid by
        // link. 3.5 still counts as paid, and 2 gives an empty status.
        String[][] cases = {{"0", "false", "NOT PAID"}, {"1", "false", "PENDING PAYMENT"}, {"1", "true", "PAID BY LINK"},
                {"3", "false", "PAID"}, {"3", "true", "PAID BY LINK"}, {"3.5", "false", "PAID"}, {"2", "false", ""}};
        for (String[] c : cases) {
            CartResponse order = json("{'type':'to','payment':'" + c[0] + "','paid_by_link':" + c[1] + "}", CartResponse.class);
            assertEquals(c[0] + "/" + c[1], c[2], ReceiptGenerator.getPaymentStatus(order));
        }
        // an unknown code leaves no empty status line
        List<String> lines = text(receipt("{'type':'to','payment':'2','total':{'label':'Total','value':'5'}}", "", false));
        int at = lines.indexOf("TOTAL |£5.00");
        // With no status line, the dashes on either side of it meet directly.
        assertEquals(Arrays.asList("---", "---", "Spice - 1 High St"), lines.subList(at + 1, at + 4));
    }

    @Test
    public void vatTableOnlyWhenAsked() {
        String order = "{'type':'collection','payment':'3','total':{'label':'Total','value':'14'},"
                + "'vat_split':[{'percentage':'20','amount':'10','value':'2'},{'percentage':'5','amount':'4','value':'0.2'}]}";
        // Country id 3 labels the table GST instead of VAT, and numbers get two decimals, so 0.2
        // prints as 0.20.
        List<String> lines = text(receipt(order, ",'country':{'id':'3'}", true));
        int at = lines.indexOf("PAID");
        assertEquals(Arrays.asList(" ", "GST%|Amount|GST", "20.00|10.00|2.00", "5.00|4.00|0.20", "---"),
                lines.subList(at + 1, at + 6));
        // With the vat flag false there is no tax table.
        assertFalse(text(receipt(order, "", false)).contains("VAT%|Amount|VAT"));
    }

    @Test
    public void portalVoucherNoteStaysOffThePaper() {
        String order = "{'type':'collection','payment':'3','coupon_type':{'id':'3'},"
                + "'coupon':{'label':'Coupon discount','value':'2.00'},'total':{'label':'Total','value':'8'}}";
        ReceiptObject receipt = receipt(order, "", false);
        List<String> lines = text(receipt);
        int at = lines.indexOf("Coupon discount|-£2.00");
        assertEquals("Voucher paid by Foodhub", lines.get(at + 1));
        // the voucher note is in the receipt, marked not to be printed
        ReceiptLine note = null;
        for (ReceiptLine l : receipt.receiptLines) {
            // The note is searched for in receiptLines, which still holds the hidden lines that
            // text() drops.
            if (l.message != null && l.message.startsWith("* Foodhub vouchers")) note = l;
        }
        assertTrue(note.isHide_print_receipt_line());
        assertFalse(lines.contains(note.message));
    }

    @Test
    public void payByLinkReceiptTellsNoCashIsCollected() {
        String items = "'basket_items':[{'name':'Curry','quantity':'1','price':'5'}],'coupon_type':{'id':'3'},"
                + "'total':{'label':'Total','value':'5'}}";
        ReceiptObject delivery = receipt("{'type':'to','payment':'3','paid_by_link':true,'pay_by_link_print_receipt':true,"
                + "'customer':{'firstname':'Ann'}," + items, "", false);
        // A pay-by-link receipt keeps only the header, the no-cash notice for the driver and the
        // takeaway address, leaving out the items and totals.
        assertEquals(Arrays.asList("DELIVERY", "Ann ", "---",
                "Order has been paid by link, Please inform the delivery Driver no cash is to be collected", "---",
                "Spice - 1 High St", "Leeds LS1 1AA 0113"), text(delivery));
        // getLineCount equals the seven text lines, so this receipt holds no hidden lines.
        assertEquals(7, delivery.getLineCount());
        List<String> collection = text(receipt("{'type':'collection','payment':'3','pay_by_link_print_receipt':true," + items, "", false));
        // A collection gets the shorter notice, at index 2 after the header and a dash.
        assertEquals("Order has been paid by link, Please be informed no cash is to be collected", collection.get(2));
    }
}
