/*
 * Checks USBPrinter against Robolectric's UsbManager shadow. The device helper builds minimal
 * devices, each with one interface of a chosen class and one bulk OUT endpoint. The single test
 * walks one printer through finding, a refused send without permission, the permission broadcast,
 * a successful send and destroyPrinter. At each step it reads the messages USBPrinter passes to
 * its callback.
 */
package com.t2s.mytakeaway.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USBPrinterTest {

    /** A USB device with one interface of the given class and a bulk OUT endpoint. */
    static UsbDevice device(String name, int interfaceClass) {
        // One interface, number 0, whose class is the only thing that differs between the two
        // devices the test adds.
        UsbInterface itf = new UsbInterface(0, 0, null, interfaceClass, 0, 0);
        // Endpoint address 0x01 has the direction bit clear, so it is an OUT endpoint, using bulk
        // transfers of up to 64 bytes.
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new Parcelable[]{itf});
        // Both devices share these vendor, product and serial values, so only the name and the
        // interface class tell them apart.
        return new UsbDevice.Builder(name, 0x6868, 0x0600, 0, 0, 0, "maker", "device", "1.0",
                new UsbConfiguration[]{config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    /** The printer-class device is found among others, permission is asked, then data reaches it. */
    @Test
    public void findsThePrinterAsksPermissionAndSendsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice printer = device("/dev/bus/usb/001/001", UsbConstants.USB_CLASS_PRINTER);
        // The mass-storage device comes first and already has permission, so the printer must be
        // picked by its interface class, not by list order or permission.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_MASS_STORAGE), true); // listed first
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        List<String> messages = new ArrayList<>();
        USBPrinter usbPrinter = USBPrinter.getInstance();
        usbPrinter.setCallback(messages::add);
        byte[] data = "Hello USB printer\n".getBytes();

        usbPrinter.initPrinter(app);
        String said = String.join("", messages);
        assertTrue(said, said.contains("Have USB printer") && said.contains("/dev/bus/usb/001/001"));
        assertFalse(said, said.contains("/dev/bus/usb/001/002"));
        assertTrue(said, said.contains("have not the permission"));
        // FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null result shows that
        // initPrinter registered a permission request for this action.
        PendingIntent request = PendingIntent.getBroadcast(app, 0,
                new Intent("com.citaq.usbprinter.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("permission requested", request);
        // With no permission no connection is open, so the send must report failure.
        usbPrinter.sendMessageToPoint(data);
        assertEquals("Data can not sent!\n", messages.get(messages.size() - 1));

        // The user grants it: the system answers through the requested broadcast.
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        // Sending the stored PendingIntent with the device and the granted extra stands in for the
        // system's answer, and idling the main looper delivers it to USBPrinter.
        request.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, printer)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.toString(), messages.contains("Open USB printer success！\n"));

        usbPrinter.sendMessageToPoint(data); // less than the 1 KB pipe holds
        UsbDeviceConnection connection = ReflectionHelpers.getField(usbPrinter, "mUsbDeviceConnection");
        // The shadow connection records what is written to the OUT endpoint, so exactly the sent
        // bytes must come back, in order.
        assertArrayEquals(data, shadowOf(connection).getOutgoingDataStream().readNBytes(data.length));
        assertEquals("Data send OK！\n", messages.get(messages.size() - 1));
        // After destroyPrinter a send fails again with the same message as before permission.
        usbPrinter.destroyPrinter();
        usbPrinter.sendMessageToPoint(data);
        assertEquals("Data can not sent!\n", messages.get(messages.size() - 1));
    }
}
