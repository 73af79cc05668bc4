package com.t2s.mytakeaway.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.model.ReceiptObject;
import com.t2s.mytakeaway.printer.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.StandInPrinter;

/** The rules the Seiko print jobs rest on: EpsonPrinter's connect path and its copies. */
@RunWith(RobolectricTestRunner.class)
public class EpsonPrinterTest {

    /**
     * A failing connect call adds its error code in parentheses after this text, as
     * failuresTellTheUser checks with -3.
     */
    private static final String NOT_CONNECTED = "Please check your printer connection and try again";
    /**
     * Holds the address discovery is to try; only the rediscovery test sets it.
     */
    private static final String HOSTS = "seiko.discovery.hosts";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Ui ui = new Ui();
    private StandInPrinter printer;
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        printer = TestApp.seikoPrinter();
        // Clearing the static INSTANCE makes getInstance give this test an instance for its own
        // activity rather than one left by an earlier test.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "INSTANCE", null);
        prefs = PreferenceHelper.Companion.getInstance(activity);
    }

    @After
    public void tearDown() {
        printer.stop();
        System.clearProperty(HOSTS);
    }

    @Test
    public void networkPrinterUsesItsStoredPathElseRediscoversAndKeepsIt() throws Exception {
        // A port that was bound and then closed, so the configured address refuses the connection.
        int dead = deadPort();
        prefs.putLastNetworkPath("00:00:5E:00:53:99", "127.0.0.1:" + printer.port());
        assertEquals("connected", connect(epson(network(dead, "00:00:5E:00:53:99"), null)));

        // nothing stored for the stand-in's MAC: -21, then discovery through the setting finds it
        System.setProperty(HOSTS, "127.0.0.1:" + printer.port());
        assertEquals("connected", connect(epson(network(dead, "00:00:5E:00:53:01"), null)));
        // The found path is read back with the MAC in lower case, though it was configured in
        // upper case.
        assertEquals("127.0.0.1:" + printer.port(), prefs.getLastNetworkPath("00:00:5e:00:53:01"));
    }

    @Test
    public void usbPrinterUsesTheStoredPathAndAsksForPermission() throws Exception {
        UsbManager usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // Added without permission granted: the connect stops at asking for it, and that is the
        // message shown.
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/002"), false);
        PrinterType configured = printer("{'type':'USB','name':'RP-F10','device_path':'/dev/bus/usb/001/002'}");
        assertEquals("ASKING_USB_PERMISSION", connect(epson(configured, null)));

        // A second device, this one with permission; storing its path makes the connect use it
        // instead of the configured path, which still lacks permission.
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/003"), true);
        prefs.putLastUsbPath("/dev/bus/usb/001/003");
        assertEquals("connected", connect(epson(configured, null)));
    }

    @Test
    public void failuresTellTheUser() throws Exception {
        assertEquals("This printer is not supported", connect(epson(printer("{'type':'NETWORK','name':'TM-T88'}"), null)));
        // -21 and nothing discovered
        assertEquals(NOT_CONNECTED, connect(epson(network(deadPort(), null), null)));
        printer.setOnline(false);
        assertEquals(NOT_CONNECTED, connect(epson(network(printer.port(), null), null)));
        // A manager whose connect throws; its code -3 in the message tells this failure apart from
        // the ones above.
        PrinterManager failing = new PrinterManager(activity) {
            @Override
            public void connect(int model, String address) throws PrinterException {
                throw new PrinterException(-3, "refused");
            }
        };
        assertEquals(NOT_CONNECTED + " (-3)", connect(epson(network(printer.port(), null), failing)));
    }

    @Test
    public void eachCopyEndsInACutAndACancelledJobStopsBeforeTheNextCopy() throws Exception {
        ReceiptObject receipt = new Gson().fromJson(json("{'data':[{'receipt_line_type':1,'message':'Thank you','fontSize':12}]}"), ReceiptObject.class);
        EpsonPrinter epson = epson(network(printer.port(), null), null);
        assertEquals("connected", connect(epson));
        epson.setCopies(2);
        epson.doPrint(receipt);
        assertTrue(ui.completed);
        assertEquals(List.of("text Thank you", "cut ", "text Thank you", "cut "), printed(2));

        // Drops the first job's records, so printed() counts only this job's cut.
        printer.clear();
        // Ui is shared by both jobs, so completed must be reset for the check that the cancelled
        // job never completes.
        ui.completed = false;
        // connect resets the check count, so the first isCancelled call lets a copy through and
        // the second reports cancelled, leaving one copy of three.
        ui.copiesBeforeCancel = 1;
        assertEquals("connected", connect(epson));
        epson.setCopies(3);
        epson.doPrint(receipt);
        assertFalse(ui.completed);
        assertEquals(List.of("text Thank you", "cut "), printed(1));
    }

    @Test
    public void everyImageOfAReceiptIsLoadedAndPrinted() throws Exception {
        StringBuilder lines = new StringBuilder();
        // The heights differ so that the check shows the printed size comes from the printer's
        // request, not from the file.
        for (int height : new int[]{40, 80}) {
            File image = new File(activity.getFilesDir(), "logo" + height + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(576, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Type 6 lines carry the image file's path in message.
            lines.append(lines.length() == 0 ? "" : ",").append("{'receipt_line_type':6,'contains_second_language':true,'message':'")
                    .append(image.getAbsolutePath()).append("'}");
        }
        EpsonPrinter epson = epson(network(printer.port(), null), null);
        assertEquals("connected", connect(epson));
        epson.doPrint(new Gson().fromJson(json("{'data':[" + lines + "]}"), ReceiptObject.class));
        // each loaded at the 576x300 the printer asks for
        assertEquals(List.of("image 576x300", "image 576x300", "cut "), printed(1));
    }

    /** What the stand-in printed as "kind text", once it has the given number of cuts. */
    private List<String> printed(int cuts) throws Exception {
        // Records may arrive after doPrint returns, so this waits up to 5000 ms for the expected
        // number of cuts before reading every record.
        TestApp.idleUntil(() -> printer.records().stream().filter(p -> p.kind().equals("cut")).count() >= cuts, 5000);
        return printer.records().stream().map(p -> p.kind() + " " + p.text()).collect(Collectors.toList());
    }

    private EpsonPrinter epson(PrinterType type, PrinterManager manager) {
        // Tests pass a null manager except failuresTellTheUser, which passes one whose connect
        // throws.
        EpsonPrinter epson = new EpsonPrinter(activity, type, true, manager);
        epson.setInterface(ui);
        return epson;
    }

    /** "connected", or the message the user was shown. */
    private String connect(EpsonPrinter epson) throws Exception {
        BlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
        // Messages and the cancel counter are reset per attempt, so each result reflects only this
        // connect.
        ui.messages.clear();
        ui.checks = 0;
        epson.tryConnect((ok, e) -> result.add(ok));
        // A timeout gives null, and the result is then whatever messages were shown, joined with "
        // | ", possibly none.
        Boolean ok = result.poll(20, TimeUnit.SECONDS);
        return Boolean.TRUE.equals(ok) ? "connected" : String.join(" | ", ui.messages);
    }

    private static PrinterType network(int port, String mac) {
        // mac_address is written only when one is given.
        return printer("{'type':'NETWORK','name':'RP-F10','ip_address':'127.0.0.1:" + port + "'"
                + (mac == null ? "" : ",'mac_address':'" + mac + "'") + "}");
    }

    private static PrinterType printer(String json) {
        return new Gson().fromJson(json(json), PrinterType.class);
    }

    private static String json(String singleQuoted) {
        // Tests write JSON with single quotes; swapping every one for a double quote means no
        // value may contain an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    private static int deadPort() throws Exception {
        // Port 0 lets the system choose a free port; closing the socket at once leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** A printer-class USB device with a bulk OUT endpoint. */
    private static UsbDevice usbPrinter(String name) {
        // A printer-class interface with one bulk endpoint at address 0x01, an OUT endpoint, with
        // 64-byte packets.
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        return new UsbDevice.Builder(name, 0x0619, 0x0115, 0, 0, 0, "maker", "RP-F10", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** PrinterActivity's part: records messages; cancels after copiesBeforeCancel copies. */
    private static class Ui implements PrinterResponseCallback {
        final List<String> messages = new CopyOnWriteArrayList<>();
        volatile boolean completed;
        /**
         * copiesBeforeCancel defaults to never cancelling; checks counts isCancelled calls since
         * the last connect.
         */
        int copiesBeforeCancel = Integer.MAX_VALUE, checks;

        @Override public void showErrorMessageToUser(String message) { messages.add(message); }
        /**
         * False for the first copiesBeforeCancel calls, then true on every call after them.
         */
        @Override public boolean isCancelled() { return checks++ >= copiesBeforeCancel; }
        @Override public void printCompleted() { completed = true; }
        @Override public void printerConnected(PrinterType printerType) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onCancelled() { }
    }
}
