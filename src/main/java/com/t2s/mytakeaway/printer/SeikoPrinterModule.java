/*
 * React Native native module that exposes printing to JavaScript. Most of its methods copy their
 * string and number arguments into Intent extras and start PrinterActivity for a result. The
 * print_type extra names the job, and auto_print_key tells the activity whether to print on
 * arrival. Exceptions are caught and printed, so the JavaScript caller gets neither a result nor
 * an error. openCashDrawer alone drives the printer directly through the Seiko SDK, using the
 * printer saved in preferences.
 */
package com.t2s.mytakeaway.printer;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.seikoinstruments.sdk.thermalprinter.printerenum.DrawerNum;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PulseWidth;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.model.ReceiptLine;
import com.t2s.mytakeaway.printer.model.ReceiptObject;
import com.t2s.mytakeaway.printer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SeikoPrinterModule extends ReactContextBaseJavaModule {
    /**
     * Every launch uses this same request code, so a returned result cannot tell which method
     * started the activity.
     */
    private static final int REQUEST_CODE = 1;

    public SeikoPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Sends no print_type and no print data, with auto_print_key false, so the activity opens with
     * nothing to print.
     */
    @ReactMethod
    public void connectPrinter() {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("auto_print_key", false);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three JSON strings are passed through unparsed; the activity receives noOfCopies as an
     * int extra and printVat as a boolean extra.
     */
    @ReactMethod
    public void connectAndPrint(String orderDetails, String settings, String deviceResponse, int noOfCopies, boolean printVat) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","orders");
            intent.putExtra("order_details_key", orderDetails);
            intent.putExtra("settings", settings);
            intent.putExtra("device_response_key", deviceResponse);
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("print_vat", printVat);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stats job: the stats, settings and additional parameter strings are forwarded as given under
     * their own keys.
     */
    @ReactMethod
    public void connectAndPrintStats(String stats, String settings, String additionalParams, int noOfCopies) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","stats");
            intent.putExtra("stats", stats);
            intent.putExtra("settings", settings);
            intent.putExtra("additional_params", additionalParams);
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hidden-orders job, carrying only the data string and the copy count.
     */
    @ReactMethod
    public void connectAndPrintHiddenOrders(String dataObjects, String settings, int noOfCopies) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","hidden-orders");
            intent.putExtra("data_objects", dataObjects);
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad slip job: the raw HTML string travels under html_data together with the copy count.
     */
    @ReactMethod
    public void connectAndPrintAdSlip(String htmlData, int noOfCopies) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","ad-slip");
            intent.putExtra("html_data", htmlData);
            intent.putExtra("no_of_copies", noOfCopies);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Talks to the printer directly rather than through PrinterActivity, opening drawer 1 with a
     * 700 on/off pulse. Exceptions from connect reach the bridge, but openDrawer failures are only
     * logged. The printer is disconnected afterwards either way.
     */
    @ReactMethod
    public void openCashDrawer() throws PrinterException {

        PrinterManager printerManager = new PrinterManager(getReactApplicationContext());
        PrinterInfo printerInfo = getSavedPrinter().getPrinter();

        int printerInfoModelCode;

        // A model name containing F10 anywhere selects SDK model code 301; every other name
        // selects 295.
        if (printerInfo.getPrinterModelName().contains("F10")){
            printerInfoModelCode = 301;
        }else {
            printerInfoModelCode = 295;
        }
        // This call sits before the try, so if connect throws, the finally block is never entered
        // and disconnect is not called.
        printerManager.connect(printerInfoModelCode, printerInfo.getIpAddress());

        // valueOf looks up the enum constants by exact name; a name that matches no constant
        // throws IllegalArgumentException.
        DrawerNum drawNum = DrawerNum.valueOf("DRAWER_1");
        PulseWidth pulseWidth = PulseWidth.valueOf("ON_OFF_TIME_700");

        try {
            printerManager.openDrawer(drawNum,pulseWidth);
        } catch (PrinterException e) {
            e.printStackTrace();
        } finally {
            printerManager.disconnect();
        }
    }

    /**
     * Returns whatever PrinterType the PreferenceHelper singleton currently holds for this
     * application context.
     */
    public PrinterType getSavedPrinter(){
        return PreferenceHelper.Companion.getInstance(getReactApplicationContext()).getPrinterInformation();
    }

    /**
     * Identical to the detailed-page method except for the print_type value.
     */
    @ReactMethod
    public void connectAndPrintDriverTakingsSummary(String dataObjects, int noOfCopies) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","driver-taking-summary");
            intent.putExtra("data_objects", dataObjects);
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void connectAndPrintDriverTakingsDetailedPage(String dataObjects, int noOfCopies) {
        try {
            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            intent.putExtra("print_type","driver-taking-detail");
            intent.putExtra("data_objects", dataObjects);
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the receipt here instead of in the activity. The JSON must be an object of string
     * values, for example one with headers and qrCodeData keys, and it yields up to four lines: a
     * bold type 3 header, a spacer, a type 7 line carrying the QR data, and another spacer. Either
     * pair is dropped when its key is absent or null.
     */
    @ReactMethod
    public void connectAndPrintCardPaymentQRCode(String dataObjects, int noOfCopies) {
        try {
            HashMap<String, String> data = new Gson().fromJson(dataObjects, new TypeToken<HashMap<String, String>>() {}.getType());

            ArrayList<ReceiptLine> receiptLineList = new ArrayList<>();

            // When parsing yields null, no lines are added, yet an empty receipt is still sent to
            // the activity.
            if(data != null){
                if(data.get("headers") != null){
                    ReceiptLine headerLine = new ReceiptLine();
                    headerLine.message = data.get("headers");
                    headerLine.receipt_line_type = 3;
                    headerLine.is_bold = true;
                    receiptLineList.add(headerLine);

                    // A single-space bold line of the same type as the header, used to separate it
                    // from what follows.
                    ReceiptLine spacerLine = new ReceiptLine();
                    spacerLine.message = " ";
                    spacerLine.receipt_line_type = 3;
                    spacerLine.is_bold = true;
                    receiptLineList.add(spacerLine);
                }

                if(data.get("qrCodeData") != null){
                    ReceiptLine qrCodeLine = new ReceiptLine();
                    qrCodeLine.message = data.get("qrCodeData");
                    qrCodeLine.receipt_line_type = 7;
                    qrCodeLine.contains_second_language = true;
                    receiptLineList.add(qrCodeLine);

                    ReceiptLine spacerLine = new ReceiptLine();
                    spacerLine.message = " ";
                    spacerLine.receipt_line_type = 3;
                    spacerLine.is_bold = true;
                    receiptLineList.add(spacerLine);
                }
            }


            Context ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, PrinterActivity.class);
            // The receipt goes through as a generic receipt job rather than one of the named job
            // types.
            intent.putExtra("print_type","receipt");

            ReceiptObject receiptObject = new ReceiptObject(receiptLineList);

            // Serialized with Gson, so the activity must rebuild the ReceiptObject from this JSON
            // string.
            intent.putExtra("data_objects", new Gson().toJson(receiptObject));
            intent.putExtra("no_of_copies", noOfCopies);
            intent.putExtra("auto_print_key", true);
            getReactApplicationContext().startActivityForResult(intent, REQUEST_CODE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * React Native exposes the module to JavaScript under this name, so changing it breaks every
     * JavaScript caller.
     */
    @Override
    public String getName() {
        return "SeikoPrinter";
    }
}
