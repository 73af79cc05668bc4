/*
 * Static helpers the printer code uses to turn settings and device data into receipt text: number
 * parsing that falls back to a fixed value instead of throwing, currency and tax labels chosen by
 * string ids in SettingsData, receipt font sizes with a floor of 10, and conversions between
 * server date strings and display formats. The class holds mutable shared state. A set of
 * SimpleDateFormat fields is built by resetTimeZone when the class loads. One DecimalFormat is
 * replaced by convertDoubleToCurrency and covertPaymentFormat on each call, so
 * convertDoubleToStringWith2DecimalFormat formats with whatever pattern and rounding mode the last
 * of those set. Date helpers parse with a server pattern and format with a display pattern, and
 * calendar helpers take the takeaway's time zone from its region, defaulting to Europe/London.
 */
package com.t2s.mytakeaway.printer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.t2s.mytakeaway.printer.model.DeviceDataDetails;
import com.t2s.mytakeaway.printer.model.SettingsData;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ModelUtil {
    public static final String UNVERSAL_COUPON = "Voucher paid by Acme Orders";

    static public final boolean isFromCitaq = false;
    static public final boolean isFromA920 = false;

    static public final boolean isFromCustomDevice = false;

    /**
     * Returns true for an active Wi-Fi or WiMAX connection, or for an Ethernet network type, which
     * is not gated by isConnected. With no active network, the Ethernet test dereferences null and
     * the caught exception makes the result false, as does any other exception.
     */
    static public boolean isConnectedToWifiOrEthernet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnected();
            if ((isConnected
                    && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork
                    .getType() == ConnectivityManager.TYPE_WIMAX))
                    || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Double.parseDouble throws on null, empty or non-numeric text, and all three give 0 here.
     * "12.5" gives 12.5 and "abc" gives 0.
     */
    static public double safeConvertDouble(String number) {
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps at most the first three characters. "AB12" gives "AB1", "AB" stays "AB", and null or
     * empty input gives "".
     */
    static public String getFirstThreeLetterofpostCode(String takeaway_postcode) {
        if (!TextUtils.isEmpty(takeaway_postcode)) {
            if (takeaway_postcode.length() >= 3) {

                takeaway_postcode = takeaway_postcode.substring(0, 3);
            } else if (takeaway_postcode.length() > 0) {

            } else {
                takeaway_postcode = "";
            }
        } else {
            takeaway_postcode = "";
        }
        return takeaway_postcode;
    }

    /**
     * These shared formatters are assigned by resetTimeZone. Each new SimpleDateFormat takes the
     * device's default time zone and locale at the moment it is built, so calling resetTimeZone
     * again replaces every instance with one that follows the current defaults.
     */
    static public SimpleDateFormat DATE_PATTERN_FOR_SERVER;
    static public SimpleDateFormat DATE_PATTERN_FOR_UI;
    static public SimpleDateFormat DATE_TIME_FOR_GENERIC_SMS_UI;
    static public SimpleDateFormat TIME_PATTERN_AM_PM_FOR_SERVER;
    static public SimpleDateFormat TIME_PATTERN_FOR_SERVER;
    static public SimpleDateFormat DATE_FORMAT_SERVER;
    static public SimpleDateFormat TIME_FORMAT_SERVER;
    static public SimpleDateFormat SMS_DATE_FORMAT_FROM_SERVER;
    static public SimpleDateFormat SMS_DATE_FORMAT_TO_UI;
    static public SimpleDateFormat SMS_PREVIEW_DATE_FORMAT_TO_UI;
    static public SimpleDateFormat COUPON_DATE_FORMAT_FROM_SERVER;

    static public SimpleDateFormat DISPLAY_DATE_FORMAT;
    static public SimpleDateFormat A920_DISPLAY_DATE_FORMAT;
    /**
     * This one instance is shared. convertDoubleToCurrency and covertPaymentFormat overwrite it
     * and set CEILING rounding, which changes the output of
     * convertDoubleToStringWith2DecimalFormat and convertToPercentage.
     */
    static public DecimalFormat decimalFormat = new DecimalFormat("0.00");

    static public void resetTimeZone() {
        DATE_TIME_FOR_GENERIC_SMS_UI = new SimpleDateFormat("\uD83D\uDCC5 dd-MM-yyyy \uD83D\uDD53 HH:mm");
        DATE_PATTERN_FOR_UI = new SimpleDateFormat("dd-MM-yyyy");
        COUPON_DATE_FORMAT_FROM_SERVER = new SimpleDateFormat("yyyy-MM-dd");
        DATE_PATTERN_FOR_SERVER = new SimpleDateFormat("yyyy-MM-dd");
        TIME_PATTERN_FOR_SERVER = new SimpleDateFormat("HH:mm");
        TIME_PATTERN_AM_PM_FOR_SERVER = new SimpleDateFormat("hh:mm a");
        // A single M accepts months with or without a leading zero when parsing, and writes them
        // without one when formatting.
        DATE_FORMAT_SERVER = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        TIME_FORMAT_SERVER = new SimpleDateFormat("HH:mm:ss");

        SMS_DATE_FORMAT_FROM_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SMS_DATE_FORMAT_TO_UI = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        SMS_PREVIEW_DATE_FORMAT_TO_UI = new SimpleDateFormat("dd MMM yyyy, HH:mm");

        DISPLAY_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        A920_DISPLAY_DATE_FORMAT = new SimpleDateFormat("dd MMM HH:mm");
    }

    static {
        // Runs once when the class loads, so every date field is non-null before any static method
        // can use it.
        resetTimeZone();
    }

    /**
     * Parses the same way as safeConvertDouble but falls back to -1, so a caller can tell
     * unparsable text from a real zero. The text "-1" itself also gives -1.
     */
    static public double safeConvertDoubleValue(String number) {
        try {
            return Double.parseDouble(number);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Defaults to true, so the door number is shown when settings are missing or the getter
     * throws.
     */
    public static boolean isDoorNoNeedToShowInReceipt(SettingsData settingsData) {
        boolean isNeedToShowDoorNoinReceipt = true;
        try {
            if (settingsData != null) {
                isNeedToShowDoorNoinReceipt = settingsData.isNeedToShowHouseNumberOnReceipt();
            }
        } catch (Exception ex) {
            isNeedToShowDoorNoinReceipt = true;
        }
        return isNeedToShowDoorNoinReceipt;
    }

    /**
     * Each size is floored at 10: a stored 8 prints at 10 and 12 stays 12. Without device data the
     * default is 14.
     */
    public static int receiptAddonSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.addon_font_size) : 14;
    }

    public static int receiptCommentSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.comment_font_size) : 14;
    }

    /**
     * Reads the same item_font_size as receiptItemSize. The two differ only in their default
     * without device data, 14 here and 16 there.
     */
    public static int receiptSubItemSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.item_font_size) : 14;
    }

    public static int receiptTakeAwayFontSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.takeaway_address_font_size) : 14;
    }

    public static int receiptShopNameSize() {
        return 18;
    }

    /**
     * Uses the same floor of 10 as the sizes above, but the default without device data is 16, as
     * in the next two methods.
     */
    public static int receiptAddressSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.address_font_size) : 16;
    }

    public static int receiptItemSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.item_font_size) : 16;
    }

    public static int receiptSecondLanguageSize(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails != null ? Math.max(10, deviceDataDetails.second_language_font_size) : 16;
    }

    /**
     * Formats the absolute value, so the sign is dropped: -3.456 gives "3.46" under the initial
     * "0.00" pattern. After convertDoubleToCurrency with three digits has run, 3.4512 gives
     * "3.452" instead. "0" comes back only if formatting throws.
     */
    public static String convertDoubleToStringWith2DecimalFormat(double value) {
        String valueString = "0";
        try {
            valueString = decimalFormat.format(Math.abs(value));
        } catch (Exception e) {

        }
        return valueString;
    }

    /**
     * "12.5" gives "12.50%". Unparsable text goes through the 0 fallback and gives "0.00%".
     */
    public static String convertToPercentage(String value) {
        return convertDoubleToStringWith2DecimalFormat(safeConvertDouble(value)) + "%";
    }

    /**
     * Returns 20 when settings are null; otherwise it returns the settings' own denominator
     * unchanged.
     */
    public static double getChangePriceDenomimation(SettingsData settingsData) {
        double change_price_denominator = 20;
        if (settingsData != null) {
            change_price_denominator = settingsData.getChangePriceDenominatorDouble();
        }
        return change_price_denominator;
    }

    /**
     * Rounds the absolute value up to two decimals and removes the decimal separator to give minor
     * units: 12.341 becomes "12.35", then 1235, and 5 becomes 500. The value is first rounded to
     * three decimals, so floating noise such as 3.3000000000000003 gives 330. Amounts beyond
     * Integer.MAX_VALUE minor units fail to parse and give 0.
     */
    static public int covertPaymentFormat(double value) {
        try {
            // Replacing the shared field means later calls to
            // convertDoubleToStringWith2DecimalFormat also round up.
            decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.CEILING);
            String threeDecimalNotation = decimalFormat.format(Math.round(Math.abs(value) * 1000) / 1000.0);
            // \D removes every non-digit, which here is only the decimal separator, since Math.abs
            // keeps a minus sign out.
            return safeConvertInt(threeDecimalNotation.replaceAll("\\D", ""));
        } catch (Exception ex) {
            return 0;
        }
    }

    static public String convertDoubleToCurrency(SettingsData settingsData, double value) {
        return convertDoubleToCurrency(settingsData, value, false);
    }

    /**
     * Chooses the tax label by country id: "3" or "4" give "GST", and "7", "8" or "9" give "Sales
     * Tax". Any other id, an empty id, or missing settings or country give "VAT".
     */
    static public String getTAXText(SettingsData settingsData) {
        if (settingsData != null && settingsData.getCountry() != null) {
            String country_id = settingsData.getCountry().getId();
            if (TextUtils.isEmpty(country_id)) {
                return "VAT";
            } else {
                switch (country_id) {
                    case "3":
                    case "4":
                        return "GST";

                    case "7":
                    case "8":
                    case "9":
                        return "Sales Tax";

                    default:
                        return "VAT";
                }
            }
        }
        return "VAT";
    }

    /**
     * A vat of "20" gives "VAT Charges:20". An empty or missing vat leaves only the label and the
     * colon.
     */
    public static String getVATChargesTitle(SettingsData settingsData) {
        if (settingsData != null && !TextUtils.isEmpty(settingsData.getVat()))
            return getTAXText(settingsData) + " Charges:" + settingsData.getVat();
        else
            return getTAXText(settingsData) + " Charges:";
    }

    /**
     * Returns true only for country id "8" or "9", the same ids getTAXText labels "Sales Tax".
     * Null settings or a null country give false.
     */
    public static boolean isSpanishTakeaway(SettingsData settingsData) {
        return settingsData != null && settingsData.getCountry() != null &&
                ("8".equals(settingsData.getCountry().getId()) ||
                        "9".equals(settingsData.getCountry().getId()));
    }

    static public String getCurrencyString(SettingsData settingsData) {
        return getCurrency(settingsData);
    }

    /**
     * When settingsData is non-null, its getCurrency() must not be null, because a switch on a
     * null String throws NullPointerException. Null settings and unlisted codes give "£", and
     * codes "3", "5", "6", "7" and "9" all give "$".
     */
    private static String getCurrency(SettingsData settingsData) {
        String currency;
        if (settingsData == null) {
            currency = "£";
        } else {
            switch (settingsData.getCurrency()) {
                case "0":
                    currency = "€";
                    break;
                case "2":
                    currency = "₹";
                    break;
                case "3":
                    currency = "$";
                    break;
                case "4":
                    currency = "ع";
                    break;
                case "8":
                    currency = "VT";
                    break;
                case "5":
                case "6":
                case "7":
                case "9":
                    currency = "$";
                    break;
                case "10":
                    currency = "Q";
                    break;
                default:
                    currency = "£";
                    break;
            }

        }
        return currency;
    }

    /**
     * Follows the same mapping as getCurrency, except that code "8" yields only 'V' because a char
     * holds one letter. Keep the two switches in step when codes are added.
     */
    static public char getCurrencyChar(SettingsData settingsData) {

        char currency;
        if (settingsData == null) {
            currency = '£';
        } else {
            switch (settingsData.getCurrency()) {
                case "0":
                    currency = '€';
                    break;
                case "2":
                    currency = '₹';
                    break;
                case "3":
                    currency = '$';
                    break;
                case "4":
                    currency = 'ع';
                    break;
                case "8":
                    currency = 'V';
                    break;
                case "5":
                case "6":
                case "7":
                case "9":
                    currency = '$';
                    break;
                case "10":
                    currency = 'Q';
                    break;
                default:
                    currency = '£';
                    break;
            }
        }
        return currency;
    }

    /**
     * Rounds the absolute value up and puts the minus sign before the currency sign. For an
     * unlisted currency code, -3.451 gives "-£3.46". With three digits, "0.00#" adds a third
     * decimal only when it is non-zero: 3.4 gives "3.40" and 3.4512 gives "3.452". Null
     * settingsData prints no sign.
     */
    static public String convertDoubleToCurrency(SettingsData settingsData, double value, boolean
            isNeedToShowewPriceWithThreeDigit) {
        String valueString = "0";
        try {
            DecimalFormat decimalFormat;
            if (isNeedToShowewPriceWithThreeDigit) {
                decimalFormat = new DecimalFormat("0.00#");
            } else {
                decimalFormat = new DecimalFormat("0.00");
            }
            // Storing the new format in the shared field makes
            // convertDoubleToStringWith2DecimalFormat use it from here on.
            ModelUtil.decimalFormat = decimalFormat;
            ModelUtil.decimalFormat.setRoundingMode(RoundingMode.CEILING);
            valueString = ModelUtil.decimalFormat.format(Math.abs(value));
        } catch (Exception e) {
            // Zeroing value makes the failure path return the unsigned "0" after any currency
            // sign.
            value = 0;
        }
        String currenySign = "";
        if (value >= 0) {
            currenySign = settingsData != null ? getCurrencyString(settingsData) : currenySign;
            return currenySign + valueString;
        } else {
            currenySign = settingsData != null ? getCurrencyString(settingsData) : currenySign;
            return "-" + currenySign + valueString;
        }
    }

    /**
     * Puts the currency sign before the amount text as it is: "6.60" gives "£6.60". A null
     * settingsData prints no sign, as in convertDoubleToCurrency, and a null amount gives "".
     */
    static public String addCurrenyToString(SettingsData settingsData, String value) {
        if (value == null) {
            return "";
        }
        String currenySign = settingsData != null ? getCurrencyString(settingsData) : "";
        return currenySign + value;
    }

    /**
     * Empty, null and "0" all mean no next page and give null. Any other text is passed through
     * unchanged.
     */
    public static String safeNextPage(String next_page) {
        return !TextUtils.isEmpty(next_page) && !next_page.equals("0") ? next_page : null;
    }

    /**
     * Returns 0 for null, empty or non-integer text such as "1.5", and for values outside the int
     * range.
     */
    public static int safeConvertInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * settingsData must be non-null. The match with "ENABLED" ignores case, and a null setting
     * gives false.
     */
    public static boolean canDisplayOrderCompletedBy(SettingsData settingsData) {
        return "ENABLED".equalsIgnoreCase(settingsData.getOrder_completion_time());
    }

    /**
     * Null entries are skipped: {"a", null, "b"} with ", " gives "a, b". An empty array or one
     * with only nulls gives null, and the joined text is trimmed at both ends.
     */
    public static String joinString(String[] strings, String delimeter) {
        /*iterate and remove all nulls values*/
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null) {
                list.add(strings[i]);
            }
        }
        return list.size() > 0 ? TextUtils.join(delimeter, list).trim() : null;
    }

    /**
     * Reads server text in "yyyy-M-dd HH:mm:ss" and writes "dd/MM/yyyy HH:mm". The time variant
     * below writes only "HH:mm".
     */
    public static String convertDateFromServerToDisplayDate(String display_date) {
        return convertDateFromServerToDisplayDate(display_date, DISPLAY_DATE_FORMAT);

    }

    public static String convertDateFromServerToDisplayTime(String display_date) {
        return convertDateFromServerToDisplayDate(display_date, TIME_PATTERN_FOR_SERVER);

    }

    public static String convertDateFromServerToDisplayDate(String display_date, SimpleDateFormat pattern) {
        return convertDateFromServerToDisplayDate(display_date, pattern, DATE_FORMAT_SERVER);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes the 12-hour form "dd MMM yyyy, hh:mm a".
     */
    public static String convertDateFromServerToDisplayDateForSMSScheduler(String display_date) {
        return convertDateFromServerToDisplayDate(display_date, SMS_DATE_FORMAT_TO_UI, SMS_DATE_FORMAT_FROM_SERVER);
    }

    /**
     * The default formatters all carry the device zone set in resetTimeZone, so parsing and
     * formatting in the same zone keeps the wall-clock time.
     */
    public static String convertDateFromServerToDisplayDate(String display_date,
                                                            SimpleDateFormat pattern,
                                                            SimpleDateFormat fromPattern) {
        try {
            Date date = fromPattern.parse(display_date);
            display_date = pattern.format(date);

        } catch (Exception e) {
            // unparsable input is returned unchanged
        }
        return display_date;
    }

    public static Calendar getCalendarFromServerTime(SettingsData settingsData, String date) {
        return getCalendarFromServerTime(settingsData, date, true);
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown ID, so a misspelt region zone gives
     * GMT rather than an error.
     */
    public static TimeZone getCurrentTakeawayTimeZone(SettingsData settingsData) {
        return TimeZone.getTimeZone(getCurrentTakeawayRegionTimZone(settingsData));
    }

    public static Calendar getTakeawayCurrentTime(SettingsData settingsData) {
        return Calendar.getInstance(getCurrentTakeawayTimeZone(settingsData));
    }

    /**
     * Uses the region's time_zone when it is set; a missing region or an empty zone falls back to
     * Europe/London.
     */
    public static String getCurrentTakeawayRegionTimZone(SettingsData settingsData) {
        String region_id = EUROPE_LONDON;
        if (settingsData != null && settingsData.getRegion() != null && !TextUtils.isEmpty(settingsData.getRegion().time_zone)) {
            region_id = settingsData.getRegion().time_zone;
        }
        return region_id;
    }

    static final String EUROPE_LONDON = "Europe/London";

    public static SimpleDateFormat getDateFormatForUkTimeZone(SettingsData settingsData, String date_format) {
        // A new instance per call, with English month and AM/PM names.
        SimpleDateFormat dateFormat = new SimpleDateFormat(date_format, Locale.ENGLISH);
        dateFormat.setTimeZone(getCurrentTakeawayTimeZone(settingsData));
        return dateFormat;
    }

    /**
     * Returns null for empty text, for any text containing "0000", and for text that fails to
     * parse. With isUkTimezone, the text is read as takeaway local time on a clone, which leaves
     * the shared formatter's zone untouched. Otherwise it is read in the device zone. The returned
     * Calendar uses the device zone but holds the same instant.
     */
    public static Calendar getCalendarFromServerTime(SettingsData settingsData, String date, boolean isUkTimezone) {
        Calendar calendar = null;
        if (!TextUtils.isEmpty(date) && !date.contains("0000")) {
            try {
                DateFormat server_format;
                if (isUkTimezone) {
                    server_format = (SimpleDateFormat) DATE_FORMAT_SERVER.clone();//copy of object because server format is already used out of the method
                    server_format.setTimeZone(getCurrentTakeawayTimeZone(settingsData));
                } else {
                    server_format = DATE_FORMAT_SERVER;
                }
                Date time_utc = server_format.parse(date);
                calendar = Calendar.getInstance();
                calendar.setTime(time_utc);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return calendar;
    }

    /**
     * Returns true only when the client type equals "BIGFOODIE", ignoring case. Null settings, an
     * empty type or a thrown exception give false.
     */
    public static boolean isBiggFoodieTakeAway(SettingsData settingsData) {
        try {
            if (settingsData != null && !TextUtils.isEmpty(settingsData.getClient_type())) {
                return "BIGFOODIE".equalsIgnoreCase(settingsData.getClient_type());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the order mode unless the device data says exactly "NO", with case counting. Null
     * device data also shows it.
     */
    public static boolean conDisplayOrderModeInReceipt(DeviceDataDetails deviceDataDetails) {
        return deviceDataDetails == null || !"NO".equals(deviceDataDetails.getOrderModeOnReceipt());
    }

    /**
     * Parses the markup into a styled Spanned and flattens it with toString, so tags and styling
     * are dropped and entities are decoded, leaving plain text.
     */
    public static String fromHtml(String html) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            result = Html.fromHtml(html).toString();
        }
        return result;
    }
}
