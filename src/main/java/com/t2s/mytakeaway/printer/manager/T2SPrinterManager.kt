package com.t2s.mytakeaway.printer.manager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.izettle.html2bitmap.Html2Bitmap
import com.izettle.html2bitmap.content.WebViewContent
import com.seikoinstruments.sdk.thermalprinter.PrinterManager
import com.seikoinstruments.sdk.thermalprinter.util.FileUtil
import com.t2s.mytakeaway.printer.AbstractPrinterSupport
import com.t2s.mytakeaway.printer.Citaq
import com.t2s.mytakeaway.printer.EpsonPrinter
import com.t2s.mytakeaway.printer.LabelPrinter
import com.t2s.mytakeaway.printer.PrinterResponseCallback
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.model.ReceiptObject
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class T2SPrinterManager {

    private var printCallback: T2SPrinterManagerCallback? = null

    // Use this method to request your print
    fun printRequest(
        activity: Activity?,
        receiptObject: ReceiptObject,
        printer: PrinterType,
        numberCopies: String,
        printerScope: CoroutineScope,
        overridePrinterSupport: PrinterManager? = null // Only used by the Epson printer
    ): Job {
        // The job runs in the caller's scope; cancelling the returned Job stops the print at the
        // next isActive check.
        return printerScope.launch {
            // Create the log needed to pass along with the callbacks
            val log = PrinterLog(
                receiptObject = receiptObject, printer = printer,
                numberCopies = numberCopies.toIntOrNull() ?: 1
            )

            // Figure out what library we need to use to print our data
            val printerSupport = if (PrinterCommonFunctions.isCustomPrinter(printer.printerType)) {
                // This is a custom printer and we need to use the library from Citaq
                Citaq.getPrinter(activity)
            } else if (PrinterCommonFunctions.isLabelPrinter(printer.printerType)) {
                // This is a label printer and we need to use our custom implementation
                LabelPrinter(activity, printer, true)
            } else {
                // Epson printer
                EpsonPrinter(activity, printer, true, overridePrinterSupport)
            }

            // The current callback is captured here, so a later setCallback does not affect this
            // print.
            printerSupport.setInterface(
                CustomPrinterResponseCallback(
                    printCallback,
                    log,
                    printerScope
                )
            )

            printCallback?.onPrintStarted(log)

            // A job cancelled here has already reported onPrintStarted, but no completed or error
            // callback will follow.
            if (!this.isActive) return@launch

            // Try to connect to the printer before starting the print
            val isConnected = tryConnectToPrinter(printerSupport)
            // Checked again because the job may have been cancelled while it was suspended waiting
            // for the connection result.
            if (isConnected && this.isActive) {
                printerSupport.setCopies(log.numberCopies)
                printerSupport.doPrint(log.receiptObject)
            }
        }
    }


    private suspend fun tryConnectToPrinter(printerSupport: AbstractPrinterSupport): Boolean =
        suspendCoroutine { continuation ->
            printerSupport.tryConnect(object :
                AbstractPrinterSupport.CONNECT_PRINTER_CALLBACK {
                override fun onResult(isSuccess: Boolean, ex: Exception?) {
                    // tryConnect must call onResult exactly once. With no call the coroutine stays
                    // suspended, and a second call makes resume throw. The exception is dropped
                    // and only the success flag is used.
                    continuation.resume(isSuccess)
                }
            })
        }


    /**
     * Any type that is not a custom printer goes to EpsonPrinter here, including label types.
     */
    fun disconnect(
        activity: Activity?,
        printer: PrinterType,
        overridePrinterSupport: PrinterManager? = null
    ) {
        // Figure out what library we need to use to print our data
        val printerSupport = if (PrinterCommonFunctions.isCustomPrinter(printer.printerType)) {
            // This is a custom printer and we need to use the library from Citaq
            Citaq.getPrinter(activity)
        } else {
            // Epson printer
            EpsonPrinter(activity, printer, true, overridePrinterSupport)
        }

        printerSupport.disconnectPrinter()
    }


    // Let's you set up your callbacks
    fun setCallback(callback: T2SPrinterManagerCallback) {
        printCallback = callback
    }


    class CustomPrinterResponseCallback(
        val printCallback: T2SPrinterManagerCallback?,
        val log: PrinterLog,
        val scope: CoroutineScope
    ) : PrinterResponseCallback {

        override fun printerConnected(printerType: PrinterType?) {}

        override fun printCompleted() {
            printCallback?.onPrintCompleted(log)
        }

        override fun showErrorMessageToUser(message: String?) {
            printCallback?.onPrintError(message ?: "Something went wrong during a print", log)
        }

        override fun showLoading() {}

        override fun hideLoading() {}

        override fun onCancelled() {}

        override fun isCancelled(): Boolean {
            // Cancelling printerScope is how a running print learns it has been cancelled.
            return !scope.isActive
        }
    }


    // This function takes a receipt object and returns a receipt object with the html data replaced with path to the local image file that will be printed
    suspend fun downloadHtml(context: Context, receiptObject: ReceiptObject): ReceiptObject {
        // The caller's lines are changed in place, and the same object is returned.
        val receiptLine = receiptObject.receiptLines
        if (receiptLine != null) {
            // Counts only converted lines, so names run html1.jpg, html2.jpg and so on without
            // gaps.
            var index = 1
            for (line in receiptLine) {

                // Line type 9 holds HTML content
                if (line.receipt_line_type == 9) {
                    if (!line.message.isNullOrEmpty()) {
                        try {
                            // On success the HTML text is replaced by the absolute path of the
                            // saved image.
                            line.message = createPreviewFileFromHtml(
                                context, line.message ?: "",
                                "html${index}.jpg"
                            )
                            index++
                        } catch (e: Exception) {
                            // Reset the line type so it is no longer treated as HTML
                            line.receipt_line_type = 0
                        }
                    }
                }
            }
        }

        return receiptObject
    }


    private suspend fun createPreviewFileFromHtml(
        context: Context,
        htmlData: String,
        fileName: String
    ): String {
        val html2Bitmap =
            Html2Bitmap.Builder().setContext(context).setContent(WebViewContent.html(htmlData))
                .build()

        val bitmap: Bitmap? = html2Bitmap.getBitmap()
        if (bitmap != null) {
            //saving bitmap to file
            val file: File? = saveBitmapFile(context, bitmap, fileName)

            // Bitmap returned and file returned
            return if (file != null) {
                file.absolutePath
            } else {
                throw Exception("Not able to save the HTML")
            }

        } else {
            throw Exception("Not able to parse the HTML")
        }

    }


    private suspend fun saveBitmapFile(context: Context, bitmap: Bitmap, fileName: String): File? {

        val mainDirectory = File(context.filesDir, "PrintImage")
        if (!mainDirectory.exists()) {
            mainDirectory.mkdir()
        }

        // The first image of a receipt deletes all files; its later images keep the earlier ones
        mainDirectory.listFiles()?.let { files ->
            if (files.isNotEmpty() && fileName == "html1.jpg") {
                for (i in files) {
                    i.delete()
                }
            }
        }

        val file = File(mainDirectory, fileName)
        var fos: FileOutputStream? = null
        try {
            // The image is converted to monochrome and then written as a full-quality JPEG.
            val monoChromeImage: Bitmap = FileUtil.getMonoChromeImage(bitmap)
            fos = FileOutputStream(file)
            monoChromeImage.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
            // Null tells createPreviewFileFromHtml to throw "Not able to save the HTML".
            return null
        } finally {
            // A failed close is only logged, and the file is still returned.
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return file
    }

}
