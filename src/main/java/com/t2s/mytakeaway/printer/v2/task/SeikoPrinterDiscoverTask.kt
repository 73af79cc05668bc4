/*
 * Runs printer discovery on a PrinterManager and hands the results to a PrinterCallback as
 * PrinterType entries. Discovery starts in the constructor, with this object as the listener.
 * finishEvent then reads the manager's found list, labels each entry by the address it carries,
 * and calls onPrinterSuccess or onPrinterFailure. That work is posted to a Handler bound to the
 * Looper of the thread that built the task, so callbacks run on that thread.
 */
package com.t2s.mytakeaway.printer.v2.task

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.seikoinstruments.sdk.thermalprinter.PrinterEvent
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo
import com.seikoinstruments.sdk.thermalprinter.PrinterListener
import com.seikoinstruments.sdk.thermalprinter.PrinterManager
import com.t2s.mytakeaway.printer.R
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.utils.PrinterConst
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback
import java.lang.ref.WeakReference

class SeikoPrinterDiscoverTask(context: Context, printerType: String?, printerManager: PrinterManager?, callback: PrinterCallback? = null) : PrinterListener {

    var mContext = WeakReference(context)
    var mCallback: WeakReference<PrinterCallback?> = WeakReference(callback)
    private val mHandler = Handler()

    // A manager made here has no other owner, so the task keeps it; a given one stays its caller's
    private val mOwnPrinterManager = if (printerManager != null) null else PrinterManager(context)

    private val mPrinterManager: WeakReference<PrinterManager?> = WeakReference(printerManager ?: mOwnPrinterManager)

    init {
        // NETWORK discovery passes both the retry and timeout constants and USB passes only retry.
        // Any other value, null included, uses the single-argument overload.
        when (printerType) {
            "NETWORK" -> mPrinterManager.get()?.startDiscoveryPrinter(this, PrinterConst.PRINTER_DISCOVERY_RETRY, PrinterConst.PRINTER_DISCOVERY_TIMEOUT)
            "USB" -> mPrinterManager.get()?.startDiscoveryPrinter(this, PrinterConst.PRINTER_DISCOVERY_RETRY)
            else -> mPrinterManager.get()?.startDiscoveryPrinter(this)
        }
    }

    /**
     * Execute when find printers
     *
     * @param event event instance
     */
    override fun finishEvent(event: PrinterEvent?) {
        // If any weak reference has been cleared, the event is dropped without a callback.
        if (mContext.get() == null || mCallback.get() == null || mPrinterManager.get() == null) {
            return
        }

        when (event?.eventType) {
            // Only event types 1 and 2 produce a result. Other types, and a null event, are
            // ignored.
            1, 2 -> {
                mHandler.post {

                    val printers: ArrayList<PrinterType> = ArrayList()

                    val foundPrinter: MutableList<PrinterInfo> = mPrinterManager.get()!!.foundPrinter
                            ?: mutableListOf()
                    for (info in foundPrinter) {
                        // The address checks run in priority order, so an entry with both a
                        // Bluetooth and an IP address is listed as BLUETOOTH. An entry with none
                        // of the three is skipped.
                        if (!TextUtils.isEmpty(info.bluetoothAddress)) {
                            printers.add(PrinterType("BLUETOOTH", info, null))
                        } else if (!TextUtils.isEmpty(info.ipAddress)) {
                            printers.add(PrinterType("NETWORK", info, null))
                        } else if (!TextUtils.isEmpty(info.devicePath)) {
                            val printerModel = info.printerModel
                            var index = 0
                            // The model's string is matched against printer_model_values_list, and
                            // the matching index picks a name from printer_model_list, so the two
                            // arrays must stay in the same order. For example, a match on the
                            // third value gives index 2 and the third name. With no match, index
                            // stays 0 and the first name is used.
                            for ((i, name) in mContext.get()!!.resources.getStringArray(R.array.printer_model_values_list).withIndex()) {
                                if (name == printerModel.toString()) {
                                    index = i
                                    break
                                }
                            }
                            printers.add(PrinterType("USB", info, mContext.get()!!.resources.getStringArray(R.array.printer_model_list)[index]))
                        }
                    }


                    if (printers.isNotEmpty()) {
                        mCallback.get()?.onPrinterSuccess(printers)
                    } else {
                        mCallback.get()?.onPrinterFailure(PrintError.getPrintErrorMessage(PrintError.ERR_NO_PRINTER_FOUND))
                    }
                }
            }
        }
    }

}
