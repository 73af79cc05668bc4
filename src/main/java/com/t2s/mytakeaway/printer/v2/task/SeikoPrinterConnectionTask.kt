/*
 * Connects a PrinterManager to a saved printer off the main thread, then reports the outcome to a
 * PrinterCallback on the main thread. doInBackground picks a connect overload from the printer's
 * type string, using its IP address, device path or Bluetooth address. onPostExecute turns the
 * Boolean into onConnected or a failure message for that type. Context, printer, manager and
 * callback are all held weakly, so the task never keeps them alive. Once one of them is collected,
 * the task either returns false or reports nothing.
 */
package com.t2s.mytakeaway.printer.v2.task

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import com.seikoinstruments.sdk.thermalprinter.PrinterException
import com.seikoinstruments.sdk.thermalprinter.PrinterManager
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintUtils
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback
import java.lang.ref.WeakReference

class SeikoPrinterConnectionTask(context: Context, printer: PrinterType, printerManager: PrinterManager? = null, callback: PrinterCallback? = null) : AsyncTask<Unit, Unit, Boolean>() {

    private var mContext = WeakReference(context)

    private var mCallback: WeakReference<PrinterCallback?> = WeakReference(callback)

    private var mPrinter: WeakReference<PrinterType?> = WeakReference(printer)

    private var mPrinterManager: WeakReference<PrinterManager?> = WeakReference(printerManager)

    override fun doInBackground(vararg params: Unit): Boolean {
        return try {
            // Without a live context or manager there is nothing to connect with, so the task
            // fails before it touches the printer.
            if (mContext.get() == null || mPrinterManager.get() == null) {
                return false
            }

            mPrinter.get()?.let {
                val modelValue = PrintUtils.getEpsonModelNumber(mContext.get()!!, it)
                // A model value of zero or less ends the task with false, and no connect call is
                // made.
                if (modelValue <= 0) {
                    return@doInBackground false
                }

                // Each known type returns true as soon as connect returns. A failed connect
                // surfaces as PrinterException, which the catch below turns into false.
                when (it.printerType) {
                    "NETWORK" -> {
                        mPrinterManager.get()?.connect(modelValue, it.getmPrinterIpAddress())
                        return@doInBackground true
                    }
                    "USB" -> {
                        mPrinterManager.get()?.connect(modelValue, it.getmPrinterDevicePath())
                        return@doInBackground true
                    }
                    "BLUETOOTH" -> {
                        mPrinterManager.get()?.connect(modelValue, it.getmPrinterBluetoothAddress(), true)
                        return@doInBackground true
                    }
                }

                // Unknown type: pick the connection from the available address
                if (TextUtils.isEmpty(it.getmPrinterBluetoothAddress())) {
                    // TextUtils.isEmpty is true for null as well as for an empty string, so a
                    // printer with no Bluetooth address is tried over its IP address.
                    mPrinterManager.get()?.connect(modelValue, it.getmPrinterIpAddress())
                } else {
                    mPrinterManager.get()?.connect(modelValue, it.getmPrinterBluetoothAddress(), true)
                }
            }
            true
        } catch (e: PrinterException) {
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)

        // A cancelled task, or one whose callback or printer has been collected, reports nothing.
        if (mCallback.get() != null && !isCancelled && mPrinter.get() != null) {
            mPrinter.get()?.let { printer ->
                if (result) {
                    mCallback.get()?.onConnected(printer)
                } else {
                    // Only the three known type strings lead to onConnectionFailure. Any other
                    // type gets no callback when it fails.
                    mCallback.get()?.let { callback ->
                        when (printer.printerType) {
                            "NETWORK" -> callback.onConnectionFailure(printer, msg = "Printer not found, are you connected to same network as mPrinter.")
                            "USB" -> callback.onConnectionFailure(printer, msg = "Printer not found, check for any loose connection.")
                            "BLUETOOTH" -> callback.onConnectionFailure(printer, msg = "Printer not connected. Hold on the button in the bottom of the printer")
                        }
                    }
                }
            }
        }

    }

}
