package com.t2s.mytakeaway.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.fragment.MTPrinterSelectorFragment;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.v2.manager.PrinterSearchManager;
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback;
import com.t2s.mytakeaway.printer.v2.task.SeikoPrinterDiscoverTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInPrinter;

/** SeikoPrinter's jobs, from the module the app's package makes to the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class SeikoPrinterModuleTest {

    /**
     * A new TestApp per test, whose constructor clears the PreferenceHelper instance, so no
     * application or module state carries over from an earlier test.
     */
    private TestApp app;
    private SeikoPrinterModule seiko;
    /**
     * Listens on a free loopback port, and every address the tests expect is built from its
     * port().
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        app = new TestApp();
        seiko = app.js.module("SeikoPrinter");
        printer = TestApp.seikoPrinter();
        System.setProperty("seiko.discovery.hosts", "127.0.0.1:" + printer.port());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report an active, connected Wi-Fi network, so any check for a
        // network before a network search finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        printer.stop();
        System.clearProperty("seiko.discovery.hosts");
    }

    @Test
    public void connectPrinterReturnsTheChosenPrinter() throws Exception {
        // Three rounds, each with its own connectPrinter call and PrinterActivity: choose NONE,
        // cancel, or choose the network printer. NONE still gives RESULT_OK but carries no
        // PRINTER_TYPE extra. After the negative button, the test waits until the activity is
        // finishing before it reads RESULT_CANCELED.
        seiko.connectPrinter();
        Activity none = app.startPrinterActivity().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // NONE
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertNull(TestApp.resultOf(none).getStringExtra(PrinterActivity.PRINTER_TYPE));

        seiko.connectPrinter();
        Activity cancelled = app.startPrinterActivity().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idleUntil(cancelled::isFinishing, 2000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        seiko.connectPrinter();
        Activity network = app.startPrinterActivity().get();
        pickNetworkPrinter(network);
        assertEquals(Activity.RESULT_OK, shadowOf(network).getResultCode());
        String chosen = TestApp.resultOf(network).getStringExtra(PrinterActivity.PRINTER_TYPE);
        assertTrue(chosen, chosen.contains("\"type\":\"NETWORK\"") && chosen.contains("\"ip_address\":\"127.0.0.1:" + printer.port() + "\""));
    }

    @Test
    public void connectAndPrintPrintsTheOrderOnEachCopy() throws Exception {
        String order = json("{'type':'collection','payment':'3','portal':'offline','order_number':'1042',"
                + "'customer':{'firstname':'Ann','phone':'0123'},"
                + "'basket_items':[{'name':'Chips','quantity':'2','price':'5.00','offer':'NONE'},"
                + "{'name':'Cola','quantity':'1','price':'1.50','offer':'NONE'}],"
                + "'sub_total':{'label':'Subtotal','value':'6.50'},'coupon':{'label':'Coupon','value':'-1.00'},"
                + "'coupon_type':{'id':'3'},'total':{'label':'Total','value':'5.50'},"
                + "'vat_split':[{'percentage':'20','amount':'5.50','value':'0.92'}]}");
        String device = json("{'item_font_size':12,'receipt_font_style':'NORMAL'}");
        // The copies argument is 2, so each per-copy part of the receipt, including the cut, must
        // appear exactly twice in the output.
        seiko.connectAndPrint(order, SETTINGS, device, 2, true);

        // print(2) waits for two cut records before reading, because each copy ends in a cut.
        String printed = print(2);
        assertEquals(2, count(printed, "cut [full]"));
        assertEquals(2, count(printed, "COLLECTION"));
        // Line totals are quantity times price: Chips 2 × 5.00 = £10.00 and Cola 1 × 1.50 = £1.50.
        // TOTAL shows the order's own total value, 5.50, which already includes the -1.00 coupon.
        assertTrue(printed, printed.matches("(?s).*2x Chips +£10\\.00.*1x Cola +£1\\.50.*TOTAL +£5\\.50.*"));
        // The VAT table is fixed-width text with the percentage shown to two decimals, so 20
        // prints as 20.00.
        assertEquals(2, count(printed, "VAT%            Amount           VAT\n"));
        assertEquals(2, count(printed, "20.00             5.50          0.92\n"));
        // The takeaway name from SETTINGS is printed once per copy.
        assertEquals(2, count(printed, "Sea Shell"));
        // With coupon type id 3, the portal voucher line is printed but the longer vouchers note
        // is not, because the generator marks that note hidden, as ReceiptGeneratorTest checks.
        assertTrue(printed, printed.contains("Voucher paid by Foodhub"));
        assertFalse(printed, printed.contains("Foodhub vouchers"));
    }

    @Test
    public void connectAndPrintStatsPrintsTheRowsAndTotal() throws Exception {
        String stats = json("{'data':[{'delivery':{'orders':'3','total':'30','percent':'60'}},"
                + "{'cash':{'orders':'2','total':'12.50','percent':'50'},'card':{'orders':'1','total':'8','percent':'30'},"
                + "'card_at_shop':{'orders':'1','total':'4.5','percent':'20'}}]}");
        seiko.connectAndPrintStats(stats, SETTINGS, json("{'from_date':'2024-1-05 10:00:00'}"), 1);

        String printed = print(1);
        // The Total row sums cash, card and card_at_shop: orders 2 + 1 + 1 = 4, amounts 12.50 + 8
        // + 4.5 = 25.00 with two decimals. Each row prints its own raw values, so card stays 8.
        // Delivery comes after the payment rows.
        assertTrue(printed, printed.matches("(?s).*Cash +2 +12\\.50 +50%.*Card +1 +8 +30%.*Total +4 +25\\.00.*Delivery +3 +30 +60%.*cut.*"));
    }

    @Test
    public void connectAndPrintHiddenOrdersPrintsTheOrders() throws Exception {
        seiko.connectAndPrintHiddenOrders(json("{'orders':[{'order_number':'1042','time':'2024-1-05 18:30:00','payment':'Cash','total':'12.5'}]}"), SETTINGS, 1);

        String printed = print(1);
        // Only the hours and minutes of the order time are printed, and the total 12.5 is padded
        // to 12.50.
        assertTrue(printed, printed.matches("(?s).*Hidden Orders.*1042 +18:30 +Cash +12\\.50.*cut.*"));
    }

    @Test
    public void connectAndPrintDriverTakingsSummaryPrintsTheSummary() throws Exception {
        seiko.connectAndPrintDriverTakingsSummary(json("{'driver_name':'Bob','orders':'4','cash':'20','total':'35.5'}"), 1);

        String printed = print(1);
        // Money is printed with two decimals, so cash 20 becomes 20.00 and total 35.5 becomes
        // 35.50.
        assertTrue(printed, printed.matches("(?s).*Driver Takings Summary.*Driver +Bob.*Cash +20\\.00.*Total +35\\.50.*cut.*"));
    }

    @Test
    public void connectAndPrintDriverTakingsDetailedPagePrintsTheOrders() throws Exception {
        seiko.connectAndPrintDriverTakingsDetailedPage(json("{'driver_name':'Bob','orders':[{'order_number':'77',"
                + "'time':'2024-1-05 19:05:00','payment':'Card','total':'9'}]}"), 1);

        String printed = print(1);
        // One row per order: its number, the time as hours and minutes, the payment, and the total
        // with two decimals, so 9 prints as 9.00.
        assertTrue(printed, printed.matches("(?s).*Driver Takings.*Driver +Bob.*77 +19:05 +Card +9\\.00.*cut.*"));
    }

    @Test
    public void connectAndPrintAdSlipPrintsTheRenderedImage() throws Exception {
        seiko.connectAndPrintAdSlip("<h1>Two for one</h1><p>Every Tuesday</p>", 1);

        String printed = print(1);
        // The HTML is rendered to one centred image, whose black value must be at least 1,
        // followed directly by a cut. The pattern is anchored at the start, so nothing may be
        // printed before the image.
        assertTrue(printed, printed.matches("(?s)image \\[align=center black=[1-9]\\d*] \\d+x\\d+\ncut.*"));
    }

    @Test
    public void connectAndPrintCardPaymentQRCodePrintsHeaderAndCode() throws Exception {
        seiko.connectAndPrintCardPaymentQRCode(json("{'headers':'Scan to pay','qrCodeData':'https://pay.example/42'}"), 1);

        String printed = print(1);
        // The header text is printed centred and bold before the QR code, and the QR data reaches
        // the printer unchanged.
        assertTrue(printed, printed.matches("(?s).*align=center bold] Scan to pay.*qr \\[[^]]*] https://pay\\.example/42.*cut.*"));
    }

    @Test
    public void printModeConnectsAfterTheListHasClosed() throws Exception {
        // Captures AsyncTask work instead of running it, so the connection runs only when the test
        // calls it, which is after the main looper has closed the list dialog.
        List<Runnable> connections = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(connections::add);
        seiko.connectAndPrintCardPaymentQRCode(json("{'headers':'Scan to pay','qrCodeData':'Q1'}"), 1);
        Activity activity = app.startPrinterActivity().get();
        pressOkOnTheFirstNetworkPrinter();
        shadowOf(Looper.getMainLooper()).idle(); // the list closes before the connection runs
        connections.forEach(Runnable::run);
        assertTrue(TestApp.idleUntil(activity::isFinishing, 10000));
        assertNotNull(printer.waitFor(p -> p.kind().equals("qr"), 5000));
    }

    @Test
    public void openCashDrawerPulsesTheSavedPrinter() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mtaprefile", Context.MODE_PRIVATE).edit()
                .putString("printer_info_key", TestApp.networkPrinterJson(printer)).commit();

        seiko.openCashDrawer();

        StandInPrinter.Printed drawer = printer.waitFor(p -> p.kind().equals("drawer"), 5000);
        assertNotNull(printer.records().toString(), drawer);
        assertEquals("drawer [pulse=700ms] 1", drawer.toString());
        assertTrue("the printer is disconnected", TestApp.idleUntil(() -> printer.connections() == 0, 5000));
    }

    @Test
    public void selectorListsOnlyPrintersThatHaveAnAddress() throws Exception {
        // What the SDK answers: a printer with no address of any kind, then no list at all
        List<ArrayList<PrinterInfo>> answers = new ArrayList<>(Collections.singletonList(new ArrayList<>(List.of(new PrinterInfo("RP-F10", "", "")))));
        // The second answer is null. Because remove(0) hands out one answer per scan, a third call
        // to getFoundPrinter would throw IndexOutOfBoundsException.
        answers.add(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MTPrinterSelectorFragment selector = MTPrinterSelectorFragment.newInstance(MTPrinterSelectorFragment.TYPE_PRINT, false);
        // The fragment gets this manager in place of a real one, so the test decides what each
        // scan returns.
        selector.setPrinterManager(new PrinterManager(host) {
            @Override
            public ArrayList<PrinterInfo> getFoundPrinter() {
                return answers.remove(0);
            }
        });
        selector.setFindPrinterType(MTPrinterSelectorFragment.TYPE_NETWORK);
        selector.showPrinter(host.getSupportFragmentManager(), android.R.id.content);
        // Scan 0 gets the printer that has no address and scan 1 gets null. Both must show the
        // same error and keep OK disabled. Retry is clicked only after scan 0, and that click
        // starts scan 1.
        for (int scan = 0; scan < 2; scan++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog list = ShadowDialog.getLatestDialog();
            TextView error = list.findViewById(R.id.errorText);
            assertTrue(TestApp.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
            assertEquals("No Printers available.", error.getText().toString());
            assertFalse(list.findViewById(R.id.okBtn).isEnabled());
            if (scan == 0) {
                list.findViewById(R.id.retryButton).performClick();
            }
        }
    }

    @Test
    public void searchManagerFindsConnectsAndReleasesANetworkPrinter() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a till without Bluetooth
        Context context = RuntimeEnvironment.getApplication();
        // Callbacks may arrive from background threads, hence the synchronized list. Each callback
        // adds one entry, except success, which adds every printer, so the list's size counts what
        // has been reported.
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        PrinterCallback callback = new PrinterCallback() {
            @Override public void onPrinterSuccess(ArrayList<PrinterType> printers) { seen.addAll(printers); }
            @Override public void onPrinterFailure(String msg) { seen.add(msg); }
            @Override public void onDiscoveryStarted() { }
            @Override public void onConnected(PrinterType p) { seen.add("connected"); }
            @Override public void onConnectionFailure(PrinterType p, String msg) { seen.add(msg); }
        };
        PrinterSearchManager search = new PrinterSearchManager(context, "NETWORK", callback);
        search.search();
        assertTrue(TestApp.idleUntil(() -> seen.size() == 1, 10000));
        PrinterType found = (PrinterType) seen.get(0);
        search.connect(found);
        assertTrue(TestApp.idleUntil(() -> seen.size() == 2, 10000));
        assertEquals("connected", seen.get(1));
        // The field is read by the name PrinterSearchManager gives it. The link must be open after
        // connect and closed after cancelAll.
        PrinterManager link = ReflectionHelpers.getField(search, "mSeikoPrintManger");
        assertTrue(link.isConnect());
        search.cancelAll();
        assertFalse(link.isConnect());

        // No search ran, so there is no manager to connect through
        new PrinterSearchManager(context, "NETWORK", callback).connect(found);
        // Connecting through a manager that never searched reports a failure message starting with
        // "Printer not found".
        assertTrue(TestApp.idleUntil(() -> seen.size() == 3, 10000));
        assertTrue(seen.get(2).toString(), seen.get(2).toString().startsWith("Printer not found"));

        // A discovery that makes its own manager still reports once a collection has run
        new SeikoPrinterDiscoverTask(context, "NETWORK", null, callback);
        // The task is not referenced anywhere. This waits up to 500 × 20 ms = 10 s for it to post
        // to the main looper, then System.gc() runs so the fourth callback must still arrive after
        // a collection.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until its result is posted to the main thread
        }
        Thread.sleep(100);
        System.gc();
        assertTrue(TestApp.idleUntil(() -> seen.size() == 4, 5000));
        // The discovery task must report the same printer key as the search manager found.
        assertEquals(found.getmPrinterKey(), ((PrinterType) seen.get(3)).getmPrinterKey());
    }

    /**
     * Shared takeaway settings: an empty currency, the takeaway name the order receipt test looks
     * for, its address, country id 1 and a time zone.
     */
    private static final String SETTINGS = json("{'currency':'','takeaway_name':'Sea Shell','takeaway_street':'1 Bay Rd',"
            + "'takeaway_town':'Hove','country':{'id':'1'},'region':{'time_zone':'Europe/London'}}");

    /**
     * Swaps every single quote for a double quote, so JSON can be written inline; values therefore
     * cannot contain an apostrophe.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** Runs the print job the module started: choose NETWORK, pick the stand-in, OK; gives what was printed. */
    private String print(int copies) throws Exception {
        Activity activity = app.startPrinterActivity().get();
        pickNetworkPrinter(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // a copy ends in its cut, so all of it has arrived once the cuts have
        TestApp.idleUntil(() -> printer.records().stream().filter(p -> p.kind().equals("cut")).count() >= copies, 5000);
        return printer.records().stream().map(StandInPrinter.Printed::toString).collect(Collectors.joining("\n"));
    }

    /** Type chooser: NETWORK; the list: the first printer found; OK. Waits until the activity finishes. */
    private void pickNetworkPrinter(Activity activity) throws Exception {
        pressOkOnTheFirstNetworkPrinter();
        // The job counts as done once the activity is finishing, and callers then read its result
        // code.
        assertTrue("job did not finish", TestApp.idleUntil(activity::isFinishing, 10000));
    }

    /** Type chooser: NETWORK; the list: the first printer found; OK. */
    private void pressOkOnTheFirstNetworkPrinter() throws Exception {
        // Item 2 of the type chooser is NETWORK, while item 0 is NONE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView printers = list.findViewById(R.id.dialogList);
        // A null adapter means the list has nothing to show yet, and the wait gives up after 10 s
        // with "no printer found".
        assertTrue("no printer found", TestApp.idleUntil(() -> printers.getAdapter() != null, 10000));
        list.findViewById(R.id.okBtn).performClick();
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty parts, so n matches give n + 1 parts: "a cut b cut"
        // splits into 3 parts and counts 2. quote makes the brackets in "cut [full]" literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
