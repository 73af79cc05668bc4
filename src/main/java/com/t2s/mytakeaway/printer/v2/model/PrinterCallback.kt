/*
 * Receives the start and results of printer discovery and the outcome of connecting to a chosen
 * printer.
 */
package com.t2s.mytakeaway.printer.v2.model

import com.t2s.mytakeaway.printer.model.PrinterType

interface PrinterCallback{

    fun onPrinterSuccess(printers: ArrayList<PrinterType>)

    fun onPrinterFailure(msg: String)

    fun onDiscoveryStarted()

    fun onConnected(printer: PrinterType)

    fun onConnectionFailure(printer: PrinterType?, msg: String)
}
