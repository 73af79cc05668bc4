/*
 * Searches for Star label printers on one interface in the background and reports what it finds.
 * doInBackground picks the StarIO search by printerType and returns an empty list when the context
 * is gone, the type is unknown or the search throws. onPostExecute, on the main thread, wraps each
 * PortInfo in a PrinterType and sends the list to onPrinterSuccess, or sends ERR_NO_PRINTER_FOUND
 * to onPrinterFailure when the list is empty.
 */
package com.t2s.mytakeaway.printer.v2.task

import android.content.Context
import android.os.AsyncTask

import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback

import java.lang.ref.WeakReference

class LabelPrinterDiscoverTask(context: Context, private val printerType: String?, callback: PrinterCallback? = null) : AsyncTask<String, ArrayList<PortInfo>, ArrayList<PortInfo>>() {

    var mContext: WeakReference<Context> = WeakReference(context)
    var mCallback: WeakReference<PrinterCallback?> = WeakReference(callback)

    override fun doInBackground(vararg params: String?): ArrayList<PortInfo> {
        try {
            if (mContext.get() == null) {
                return arrayListOf()
            }
            // LABEL-USB, LABEL-BLUETOOTH and LABEL-NETWORK search USB:, BT: and TCP: ports, and
            // any other type finds nothing.
            return when (printerType) {
                "LABEL-USB" -> StarIOPort.searchPrinter("USB:", mContext.get()!!)
                "LABEL-BLUETOOTH" -> StarIOPort.searchPrinter("BT:", mContext.get()!!)
                "LABEL-NETWORK" -> StarIOPort.searchPrinter("TCP:", mContext.get()!!)
                else -> arrayListOf()
            }
        } catch (e: StarIOPortException) {
            return arrayListOf()
        }
    }

    override fun onPostExecute(result: ArrayList<PortInfo>) {
        // Nothing is reported if the callback was collected or the task was cancelled.
        if (mCallback.get() != null && !isCancelled) {

            val printers = ArrayList<PrinterType>()
            for(port in result) {
                printers.add(PrinterType(printerType, port))
            }

            if (printers.isNotEmpty()) {
                mCallback.get()?.onPrinterSuccess(printers)
            } else {
                mCallback.get()?.onPrinterFailure(PrintError.getPrintErrorMessage(PrintError.ERR_NO_PRINTER_FOUND))
            }

        }
    }
}
