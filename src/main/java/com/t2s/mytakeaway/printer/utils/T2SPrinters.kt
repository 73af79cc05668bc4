/*
 * Defines the printer type strings that PrinterCommonFunctions compares. Seiko types use bare
 * connection names, label types add a "LABEL-" prefix, and all matching is case-sensitive.
 */
package com.t2s.mytakeaway.printer.utils

object T2SPrinters {
    const val NONE: String = "NONE"

    const val SEIKO_BLUETOOTH: String = "BLUETOOTH"
    const val SEIKO_NETWORK: String = "NETWORK"
    const val SEIKO_USB: String = "USB"

    const val LABEL_BLUETOOTH: String = "LABEL-BLUETOOTH"
    const val LABEL_NETWORK: String = "LABEL-NETWORK"
    const val LABEL_USB: String = "LABEL-USB"

    const val CITAQ: String = "CITAQ"
    const val A920: String = "A920"
}
