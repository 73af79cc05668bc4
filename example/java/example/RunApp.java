/*
 * Starts the app as its hosts would (README "Start the app"); not a test. Android is Robolectric: it brings
 * the app up from its manifest. This class plays JavaScript's part and no more: it takes the modules from
 * the app's own package through the JavaScript host stand-in (stubs/host) and calls them by name with the
 * JSON of example/printer.json and example/receipt.json, on a stand-in printer (stubs/printer) on loopback.
 *   mvn -B test -Dtest=RunApp
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Promise;
import com.t2s.mytakeaway.printer.FusionPrinterModule;
import com.t2s.mytakeaway.printer.SeikoPrinterModule;
import com.t2s.mytakeaway.printer.USBPrinter;
import com.t2s.t2sproduct.tv.DeviceInfoModule;
import com.t2s.t2sproduct.tv.MainActivity;
import com.t2s.t2sproduct.tv.MainPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import jshost.JsHost;
import jshost.ShadowArguments;
import jshost.ShadowReactActivityDelegate;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowReactActivityDelegate.class})
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(((ReactApplication) app).getReactNativeHost(), "getPackages");
        say(app.getClass().getSimpleName() + " up from the manifest; its React packages: "
                + packages.stream().map(p -> p.getClass().getSimpleName()).collect(Collectors.joining(", ")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // React Native's instance needs native libraries the JVM lacks: the activity only names its component
        say("MainActivity: React Native would now run the JavaScript component " + ShadowReactActivityDelegate.loaded);
        JsHost js = new JsHost(app).load(new MainPackage()); // as React Native takes the app's package
        js.resume(activity);
        StandInPrinter printer = new StandInPrinter("127.0.0.1", 0, false).start();
        String printerJson = Files.readString(Path.of("example/printer.json")).replace("{port}", "" + printer.port());
        String receipt = Files.readString(Path.of("example/receipt.json"));
        try {
            JsHost.JsCallback model = new JsHost.JsCallback();
            js.<DeviceInfoModule>module("DeviceInformation").getModel(model);
            say("DeviceInformation.getModel(callback) -> callback(" + model.args[0] + ")");
            FusionPrinterModule fusion = js.module("FusionPrinter");
            say("FusionPrinter.print(printer.json, receipt.json, \"2\") -> " + call(p -> fusion.print(printerJson, receipt, "2", p)));
            received(printer, () -> printer.records().stream().filter(r -> r.kind().equals("cut")).count() == 2);

            // The printer an earlier native setup saved, as the app keeps it
            app.getSharedPreferences("mtaprefile", Context.MODE_PRIVATE).edit().putString("printer_info_key", printerJson).commit();
            say("SeikoPrinter.openCashDrawer()");
            js.<SeikoPrinterModule>module("SeikoPrinter").openCashDrawer();
            received(printer, () -> printer.records().stream().anyMatch(r -> r.kind().equals("drawer")));
            say("FusionPrinter.getSavedPrinterForMigration() -> " + call(fusion::getSavedPrinterForMigration));
            printer.stop();
            say("(stand-in printer off) FusionPrinter.print(printer.json, receipt.json, \"1\") -> " + call(p -> fusion.print(printerJson, receipt, "1", p)));
            idleUntil(() -> !js.events.isEmpty());
            js.events.forEach(e -> say("event " + e));
        } finally {
            printer.stop();
        }
        usbPrinter(app);
    }

    /** USBPrinter, a library class nothing in the app calls: a printer-class USB device is found, asked for and sent bytes. */
    private static void usbPrinter(Application app) throws Exception {
        UsbInterface itf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{itf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x6868, 0x0600, 0, 0, 0, "maker", "USB printer", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(device, false); // plugged in (Robolectric's UsbManager), not yet allowed
        USBPrinter printer = USBPrinter.getInstance();
        printer.setCallback(m -> { if (!m.isBlank()) say("USBPrinter: " + m.trim().replaceAll("(?s)(.{100}).+", "$1 ...")); });
        printer.initPrinter(app);
        say("(the user allows access; the system answers the request it was sent)");
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent("com.citaq.usbprinter.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE);
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        byte[] data = "Hello from USBPrinter\n".getBytes();
        printer.sendMessageToPoint(data); // less than the 1 KB that Robolectric's USB pipe holds
        UsbDeviceConnection link = ReflectionHelpers.getField(printer, "mUsbDeviceConnection");
        say("USB printer received: " + new String(shadowOf(link).getOutgoingDataStream().readNBytes(data.length)).trim());
        printer.destroyPrinter();
    }

    private static String call(Consumer<Promise> method) throws InterruptedException {
        JsHost.JsPromise promise = new JsHost.JsPromise();
        method.accept(promise);
        return promise.await(20000);
    }

    /** Prints what the stand-in printer received once the condition holds (results arrive on the main looper). */
    private static void received(StandInPrinter printer, BooleanSupplier done) throws InterruptedException {
        idleUntil(done);
        printer.records().forEach(r -> say("  printer received: " + r));
        printer.clear();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
