/*
 * Checks the ModelUtil helpers that receipts use: currency symbol by settings code, amount
 * formatting, card amounts in minor units, tax names by country id, and server date parsing.
 * Server times like "2024-3-05 18:30:00" are read in the takeaway region's time zone, which is
 * Europe/London when no region or zone is set.
 */
package com.t2s.mytakeaway.printer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.t2s.mytakeaway.printer.model.SettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;
import java.util.Locale;

/**
 * The money, tax and date rules every printed receipt rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelUtilTest {

    private static SettingsData settings(String json) {
        // Single quotes are turned into double quotes, so the JSON in these tests can be written
        // without escaping.
        return new Gson().fromJson(json.replace('\'', '"'), SettingsData.class);
    }

    @Test
    public void currencyByCodeAndAmountSignAndRounding() {
        // Null settings and settings without a currency code both give the pound sign.
        assertEquals("£", ModelUtil.getCurrencyString(null));
        assertEquals("£", ModelUtil.getCurrencyString(settings("{}")));
        assertEquals("€", ModelUtil.getCurrencyString(settings("{'currency':'0'}")));
        assertEquals("$", ModelUtil.getCurrencyString(settings("{'currency':'7'}")));
        assertEquals("VT", ModelUtil.getCurrencyString(settings("{'currency':'8'}")));
        assertEquals("Q", ModelUtil.getCurrencyString(settings("{'currency':'10'}")));
        SettingsData euro = settings("{'currency':'0'}");
        assertEquals("€12.50", ModelUtil.convertDoubleToCurrency(euro, 12.5));
        // The minus sign goes before the symbol, and 3.451 becomes 3.46, so the magnitude is
        // rounded up, not to the nearest value.
        assertEquals("-€3.46", ModelUtil.convertDoubleToCurrency(euro, -3.451));
        // The true flag keeps the value's own digits, 3.451, unrounded and with no symbol.
        assertEquals("3.451", ModelUtil.convertDoubleToCurrency(null, 3.451, true));
        // With null settings the amount has no symbol at all, though getCurrencyString(null) gives
        // the pound sign.
        assertEquals("0.00", ModelUtil.convertDoubleToCurrency(null, 0));
        // card payments in minor units: up to the next penny, but not for floating noise, in any locale
        assertEquals(1235, ModelUtil.covertPaymentFormat(-12.341));
        // 1.1 * 3 is 3.3000000000000003 as a double. Rounding that up would give 331, so the
        // expected 330 shows that this noise is ignored.
        assertEquals(330, ModelUtil.covertPaymentFormat(1.1 * 3));
        Locale locale = Locale.getDefault();
        try {
            // The German locale writes decimals with a comma, so this checks that the conversion
            // doesn't depend on locale formatting. The finally block restores the default so other
            // tests are unaffected.
            Locale.setDefault(Locale.GERMANY);
            assertEquals(1250, ModelUtil.covertPaymentFormat(12.5));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void taxNamesByCountry() {
        assertEquals("VAT", ModelUtil.getTAXText(null));
        assertEquals("VAT", ModelUtil.getTAXText(settings("{'country':{'id':'1'}}")));
        assertEquals("GST", ModelUtil.getTAXText(settings("{'country':{'id':'4'}}")));
        assertEquals("Sales Tax", ModelUtil.getTAXText(settings("{'country':{'id':'9'}}")));
        // The title joins the country's tax name with the settings' vat string as it stands.
        assertEquals("GST Charges:10%", ModelUtil.getVATChargesTitle(settings("{'country':{'id':'3'},'vat':'10%'}")));
    }

    @Test
    public void serverDatesToDisplayAndTakeawayTimeZone() {
        // A one-digit month is accepted, and the output is dd/MM/yyyy HH:mm.
        assertEquals("05/03/2024 18:30", ModelUtil.convertDateFromServerToDisplayDate("2024-3-05 18:30:00"));
        assertEquals("18:30", ModelUtil.convertDateFromServerToDisplayTime("2024-12-05 18:30:00"));
        // Text that can't be parsed is returned unchanged, and null stays null.
        assertEquals("soon", ModelUtil.convertDateFromServerToDisplayDate("soon"));
        assertNull(ModelUtil.convertDateFromServerToDisplayDate(null));

        // server times are read in the takeaway's region, Europe/London without one
        SettingsData india = settings("{'region':{'time_zone':'Asia/Kolkata'}}");
        assertEquals("Asia/Kolkata", ModelUtil.getCurrentTakeawayRegionTimZone(india));
        assertEquals("Europe/London", ModelUtil.getCurrentTakeawayRegionTimZone(settings("{'region':{}}")));
        assertEquals("Europe/London", ModelUtil.getCurrentTakeawayRegionTimZone(null));
        Calendar c = ModelUtil.getCalendarFromServerTime(india, "2024-1-15 12:00:00");
        // Kolkata is UTC+5:30, so 12:00 local is 06:30 UTC.
        assertEquals(Instant.parse("2024-01-15T06:30:00Z").toEpochMilli(), c.getTimeInMillis());
        // Formatting in the same zone gives back the local 12:00.
        assertEquals("12:00 15/01/2024", ModelUtil.getDateFormatForUkTimeZone(india, "HH:mm dd/MM/yyyy").format(c.getTime()));
        c = ModelUtil.getCalendarFromServerTime(null, "2024-7-15 12:00:00");
        // Without settings, London in July is on summer time, UTC+1, so 12:00 local is 11:00 UTC.
        assertEquals(Instant.parse("2024-07-15T11:00:00Z").toEpochMilli(), c.getTimeInMillis());
        // A zero date and text that isn't a date both give null rather than a calendar.
        assertNull(ModelUtil.getCalendarFromServerTime(null, "0000-00-00 00:00:00"));
        assertNull(ModelUtil.getCalendarFromServerTime(null, "tomorrow"));
    }
}
