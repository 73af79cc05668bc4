/*
 * Receives a print job's start, error and completion events, each carrying its PrinterLog.
 */
package com.t2s.mytakeaway.printer.manager

interface T2SPrinterManagerCallback {
    fun onPrintStarted(log: PrinterLog)
    fun onPrintError(message: String, log: PrinterLog)
    fun onPrintCompleted(log: PrinterLog)
}
