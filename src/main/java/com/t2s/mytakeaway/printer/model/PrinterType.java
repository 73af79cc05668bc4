/*
 * A printer record that Gson and Java serialization can persist, built from either a Seiko
 * PrinterInfo or a Star PortInfo discovery result. Each constructor copies the connection details
 * and then derives mPrinterKey from the type, name and type-specific address through identifier().
 * The setters change those inputs but leave mPrinterKey as it was, so callers must call
 * resetPrinterIdentifier() after editing them to keep the key in step. getPrinter() turns the
 * stored fields back into a Seiko PrinterInfo for connecting.
 */
package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.starmicronics.stario.PortInfo;
import com.t2s.mytakeaway.printer.labelprinter.util.ModelCapability;
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions;

import java.io.Serializable;

public class PrinterType implements Serializable {

    @SerializedName("name")
    private String mPrinterName;
    @SerializedName("bluetooth_address")
    private String mPrinterBluetoothAddress;
    @SerializedName("is_bonded")
    private boolean mPrinterBluetoothBonded;
    @SerializedName("mac_address")
    private String mPrinterMacAddress;
    @SerializedName("type")
    private String mPrinterType;
    @SerializedName("port_name")
    private String mPortName;
    @SerializedName("ip_address")
    private String mPrinterIpAddress;
    @SerializedName("device_path")
    private String mPrinterDevicePath;
    @SerializedName("model")
    private int mPrinterModel = 0;
    /**
     * Fixed when the object is built; later changes reach it only through
     * resetPrinterIdentifier().
     */
    @SerializedName("key")
    private String mPrinterKey;

    public PrinterType() {
    }

    public PrinterType(String printerType, PrinterInfo printerInfo, String modelName) {
        // A null or empty modelName falls back to the SDK's model name.
        this.mPrinterName = TextUtils.isEmpty(modelName) ? printerInfo.getPrinterModelName() : modelName;
        this.mPrinterBluetoothAddress = printerInfo.getBluetoothAddress();
        this.mPrinterModel = printerInfo.getPrinterModel();
        this.mPrinterBluetoothBonded = printerInfo.getIsBonded();
        this.mPrinterMacAddress = printerInfo.getMacAddress();
        this.mPrinterIpAddress = printerInfo.getIpAddress();
        this.mPrinterDevicePath = printerInfo.getDevicePath();
        this.mPrinterType = printerType;
        // Must run last, because identifier() reads the type, name and address fields set above.
        this.mPrinterKey = identifier();
    }

    public PrinterType(String printerType, PortInfo port) {
        mPrinterName = port.getModelName();
        mPortName = port.getPortName();
        // Drops the first four characters of the port name. "TCP:" followed by a host gives just
        // the host, and a port name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        mPrinterIpAddress = port.getPortName().substring("TCP:".length());
        mPrinterMacAddress = port.getMacAddress();
        this.mPrinterModel = ModelCapability.getModel(port.getModelName());
        mPrinterType = printerType;
        this.mPrinterKey = identifier();
    }

    public String getmPrinterName() {
        return mPrinterName;
    }

    public String getmPrinterBluetoothAddress() {
        return mPrinterBluetoothAddress;
    }

    public String getmPrinterMacAddress() {
        return mPrinterMacAddress;
    }

    public String getmPrinterIpAddress() {
        return mPrinterIpAddress;
    }

    public PrinterInfo getPrinter() {
        // A non-empty Bluetooth address chooses the Bluetooth form. Otherwise the MAC and IP form
        // is used, even when both of those are null.
        if (TextUtils.isEmpty(mPrinterBluetoothAddress)) {
            return new PrinterInfo(mPrinterName, mPrinterMacAddress, mPrinterIpAddress);
        } else {
            return new PrinterInfo(mPrinterName, mPrinterBluetoothAddress, true);
        }
    }

    public String getPrinterType() {
        return mPrinterType;
    }

    public String getPortName() {
        return mPortName;
    }

    public String getmPrinterDevicePath() {
        return mPrinterDevicePath;
    }

    public void setmPrinterBluetoothBonded(boolean mPrinterBluetoothBonded) {
        this.mPrinterBluetoothBonded = mPrinterBluetoothBonded;
    }

    public void setPrinterType(String mPrinterType) {
        this.mPrinterType = mPrinterType;
    }

    public void setmPrinterName(String mPrinterName) {
        this.mPrinterName = mPrinterName;
    }

    public void setmPrinterBluetoothAddress(String mPrinterBluetoothAddress) {
        this.mPrinterBluetoothAddress = mPrinterBluetoothAddress;
    }

    public void setmPrinterMacAddress(String mPrinterMacAddress) {
        this.mPrinterMacAddress = mPrinterMacAddress;
    }

    public void setmPrinterDevicePath(String mPrinterDevicePath) {
        this.mPrinterDevicePath = mPrinterDevicePath;
    }

    public void setmPrinterIpAddress(String mPrinterIpAddress) {
        this.mPrinterIpAddress = mPrinterIpAddress;
    }

    public boolean ismPrinterBluetoothBonded() {
        return mPrinterBluetoothBonded;
    }

    public String identifier() {
        String address = uniqueAddress();

        // String concatenation writes a null field as "null". trim() removes the trailing space
        // that is left when uniqueAddress() returns "".
        String identifier = mPrinterType + " " + mPrinterName + " " + address;
        return identifier.trim();
    }

    public String uniqueAddress() {
        String address = "";
        // The address comes from whichever of the type checks in PrinterCommonFunctions matches
        // first. When none of them match, the result is the empty string.
        if (PrinterCommonFunctions.INSTANCE.isBluetoothPrinter(mPrinterType)) {
            address = mPrinterBluetoothAddress;
        } else if (PrinterCommonFunctions.INSTANCE.isNetworkPrinter(mPrinterType)) {
            address = mPrinterIpAddress;
        } else if (PrinterCommonFunctions.INSTANCE.isUsbPrinter(mPrinterType)) {
            // USB printers have no unique address
        }
        return address;
    }

    public String getmPrinterKey() {
        return mPrinterKey;
    }

    /**
     * Call this after changing the type, name or address so the stored key matches them again.
     */
    public void resetPrinterIdentifier() {
        mPrinterKey = identifier();
    }

    public int getPrinterModel() {
        return mPrinterModel;
    }

    public void setmPrinterModel(int mPrinterModel) {
        this.mPrinterModel = mPrinterModel;
    }
}
