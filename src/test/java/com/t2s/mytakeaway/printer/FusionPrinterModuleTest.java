package com.t2s.mytakeaway.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.model.PrinterType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import jshost.JsHost.JsPromise;
import jshost.ShadowArguments;
import standin.StandInPrinter;
import standin.StandInPrinter.Printed;

/** FusionPrinter's jobs as JavaScript calls them, on stand-in printers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, FusionPrinterModuleTest.ShadowUsbLink.class})
public class FusionPrinterModuleTest {

    private static final String RECEIPT = "{\"data\":[" + line(3, "Hello", 22, true) + "," + line(4, null, 0, false) + ","
            + "{\"receipt_line_type\":2,\"message\":\"Chips\",\"rightMessage\":\"1.50\",\"fontSize\":12}]}";
    private static final String DASHES = "-".repeat(36);
    /** What a Seiko printer receives for RECEIPT. */
    private static final List<String> RECEIPT_PRINTED = List.of("text [font=B scale=3x4 align=center bold] Hello",
            "text [font=B scale=2x2 align=left bold] " + DASHES, "text [font=A scale=2x2 align=left] Chips                           1.50", "cut [full] ");
    // Shared by usbPrinter's device and the device_path in USB_JSON, so a print request names the
    // device the shadow UsbManager knows.
    private static final String USB_NAME = "/dev/bus/usb/001/002";
    private static final String USB_JSON = "{\"type\":\"USB\",\"name\":\"RP-F10\",\"device_path\":\"" + USB_NAME + "\",\"key\":\"USB RP-F10\"}";

    private final List<StandInPrinter> printers = new ArrayList<>();
    // Copy threads made by plug(); tearDown interrupts them.
    private final List<Thread> cables = new ArrayList<>();
    private TestApp app;
    private FusionPrinterModule fusion;

    /** Keeps the stream of every USB link the app opens, so a test can plug it into a stand-in printer. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowUsbLink extends ShadowUsbDeviceConnection {
        /**
         * Static because the test never holds the shadow instance. Entries arrive in claim order,
         * and setUp clears the queue so a link from an earlier test is never taken.
         */
        static final BlockingQueue<InputStream> links = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // The parent claim runs first so the shadow keeps its normal state. Its stream is then
            // queued, and the parent's result is returned unchanged.
            boolean claimed = super.claimInterface(intf, force);
            // One entry per claim. The stream yields the bytes the app writes to the connection,
            // which is what plug() forwards.
            links.add(getOutgoingDataStream());
            return claimed;
        }
    }

    @Before
    public void setUp() {
        // A new app per test, so JS events, the host activity and the module start empty.
        app = new TestApp();
        fusion = app.js.module("FusionPrinter");
        // Cleared after the module is created, so only links opened during this test are seen.
        ShadowUsbLink.links.clear();
    }

    @After
    public void tearDown() {
        // Cables are daemon threads blocked on reads; interrupting them and stopping the printers
        // keeps sockets from one test out of the next.
        cables.forEach(Thread::interrupt);
        printers.forEach(StandInPrinter::stop);
        System.clearProperty(PrinterManager.DISCOVERY_HOSTS);
    }

    @Test
    public void findPrinterResolvesWithThePrinterPickedFromTheDiscoveredList() throws Exception {
        StandInPrinter printer = seiko();
        String address = "127.0.0.1:" + printer.port();
        System.setProperty(PrinterManager.DISCOVERY_HOSTS, address);
        // Without an active Wi-Fi network the Seiko search rejects at once, as the next test
        // shows.
        wifi();
        JsPromise found = new JsPromise();
        fusion.findPrinter("NETWORK", found);
        ActivityController<PrinterActivity> activity = app.startPrinterActivity();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView items = list.findViewById(R.id.dialogList);
        // An adapter on the dialog list means discovery has returned; the wait allows up to 10 s.
        assertTrue(TestApp.idleUntil(() -> items.getAdapter() != null, 10000));
        list.findViewById(R.id.okBtn).performClick();
        // Hands the activity's result back to the module, which settles the promise.
        app.deliverResult(activity.get(), 3);
        String outcome = found.await(1000);
        assertTrue(outcome, outcome.startsWith("resolve: "));
        PrinterType picked = new Gson().fromJson(outcome.substring("resolve: ".length()), PrinterType.class);
        assertEquals("NETWORK RP-F10 " + address, picked.getmPrinterKey());
        assertEquals(301, picked.getPrinterModel());
        assertEquals("00:00:5E:00:53:01", picked.getmPrinterMacAddress());
    }

    @Test
    public void findPrinterRejectsAnErrorWithItsMessageAndACancelAsCancelled() throws Exception {
        JsPromise error = new JsPromise();
        // No wifi() call has been made yet in this test, so the search fails on connectivity.
        fusion.findSeikoPrinter("NETWORK", error); // no Wi-Fi
        app.deliverResult(app.startPrinterActivity().get(), 3);
        assertEquals("reject: Error: Please check your Wifi connection and try again.", error.await(1000));

        wifi();
        JsPromise cancel = new JsPromise();
        fusion.findPrinter("NETWORK", cancel);
        ActivityController<PrinterActivity> activity = app.startPrinterActivity();
        // Cancel rejects with the code "Cancelled" and the message CANCELLED, distinct from the
        // "Error" code of a failed search.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        app.deliverResult(activity.get(), 3);
        assertEquals("reject: Cancelled: CANCELLED", cancel.await(1000));
    }

    @Test
    public void printSendsEveryLineForEachCopyToSeikoAndLabelPrinters() throws Exception {
        StandInPrinter seiko = seiko();
        // Copies arrive as a string. "2" sends the full RECEIPT twice, so printed waits for two
        // cuts and expects RECEIPT_PRINTED repeated.
        assertEquals("resolve: true", call(p -> fusion.print(TestApp.networkPrinterJson(seiko), RECEIPT, "2", p)));
        List<String> twice = new ArrayList<>(RECEIPT_PRINTED);
        twice.addAll(RECEIPT_PRINTED);
        assertEquals(twice, printed(seiko, 2, Printed::toString));

        StandInPrinter star = start(new StandInPrinter("127.0.0.3", 9100, true));
        String label = "{\"type\":\"LABEL-NETWORK\",\"name\":\"TSP654\",\"ip_address\":\"127.0.0.3\",\"key\":\"LABEL-NETWORK TSP654 127.0.0.3\"}";
        assertEquals("resolve: true", call(p -> fusion.print(label, RECEIPT, "1", p)));
        // Printed::text keeps only the text, so the label printer's cut appears as "". Its price
        // row is padded narrower than the Seiko row.
        assertEquals(List.of("Hello", DASHES, "Chips                     1.50", ""), printed(star, 1, Printed::text));
    }

    @Test
    public void printRejectsBadInput() throws Exception {
        String printer = TestApp.networkPrinterJson(seiko());
        String notConfigured = "reject: Error: Printer is not configured properly";
        // An empty printer JSON, an empty receipt, and a receipt without a "data" array all give
        // the same not-configured rejection.
        assertEquals(notConfigured, call(p -> fusion.print("", RECEIPT, "1", p)));
        assertEquals(notConfigured, call(p -> fusion.print(printer, "", "1", p)));
        assertEquals(notConfigured, call(p -> fusion.print(printer, "{\"lines\":[]}", "1", p)));
        // Malformed JSON is rejected with an Error code, but the test does not pin the parser's
        // message.
        assertTrue(call(p -> fusion.print(printer, "{\"data\":[", "1", p)).startsWith("reject: Error: "));
        assertTrue(call(p -> fusion.print("{\"type\":", RECEIPT, "1", p)).startsWith("reject: Error: "));
        // with no activity (the app gone from the screen) the print can't be made
        app.js.onHostDestroy();
        // With the host activity gone, the job is rejected up front with "Not able to print" and
        // never reaches the printer.
        assertEquals("reject: Error: Not able to print", call(p -> fusion.print(printer, RECEIPT, "1", p)));
    }

    @Test
    public void aCancelledJobPrintsNoFurtherCopyAndLaterJobsStillPrint() throws Exception {
        // Permission is granted up front, so the job goes straight to a USB link.
        usbPrinter(true);
        StandInPrinter printer = seiko();
        List<String> lines = new ArrayList<>();
        // Thirty lines of about 78 characters each make one copy far larger than the 1 KB pipe, so
        // copy one stalls part-way until a cable reads it.
        for (int i = 0; i < 30; i++) {
            lines.add(line(1, "Line " + i + " " + "x".repeat(70), 12, false));
        }
        String big = "{\"data\":[" + String.join(",", lines) + "]}";
        // The promise resolves once the job is accepted, before any byte is delivered.
        assertEquals("resolve: true", call(p -> fusion.print(USB_JSON, big, "5", p)));
        InputStream link = nextUsbLink();
        // The first copy is on its way, and the 1 KB USB pipe holds the rest of it back
        assertTrue(TestApp.idleUntil(() -> pending(link) > 0, 20000));
        // The cancel lands while copy one is still in the pipe. The test expects that copy to
        // finish with its cut and copies two to five never to start.
        assertEquals("resolve: true", call(p -> fusion.cancelPrintingJob(USB_JSON, p)));
        plug(link, printer);
        // The first cut marks the end of the cancelled job's only copy.
        assertNotNull(printer.waitFor(p -> p.kind().equals("cut"), 20000));

        assertEquals("resolve: true", call(p -> fusion.print(USB_JSON, RECEIPT, "1", p)));
        plug(nextUsbLink(), printer);
        List<String> all = printed(printer, 2, Printed::toString);
        // 30 lines plus one cut from the cancelled job, then the 4 RECEIPT records from the second
        // job: 35 in all.
        assertEquals(30 + 1 + RECEIPT_PRINTED.size(), all.size());
        assertEquals("cut [full] ", all.get(30));
        assertEquals(RECEIPT_PRINTED, all.subList(31, all.size()));
    }

    @Test
    public void printStatsPrintsTheRowsInOrderWithTheTotal() throws Exception {
        StandInPrinter printer = seiko();
        // Delivery sits in its own object. The expected Total row, 2+3+1 = 6 orders and
        // 5.25+10.50+4.00 = 19.75, counts only the payment groups of the second object.
        String stats = "{\"data\":[{\"delivery\":" + group(4, "12.00", 60) + "},{\"card\":" + group(3, "10.50", 25)
                + ",\"card_at_shop\":" + group(1, "4.00", 25) + ",\"cash\":" + group(2, "5.25", 50) + "}]}";
        String settings = "{\"country\":{\"id\":\"2\"},\"takeaway_name\":\"Fish Bar\"}";
        assertEquals("resolve: true", call(p -> fusion.printStats(TestApp.networkPrinterJson(printer), stats, settings, "{}", "1", p)));
        List<String> texts = printed(printer, 1, Printed::text);
        assertEquals("Fish Bar", texts.get(0));
        // Rows start at index 3, after the takeaway name and two more lines. They come in the
        // order cash, card, card at shop, and the Total row leaves the percent column blank.
        assertEquals(List.of("Cash              2      5.25    50%", "Card              3     10.50    25%",
                "Card At Shop      1      4.00    25%", "Total             6     19.75       "), texts.subList(3, 7));
        assertTrue(texts.contains("Delivery          4     12.00    60%"));
    }

    @Test
    public void printHiddenOrderDetailsPrintsTheOrdersAndRejectsNone() throws Exception {
        StandInPrinter printer = seiko();
        String json = TestApp.networkPrinterJson(printer);
        // order() gives a full timestamp, but the row prints only the 18:30 part. A total of
        // "12.5" prints as 12.50.
        String orders = "{\"orders\":[" + order("1001", "18:30", "CASH", "12.5") + "]}";
        assertEquals("resolve: true", call(p -> fusion.printHiddenOrderDetails(json, orders, "1", p)));
        assertEquals(List.of("Hidden Orders", DASHES, "Order        Time  Payment     Total", "1001        18:30     CASH     12.50", DASHES, ""),
                printed(printer, 1, Printed::text));
        // An empty orders array is rejected rather than printing an empty table.
        assertEquals("reject: Error: No order details found", call(p -> fusion.printHiddenOrderDetails(json, "{\"orders\":[]}", "1", p)));
    }

    @Test
    public void connectAndPrintDriverTakingsSummaryPrintsTheSummary() throws Exception {
        StandInPrinter printer = seiko();
        // Amounts come as strings and print with two decimals: "20" becomes 20.00 and "15.5"
        // becomes 15.50.
        String summary = "{\"driver_name\":\"Sam\",\"orders\":\"3\",\"cash\":\"20\",\"card\":\"15.5\",\"total\":\"35.5\"}";
        assertEquals("resolve: true", call(p -> fusion.connectAndPrintDriverTakingsSummary(TestApp.networkPrinterJson(printer), summary, "1", p)));
        assertEquals(List.of("Driver Takings Summary", "Driver                           Sam", DASHES, "Orders                             3",
                "Cash                           20.00", "Card                           15.50", DASHES, "Total                          35.50", DASHES, ""),
                printed(printer, 1, Printed::text));
    }

    @Test
    public void connectAndPrintDriverTakingsDetailedPagePrintsTheOrders() throws Exception {
        StandInPrinter printer = seiko();
        String detail = "{\"driver_name\":\"Sam\",\"orders\":[" + order("1002", "19:05", "CARD", "9") + "]}";
        assertEquals("resolve: true", call(p -> fusion.connectAndPrintDriverTakingsDetailedPage(TestApp.networkPrinterJson(printer), detail, "1", p)));
        assertEquals(List.of("Driver Takings", "Driver                           Sam", DASHES, "Order        Time  Payment     Total",
                "1002        19:05     CARD      9.00", DASHES, ""), printed(printer, 1, Printed::text));
    }

    @Test
    public void printAdSlipPrintsTheRenderedHtml() throws Exception {
        StandInPrinter printer = seiko();
        // The HTML is rendered to a bitmap. The expected records are one image and one cut.
        assertEquals("resolve: true", call(p -> fusion.printAdSlip(TestApp.networkPrinterJson(printer), "<h1>Half price</h1>", "1", p)));
        List<Printed> slip = printed(printer, 1, p -> p);
        assertEquals(2, slip.size());
        assertEquals("image", slip.get(0).kind());
        // The image text begins with its size; the width is 576 dots and the height is not
        // checked.
        assertTrue(slip.get(0).text().startsWith("576x"));
        // A non-zero black count shows the render produced visible pixels.
        assertTrue(slip.get(0).detail().matches("align=center black=[1-9][0-9]*"));

        // each HTML line of a receipt prints its own image
        printer.clear();
        // Two type-9 lines give two images and one cut, 3 records in all. The images must differ,
        // so each line is rendered from its own HTML.
        String twoSlips = "{\"data\":[" + line(9, "One line", 0, false) + "," + line(9, "Two<br>lines", 0, false) + "]}";
        assertEquals("resolve: true", call(p -> fusion.print(TestApp.networkPrinterJson(printer), twoSlips, "1", p)));
        List<String> images = printed(printer, 1, Printed::text);
        assertEquals(3, images.size());
        assertNotEquals(images.get(0), images.get(1));
    }

    @Test
    public void theSavedPrinterMovesToJavaScriptAndClearingRemovesIt() throws Exception {
        // Writes the older native preference that getSavedPrinterForMigration reads. It holds only
        // an IP address.
        RuntimeEnvironment.getApplication().getSharedPreferences("mtaprefile", Context.MODE_PRIVATE).edit()
                .putString("printer_info_key", "{\"ip_address\":\"127.0.0.1\"}").commit();
        // The module fills in name RP-D10, model 295, type NETWORK and the key built from them,
        // none of which were stored.
        assertEquals("resolve: {\"name\":\"RP-D10\",\"is_bonded\":false,\"type\":\"NETWORK\",\"ip_address\":\"127.0.0.1\",\"model\":295,"
                + "\"key\":\"NETWORK RP-D10 127.0.0.1\"}", call(fusion::getSavedPrinterForMigration));
        assertEquals("resolve: true", call(fusion::clearPrinterInformationFromNative));
        // After clearing, the migration call resolves with null rather than rejecting.
        assertEquals("resolve: null", call(fusion::getSavedPrinterForMigration));
    }

    @Test
    public void failedPrintsEmitPrinterErrorAndAUsbPrintWaitsForPermission() throws Exception {
        StandInPrinter gone = seiko();
        String json = TestApp.networkPrinterJson(gone);
        // The port stays assigned in the JSON but nothing listens, so the connection fails.
        gone.stop();
        // The promise is not checked; the failure is reported through a PrinterError event and a
        // toast.
        fusion.print(json, RECEIPT, "1", new JsPromise());
        assertTrue(TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        String message = "Please check your printer connection and try again";
        assertEquals(List.of("PrinterError: {message=" + message + "}"), app.js.events);
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        UsbDevice device = usbPrinter(false);
        StandInPrinter printer = seiko();
        fusion.print(USB_JSON, RECEIPT, "1", new JsPromise());
        // Permission was not granted, so the job raises a second event asking for it and parks the
        // item.
        assertTrue(TestApp.idleUntil(() -> app.js.events.size() == 2, 20000));
        assertEquals("PrinterError: {message=ASKING_USB_PERMISSION}", app.js.events.get(1));
        assertNotNull(fusion.getItemPrintOnUsbGranted());
        // Grants permission in the shadow before the broadcast, so the module's retry finds the
        // device usable.
        shadowOf(app.hostActivity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // The module's permission receiver listens for this action, and the granted extra makes it
        // print the parked item.
        app.hostActivity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the receiver on the main looper so the retry starts before the next step waits for
        // a link.
        shadowOf(Looper.getMainLooper()).idle();
        plug(nextUsbLink(), printer);
        assertEquals(RECEIPT_PRINTED, printed(printer, 1, Printed::toString));
        // Once the parked item has printed, it is cleared.
        assertNull(fusion.getItemPrintOnUsbGranted());
    }

    // With a null message the "message" key is left out, as RECEIPT's type-4 line needs.
    private static String line(int type, String message, int fontSize, boolean bold) {
        return "{\"receipt_line_type\":" + type + (message == null ? "" : ",\"message\":\"" + message + "\"")
                + ",\"fontSize\":" + fontSize + ",\"is_bold\":" + bold + "}";
    }

    private static String group(int orders, String total, int percent) {
        return "{\"orders\":\"" + orders + "\",\"total\":\"" + total + "\",\"percent\":\"" + percent + "\"}";
    }

    private static String order(String number, String time, String payment, String total) {
        return "{\"order_number\":\"" + number + "\",\"time\":\"2024-05-01 " + time + ":00\",\"payment\":\"" + payment
                + "\",\"total\":\"" + total + "\"}";
    }

    // Waits up to 10 s for the promise. The result string starts with resolve or reject, so one
    // assert covers both the code and the value.
    private static String call(Consumer<Promise> method) throws InterruptedException {
        JsPromise promise = new JsPromise();
        method.accept(promise);
        return promise.await(10000);
    }

    private StandInPrinter seiko() throws Exception {
        return start(new StandInPrinter("127.0.0.1", 0, false));
    }

    // Registering before start keeps tearDown's stop in reach even when start throws.
    private StandInPrinter start(StandInPrinter printer) throws Exception {
        printers.add(printer);
        return printer.start();
    }

    /** What the printer received, once it has made `cuts` cuts. */
    private static <T> List<T> printed(StandInPrinter printer, int cuts, Function<Printed, T> as) throws InterruptedException {
        // The timeout result is ignored on purpose: on a slow printer the records so far are
        // returned, and the caller's assertEquals then shows what did arrive.
        TestApp.idleUntil(() -> printer.records().stream().filter(p -> p.kind().equals("cut")).count() >= cuts, 20000);
        return printer.records().stream().map(as).collect(Collectors.toList());
    }

    private void wifi() {
        ConnectivityManager cm = app.hostActivity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A printer-class USB device (interface class 7 with a bulk OUT endpoint). */
    private UsbDevice usbPrinter(boolean permitted) {
        // Interface 0 with class 7, the USB printer class, and subclass 1 / protocol 2.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Endpoint address 0x01 has its direction bit clear, so it is bulk OUT endpoint 1 with a
        // 512-byte max packet.
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{printer});
        // The device name is USB_NAME and the product is RP-F10, matching the name in USB_JSON.
        UsbDevice device = new UsbDevice.Builder(USB_NAME, 1, 2, 0, 0, 0, "maker", "RP-F10", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // permitted decides whether the app may open the device at once or must ask first.
        shadowOf(app.hostActivity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private static InputStream nextUsbLink() throws InterruptedException {
        // Waits up to 20 s for the app to claim an interface; null means no link was opened.
        InputStream link = ShadowUsbLink.links.poll(20, TimeUnit.SECONDS);
        assertNotNull("the app opened no USB link", link);
        return link;
    }

    // Counts bytes the app has written that no cable has read yet. On an IOException it returns
    // -1, so a wait for "> 0" keeps waiting.
    private static int pending(InputStream link) {
        try {
            return link.available();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Carries what the app sends over a USB link to the stand-in printer, as a cable would. */
    private void plug(InputStream link, StandInPrinter printer) {
        Thread cable = new Thread(() -> {
            try (Socket socket = new Socket("127.0.0.1", printer.port())) {
                byte[] buf = new byte[256];
                for (int n; (n = link.read(buf)) > 0; ) {
                    socket.getOutputStream().write(buf, 0, n);
                }
            } catch (Exception e) {
                // unplugged
            }
        });
        // Daemon, so a cable still blocked on its link cannot keep the test JVM running.
        cable.setDaemon(true);
        cables.add(cable);
        cable.start();
    }
}
