/*
 * Sorts printer type strings from T2SPrinters by family (custom, label, Seiko) and by connection
 * (Bluetooth, network, USB). Each check uses Kotlin's null-safe String?.equals, so a null type
 * returns false instead of throwing, and matching is case-sensitive. The PrinterType overloads
 * pass on its printerType field.
 */
package com.t2s.mytakeaway.printer.utils

import com.t2s.mytakeaway.printer.model.PrinterType

object PrinterCommonFunctions {
    /**
     * PRINTER_LIST holds NONE plus the three Seiko connections. FUSION_PRINTER_LIST holds only the
     * network and USB Seiko types.
     */
    val PRINTER_LIST = arrayListOf(T2SPrinters.NONE, T2SPrinters.SEIKO_BLUETOOTH, T2SPrinters.SEIKO_NETWORK, T2SPrinters.SEIKO_USB)
    val FUSION_PRINTER_LIST = arrayListOf(T2SPrinters.SEIKO_NETWORK, T2SPrinters.SEIKO_USB)
    fun isCustomPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.CITAQ) || printerType.equals(T2SPrinters.A920)
    }

    fun isLabelPrinter(printerType: PrinterType?): Boolean {
        return isLabelPrinter(printerType?.printerType)
    }

    fun isLabelPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.LABEL_BLUETOOTH) || printerType.equals(T2SPrinters.LABEL_NETWORK) || printerType.equals(
            T2SPrinters.LABEL_USB
        )
    }

    fun isSeikoPrinter(printerType: PrinterType?): Boolean {
        return isSeikoPrinter(printerType?.printerType)
    }

    fun isSeikoPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.SEIKO_BLUETOOTH) || printerType.equals(T2SPrinters.SEIKO_NETWORK) || printerType.equals(
            T2SPrinters.SEIKO_USB
        )
    }

    /**
     * The connection checks cover both Seiko and label types, so LABEL-USB also counts as a USB
     * printer. NONE, CITAQ and A920 match no connection.
     */
    fun isBluetoothPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.SEIKO_BLUETOOTH) || printerType.equals(T2SPrinters.LABEL_BLUETOOTH)
    }

    fun isNetworkPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.SEIKO_NETWORK) || printerType.equals(T2SPrinters.LABEL_NETWORK)
    }

    fun isUsbPrinter(printerType: String?): Boolean {
        return printerType.equals(T2SPrinters.SEIKO_USB) || printerType.equals(T2SPrinters.LABEL_USB)
    }
}
