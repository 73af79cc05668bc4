/*
 * Lets a listener hear of cancel requests, a connected printer, and messages for the user.
 */
package com.t2s.mytakeaway.printer.v2.model

import com.t2s.mytakeaway.printer.model.PrinterType

interface PrinterReadyCallback {
    fun onCancelledRequested()
    fun onPrinterConnected(printer: PrinterType)
    fun showMessageToUser(message: String)
}
