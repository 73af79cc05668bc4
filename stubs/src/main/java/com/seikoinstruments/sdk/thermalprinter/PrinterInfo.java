// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; one printer,
// as PrinterType builds it or as discovery finds it.
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterInfo {
    private final String printerModelName;
    private final int printerModel;
    private final String bluetoothAddress;
    private final boolean isBonded;
    private final String macAddress;
    private final String ipAddress;
    private final String devicePath;

    PrinterInfo(String name, int model, String bluetoothAddress, boolean isBonded, String macAddress,
                String ipAddress, String devicePath) {
        this.printerModelName = name;
        this.printerModel = model;
        this.bluetoothAddress = bluetoothAddress == null ? "" : bluetoothAddress;
        this.isBonded = isBonded;
        this.macAddress = macAddress == null ? "" : macAddress;
        this.ipAddress = ipAddress == null ? "" : ipAddress;
        this.devicePath = devicePath == null ? "" : devicePath;
    }

    /** A network printer. */
    public PrinterInfo(String name, String macAddress, String ipAddress) {
        this(name, 0, null, false, macAddress, ipAddress, null);
    }

    /** A Bluetooth printer. */
    public PrinterInfo(String name, String bluetoothAddress, boolean isBonded) {
        this(name, 0, bluetoothAddress, isBonded, null, null, null);
    }

    public String getPrinterModelName() {
        return printerModelName;
    }

    /** The model number (295, 297, 301, ...), 0 when unknown. */
    public int getPrinterModel() {
        return printerModel;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public boolean getIsBonded() {
        return isBonded;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /** The UsbManager device name of a USB printer. */
    public String getDevicePath() {
        return devicePath;
    }
}
