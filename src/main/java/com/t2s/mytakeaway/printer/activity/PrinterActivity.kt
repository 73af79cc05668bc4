/*
 * Hosts a printer driver and reports the outcome to the calling activity through setResult.
 * onCreate picks the driver: Citaq on a custom device, otherwise LabelPrinter or EpsonPrinter
 * depending on the printer_type extra. When a print_type extra is present, printReceipts decodes
 * JSON extras into a ReceiptObject and hands it to setCopies and connectAndPrint; without it,
 * configure runs to set up a printer. The driver answers through the PrinterResponseCallback
 * methods, and the error, cancel, completion and connection callbacks each set a result and
 * finish. A multi_print extra suppresses the toasts.
 */
package com.t2s.mytakeaway.printer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.t2s.mytakeaway.printer.AbstractPrinterSupport
import com.t2s.mytakeaway.printer.Citaq
import com.t2s.mytakeaway.printer.EpsonPrinter
import com.t2s.mytakeaway.printer.LabelPrinter
import com.t2s.mytakeaway.printer.PrinterResponseCallback
import com.t2s.mytakeaway.printer.R
import com.t2s.mytakeaway.printer.manager.T2SPrinterManager
import com.t2s.mytakeaway.printer.model.CartResponse
import com.t2s.mytakeaway.printer.model.DeviceDataDetails
import com.t2s.mytakeaway.printer.model.DriverSummaryGenerator
import com.t2s.mytakeaway.printer.model.DriverTakingDetailGenerator
import com.t2s.mytakeaway.printer.model.DriverTakingDetails
import com.t2s.mytakeaway.printer.model.DriverTakingSummary
import com.t2s.mytakeaway.printer.model.HiddenOrderGenerator
import com.t2s.mytakeaway.printer.model.HiddenOrderResponse
import com.t2s.mytakeaway.printer.model.NewStatsDataArray
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.model.ReceiptGenerator
import com.t2s.mytakeaway.printer.model.ReceiptLine
import com.t2s.mytakeaway.printer.model.ReceiptObject
import com.t2s.mytakeaway.printer.model.SettingsData
import com.t2s.mytakeaway.printer.model.StatsGenerator
import com.t2s.mytakeaway.printer.model.StatsViewModelGenerator
import com.t2s.mytakeaway.printer.utils.ModelUtil
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions
import com.t2s.mytakeaway.printer.utils.PrinterConst

import java.util.HashMap

import kotlinx.coroutines.runBlocking

class PrinterActivity : AppCompatActivity(), PrinterResponseCallback {

    companion object {
        /**
         * Custom result code, distinct from RESULT_OK and RESULT_CANCELED, that callers receive
         * together with the FAILURE_REASON extra.
         */
        const val RESULT_ERROR = 3
        const val PRINTER_TYPE = "printer_type"
        const val FAILURE_REASON = "message"
    }

    /**
     * Assigned only inside the try in onCreate; if construction fails, onCreate returns before any
     * use, so the property is never read unset.
     */
    private lateinit var printerSupport: AbstractPrinterSupport

    /**
     * Always answers false, so the driver never takes its cancel path because of this activity.
     */
    override fun isCancelled(): Boolean {
        return false
    }

    /**
     * Error path for both construction failures and driver errors; the activity always finishes
     * here with RESULT_ERROR.
     */
    override fun showErrorMessageToUser(errorMessage: String?) {
        // Messages are not shown while printing several receipts in a row
        if (intent == null || !intent.hasExtra("multi_print")) {
            if (!TextUtils.isEmpty(errorMessage)) Toast.makeText(this, errorMessage.toString(), Toast.LENGTH_LONG)
                .show()
        }

        // This local Intent shadows the activity's intent and carries the message back even when
        // the toast was suppressed; the message may be null.
        val intent = Intent()
        intent.putExtra(FAILURE_REASON, errorMessage)
        setResult(RESULT_ERROR, intent)
        finish()

    }

    override fun showLoading() {
        // The progressView lookup depends on setContentView having run first in onCreate.
        val progressView = findViewById<ProgressBar>(R.id.progressView)
        progressView.visibility = View.VISIBLE
    }

    override fun onCancelled() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun hideLoading() {
        val progressView = findViewById<ProgressBar>(R.id.progressView)
        progressView.visibility = View.GONE
    }

    override fun printCompleted() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Called once configuration finds a printer; it returns the detected type as JSON under
     * PRINTER_TYPE, the same key onCreate reads into findPrinterType.
     */
    override fun printerConnected(printerTypeObj: PrinterType?) {
        if (intent == null || !intent.hasExtra("multi_print")) {
            // Checked in order Bluetooth, network, USB; any other type finishes without a toast.
            if (PrinterCommonFunctions.isBluetoothPrinter(printerTypeObj?.printerType)) {
                Toast.makeText(this, "Bluetooth printer connected successfully", Toast.LENGTH_LONG).show()
            } else if (PrinterCommonFunctions.isNetworkPrinter(printerTypeObj?.printerType)) {
                Toast.makeText(this, "Network printer connected successfully", Toast.LENGTH_LONG).show()
            } else if (PrinterCommonFunctions.isUsbPrinter(printerTypeObj?.printerType)) {
                Toast.makeText(this, "USB printer connected successfully", Toast.LENGTH_LONG).show()
            }
        }
        val intent = Intent()
        // A null printerTypeObj yields a null extra rather than the JSON text "null".
        val printerTypeStr = printerTypeObj?.let { Gson().toJson(it) }
        intent.putExtra(PRINTER_TYPE, printerTypeStr)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer)
        try {
            // On the Citaq path, findPrinterType is not set, so the printer_type extra is ignored.
            if (ModelUtil.isFromCustomDevice) {
                printerSupport = Citaq.getPrinter(this)
            } else {
                // Only a value that isLabelPrinter accepts selects LabelPrinter; a missing extra
                // or any other value falls back to EpsonPrinter.
                printerSupport = if (PrinterCommonFunctions.isLabelPrinter(intent?.extras?.getString(PRINTER_TYPE))) {
                    LabelPrinter(this)
                } else {
                    EpsonPrinter(this)
                }
                printerSupport.findPrinterType = intent?.extras?.getString(PRINTER_TYPE)
            }
        }catch (error: UnsatisfiedLinkError) {
            error.printStackTrace()
            showErrorMessageToUser("Printer not supported")
            return
        }catch (error: NoClassDefFoundError) {
            error.printStackTrace()
            showErrorMessageToUser("Printer not supported")
            return
        }catch (e: Exception){
            e.printStackTrace()
            showErrorMessageToUser("Printer not supported")
            return
        }
        // Must come before printing or configuring so the driver's callbacks reach this activity.
        printerSupport.setInterface(this)
        // A print request prints straight away; otherwise the activity only configures a printer.
        if (intent != null && intent.hasExtra("print_type")) {
            printReceipts()
        } else {
            printerSupport.configure(this)
        }

    }

    private fun printReceipts() {
        intent?.let {
            if (it.extras == null) {
                return
            }

            val printTypeSpecification = it.extras?.getString("print_type")
            if (printTypeSpecification != null && printTypeSpecification.isNotEmpty()) {
                // Defaults to one copy when no_of_copies is absent.
                val noOfCopies = intent.getIntExtra("no_of_copies", 1)

                // A print_type that matches none of these branches prints nothing.
                when (printTypeSpecification) {
                    "orders" -> {
                        // Each branch decodes its own extras with Gson; the orders branch needs
                        // settings, order details and device data together.
                        val settings = Gson().fromJson(intent.getStringExtra("settings"), SettingsData::class.java)
                        val cartResponse =
                            Gson().fromJson(intent.getStringExtra("order_details_key"), CartResponse::class.java)
                        val deviceResponse =
                            Gson().fromJson(intent.getStringExtra("device_response_key"), DeviceDataDetails::class.java)
                        // VAT lines are left out unless print_vat is explicitly true.
                        val printVat = intent.getBooleanExtra("print_vat", false)
                        val receiptObj = ReceiptGenerator(
                            cartResponse,
                            deviceResponse,
                            settings,
                            printVat
                        ).getReceiptObject()

                        // Every branch sets the copy count before connectAndPrint, so the count
                        // applies to that print job.
                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(receiptObj)
                    }

                    "ad-slip" -> {
                        // As FusionPrinterModule.printAdSlip: one HTML line, rendered to an image file
                        val adSlip = ReceiptObject(arrayListOf(ReceiptLine().apply {
                            receipt_line_type = 9
                            message = intent.getStringExtra(PrinterConst.HTML_DATA)
                        }))
                        // runBlocking holds the main thread until downloadHtml returns, so the
                        // slip line is prepared before connectAndPrint sees it.
                        runBlocking { T2SPrinterManager().downloadHtml(this@PrinterActivity, adSlip) }
                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(adSlip)
                    }

                    "receipt" -> {
                        // Gson returns null for a missing data_objects string, and the !! then
                        // throws NullPointerException, which no surrounding catch handles.
                        val thermalReceiptObj =
                            Gson().fromJson(intent.getStringExtra("data_objects"), ReceiptObject::class.java)!!
                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(thermalReceiptObj)
                    }

                    "driver-taking-summary" -> {
                        // The driver-summary, driver-detail and hidden-orders branches all read
                        // the same data_objects key, decoded into a different model for each print
                        // type.
                        val driverTakingSummary =
                            Gson().fromJson(intent.getStringExtra("data_objects"), DriverTakingSummary::class.java)

                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(DriverSummaryGenerator(driverTakingSummary).getPrintObj())
                    }

                    "driver-taking-detail" -> {
                        val driverTakingDetails =
                            Gson().fromJson(intent.getStringExtra("data_objects"), DriverTakingDetails::class.java)

                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(DriverTakingDetailGenerator(driverTakingDetails).getPrintObj())
                    }

                    "hidden-orders" -> {
                        val hiddenOrderResponse =
                            Gson().fromJson(intent.getStringExtra("data_objects"), HiddenOrderResponse::class.java)

                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(HiddenOrderGenerator(hiddenOrderResponse).getPrintObj())
                    }

                    "stats" -> {
                        val settings = Gson().fromJson(intent.getStringExtra("settings"), SettingsData::class.java)
                        val fromDate = intent.getStringExtra("from_date")
                        val toDate = intent.getStringExtra("to_date")
                        val stats =
                            Gson().fromJson(intent.getStringExtra("stats"), NewStatsDataArray::class.java)
                        // Decoded into an untyped map, so Gson turns any JSON number in it into a
                        // Double, for example 2 becomes 2.0.
                        val additionalParams =
                            Gson().fromJson(
                                intent.getStringExtra("additional_params"),
                                HashMap::class.java
                            ) as HashMap<*, *>

                        // The stats view model is built from settings and raw stats first, then
                        // combined with additionalParams by StatsGenerator to lay out the receipt.
                        val statsData = StatsViewModelGenerator(settings, stats)

                        val statsPrintObj = StatsGenerator(statsData, settings, additionalParams).getReceiptObject()

                        printerSupport.setCopies(noOfCopies)
                        printerSupport.connectAndPrint(statsPrintObj)
                    }
                }
            }
        }
    }
}
