/*
 * Asks Communication.retrieveStatus for the status of a Star label printer the moment it is
 * constructed, and maps the reported status to onConnected or an onConnectionFailure message.
 * Context, callback and printer are held only through weak references, and the status handler
 * stays silent once any of them has been collected. The handler reports through the callback
 * parameter it captured, while mCallback only decides whether it reports. isCancelled is just a
 * flag: it does not stop the query, it only suppresses the result.
 */
package com.t2s.mytakeaway.printer.v2.task

import android.content.Context

import com.starmicronics.stario.StarPrinterStatus
import com.t2s.mytakeaway.printer.labelprinter.util.Communication
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback

import java.lang.ref.WeakReference

/**
 * This class handles the LabelPrinter connection tasks.
 */

class LabelPrinterConnectionTask(context: Context, printer: PrinterType?, callback: PrinterCallback? = null) {


    private val mContext: WeakReference<Context> = WeakReference(context)
    private val mCallback: WeakReference<PrinterCallback?> = WeakReference(callback)
    private val mPrinter: WeakReference<PrinterType?> = WeakReference(printer)

    /**
     * Set by the owner to cancel, and checked in onStatus before any result is sent.
     */
    var isCancelled: Boolean = false

    init {
        Communication.retrieveStatus(
            LabelPrinterConnectionTask::class.java,
            printer?.portName,
            "",
            5000, context,
            object : Communication.StatusCallback {
                override fun onStatus(printerStatus: StarPrinterStatus?) {

                    // All three references must still resolve, otherwise the result is dropped.
                    if (mContext.get() != null && mCallback.get() != null && mPrinter.get() != null) {
                        val printer = mPrinter.get()
                        if (printer != null) {
                            if (isCancelled) {
                                return
                            }
                            // Example: an online status calls onConnected, a null status gives
                            // ERR_PRINTER_NOT_CONNECTED, and an offline status gives
                            // ERR_PRINTER_OFFLINE.
                            if (printerStatus != null && !printerStatus.offline) {
                                callback?.onConnected(printer)
                                return
                            } else {
                                if (printerStatus == null) {
                                    callback?.onConnectionFailure(printer, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED))
                                    return
                                } else {
                                    if (printerStatus.offline) {
                                        callback?.onConnectionFailure(printer, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_OFFLINE))
                                        return
                                    } else {
                                        callback?.onConnectionFailure(printer, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED))
                                        return
                                    }
                                }
                            }
                        }
                        // Reached only if the printer reference is cleared between the two reads,
                        // in which case a failure with no printer is sent unless cancelled.
                        if (!isCancelled) {
                            callback?.onConnectionFailure(null, PrintError.getPrintErrorMessage(PrintError.ERR_PRINTER_NOT_CONNECTED))
                        }
                    }

                }
            })
    }
}
