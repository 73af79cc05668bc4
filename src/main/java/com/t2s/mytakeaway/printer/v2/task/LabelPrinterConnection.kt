/*
 * Checks a Star label printer by opening a StarIO port on its port name, reading the status once
 * and releasing the port, then reports through PrinterCallback. run() is called from init, so
 * constructing the object performs the whole check synchronously on the calling thread. run()
 * locks on the PrinterType it was given, so instances built from the same PrinterType object never
 * probe at once. resultSendCallback turns the status, or its absence, into onConnected or an
 * onConnectionFailure message.
 */
package com.t2s.mytakeaway.printer.v2.task

import android.content.Context

import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.stario.StarPrinterStatus
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback

class LabelPrinterConnection(context: Context?, printerType: PrinterType, callback: PrinterCallback?) {

    private var mPortName: String? = null
    private var mPortSettings: String  = ""
    /**
     * Timeout handed to StarIOPort.getPort when the port is opened.
     */
    private var mTimeout: Int = 5000
    private var mContext: Context?

    private val mLock: PrinterType = printerType
    /**
     * Open port, set only inside run() and cleared again once its status has been read.
     */
    private var mPort: StarIOPort? = null

    private var mPrinterType: PrinterType
    private var mCallback: PrinterCallback? = callback


    init {
        this.mContext = context
        this.mPortName = printerType.portName
        this.mPrinterType = printerType
        // Runs last, after the port name, printer and callback fields are set, because run() reads
        // them.
        run()
    }


    /**
     * method run to make the Star printer Bluetooth or Network connection
     */
    fun run() {
        synchronized(mLock) {
            var status: StarPrinterStatus? = null
            var port: StarIOPort?
            try {
                // Each run leaves mPort null before returning, so every call opens a fresh port.
                if (mPort == null) {

                    // Without a port name nothing is opened, and the null status is reported as
                    // ERR_PRINTER_NOT_CONNECTED.
                    if (mPortName == null) {
                        resultSendCallback(null, mPrinterType, mCallback)
                        return
                    }

                    mPort = StarIOPort.getPort(mPortName, mPortSettings, mTimeout, mContext)
                }

                port = mPort

                if (port == null) {
                    resultSendCallback(null, mPrinterType, mCallback)
                    return
                }

                // A StarIOPortException from opening or reading is swallowed below, leaving status
                // null so the check reports not connected.
                status = port.retreiveStatus()
            } catch (e: StarIOPortException) {

            }

            // Re-read mPort because the exception may have been thrown before or after the port
            // was opened.
            port = mPort

            // The port is released once the status has been read.
            if (port != null && mPortName != null) {
                try {
                    StarIOPort.releasePort(port)
                } catch (ignore: StarIOPortException) {
                }

                mPort = null
            }

            resultSendCallback(status, mPrinterType, mCallback)
        }
    }

    companion object {

        /**
         * Notify the connection result or error from the retrieved printer status.
         * @param status is the printer status, or null if it couldn't be read.
         */
        private fun resultSendCallback(status: StarPrinterStatus?, printerType: PrinterType, callback: PrinterCallback?) {
            // Example: an online status calls onConnected, a null status gives
            // ERR_PRINTER_NOT_CONNECTED, and an offline status gives ERR_PRINTER_OFFLINE.
            if (status != null && !status.offline) {
                // Positive Callback for successful connection
                callback?.onConnected(printerType)
            } else {
                // Error callback for connection error
                if (status == null) {
                    callback?.onConnectionFailure(printerType, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED))
                } else {
                    if (status.offline) {
                        callback?.onConnectionFailure(printerType, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_OFFLINE))
                    } else {
                        callback?.onConnectionFailure(printerType, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED))
                    }
                }

            }
        }
    }
}
