/*
 * Bridges JavaScript print requests to the native printer manager and reports printer errors back
 * to JavaScript. Bridge methods parse JSON arguments with Gson into a PrinterType and a
 * ReceiptObject, or build the receipt with a generator, then hand it to
 * T2SPrinterManager.printRequest with a single-threaded scope for that printer. Plain,
 * hidden-order and ad-slip prints first download HTML content on a shared IO scope. Printer
 * discovery opens PrinterActivity and settles a stored promise in onActivityResult. When the
 * manager reports that it is asking for USB permission, the job is held until a permission
 * broadcast arrives and is then printed again.
 */
package com.t2s.mytakeaway.printer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.widget.Toast

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.t2s.mytakeaway.printer.activity.PrinterActivity
import com.t2s.mytakeaway.printer.manager.PrinterLog
import com.t2s.mytakeaway.printer.manager.T2SPrinterManager
import com.t2s.mytakeaway.printer.manager.T2SPrinterManagerCallback
import com.t2s.mytakeaway.printer.model.DriverSummaryGenerator
import com.t2s.mytakeaway.printer.model.DriverTakingDetailGenerator
import com.t2s.mytakeaway.printer.model.DriverTakingDetails
import com.t2s.mytakeaway.printer.model.DriverTakingSummary
import com.t2s.mytakeaway.printer.model.HiddenOrderGenerator
import com.t2s.mytakeaway.printer.model.HiddenOrderResponse
import com.t2s.mytakeaway.printer.model.NewStatsDataArray
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.model.ReceiptLine
import com.t2s.mytakeaway.printer.model.ReceiptObject
import com.t2s.mytakeaway.printer.model.SettingsData
import com.t2s.mytakeaway.printer.model.StatsGenerator
import com.t2s.mytakeaway.printer.model.StatsViewModelGenerator
import com.t2s.mytakeaway.printer.utils.PreferenceHelper
import com.t2s.mytakeaway.printer.utils.PrintUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Registered with React Native as "FusionPrinter". It is its own activity listener, lifecycle
 * listener and print-manager callback, all wired up in init.
 */
class FusionPrinterModule(val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext),
    ActivityEventListener,
    LifecycleEventListener,
    T2SPrinterManagerCallback {

    /**
     * Only one discovery request is tracked. It is set before PrinterActivity is launched and
     * cleared after onActivityResult or after a failed launch.
     */
    private var findPrinterPromise: Promise? = null
    internal val printerManager = T2SPrinterManager()
    /**
     * A print job held while USB permission is pending. onPrintError sets it, and usbReceiver
     * consumes it once, on grant or on denial.
     */
    var itemPrintOnUsbGranted: PrinterLog? = null
    /**
     * A lazily built IO scope used by printReceipt for HTML downloads. cancelPrintingJob cancels
     * it and sets it to null, so the next print gets a fresh scope.
     */
    var moduleScope: CoroutineScope? = null
    /**
     * Maps each printer key to the scope whose thread serialises that printer's jobs. Entries are
     * removed by cancelPrintingJob and by onHostDestroy.
     */
    private val printerScopes = hashMapOf<String, CoroutineScope>()

    // One single-threaded scope per printer so jobs for the same printer run in order
    internal fun getCoroutineScope(printerType: PrinterType) : CoroutineScope {
        // Scopes are created lazily and reused, keyed by mPrinterKey, so two PrinterType objects
        // with the same key share one thread. A cancelled scope is removed, so the next call
        // builds a fresh thread. The map is shared by the bridge and print threads, so each use
        // holds its lock.
        val key = printerType.getmPrinterKey()
        synchronized(printerScopes) {
            if (printerScopes[key] == null) {
                // newSingleThreadContext starts a dedicated thread named after the key. That
                // thread is released only by the close() calls in cancelPrintingJob and
                // onHostDestroy.
                printerScopes[key] = CoroutineScope(newSingleThreadContext(key))
            }

            return printerScopes[key]!!
        }
    }

    /**
     * Replays the held job after the user answers the USB permission prompt. The replay passes no
     * promise, so JavaScript gets no resolve or reject for it. Errors still arrive as PrinterError
     * events through onPrintError.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ACTION_USB_PERMISSION == action) {
                var printerObject: PrinterLog? = null
                // Locks on the receiver object. The held job is read and cleared in one step, so a
                // single grant replays it at most once.
                synchronized(this) {
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED,
                            false
                        )) {
                        if (itemPrintOnUsbGranted != null) {
                            printerObject = itemPrintOnUsbGranted
                            itemPrintOnUsbGranted = null
                        }
                    } else {
                        // On denial the held job is dropped, and nothing is printed or reported to
                        // JavaScript.
                        itemPrintOnUsbGranted = null
                    }
                }
                // Runs outside the lock because printReceipt only launches a coroutine and
                // returns.
                printerObject?.let {
                    printReceipt(
                        it.receiptObject,
                        it.printer,
                        "${it.numberCopies}",
                        null
                    )
                }
            }
        }
    }

    /**
     * Builds the IO scope on first use, or again after cancelPrintingJob has set it to null.
     */
    private fun useModuleScope(): CoroutineScope {
        if (moduleScope == null) {
            moduleScope = CoroutineScope(Dispatchers.IO)
        }
        return moduleScope!!
    }

    companion object {
        /**
         * The request code for PrinterActivity.
         */
        private const val REQUEST_CODE = 3
        /**
         * The filter in init lists only this action, so usbReceiver ignores every other broadcast.
         */
        private const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        private const val ERROR_CODE = "Error"
        /**
         * onActivityResult uses this code for any result other than OK or RESULT_ERROR. JavaScript
         * can then tell a dismissed picker apart from a failure.
         */
        private const val CANCELLED_CODE = "Cancelled"
        private const val PRINTER_CONFIGURATION_ERROR = "Printer is not configured properly"
        private const val PRINTER_SOMETHING_WRONG = "Something went wrong on doing print"
    }

    /**
     * The listeners and the manager callback are registered here, before any bridge call can run.
     * The receiver registered here is unregistered in invalidate.
     */
    init {
        reactContext.addActivityEventListener(this)
        reactContext.addLifecycleEventListener(this)
        printerManager.setCallback(this)
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        reactContext.registerReceiver(usbReceiver, filter)
    }

    override fun getName(): String {
        return "FusionPrinter"
    }

    /**
     * Opens PrinterActivity for discovery. CLEAR_TOP together with SINGLE_TOP reuses an instance
     * already on top instead of stacking a new one. The promise is settled later, in
     * onActivityResult.
     */
    @ReactMethod
    fun findPrinter(type: String, promise: Promise) {
        try {
            findPrinterPromise = promise
            val intent = Intent(reactApplicationContext, PrinterActivity::class.java)
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("printer_type", type)
            intent.putExtra("auto_print_key", false)
            intent.putExtra("multi_print", true)
            reactApplicationContext.startActivityForResult(intent, REQUEST_CODE, null)
        } catch (e: Exception) {
            e.printStackTrace()
            findPrinterPromise?.reject(ERROR_CODE, e)
            findPrinterPromise = null
        }
    }

    /**
     * Sends the same flags and extras as findPrinter. Only the type string passed in differs
     * between the two calls.
     */
    @ReactMethod
    fun findSeikoPrinter(type: String, promise: Promise) {
        try {
            findPrinterPromise = promise
            val intent = Intent(reactApplicationContext, PrinterActivity::class.java)
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("printer_type", type)
            intent.putExtra("auto_print_key", false)
            intent.putExtra("multi_print", true)
            reactApplicationContext.startActivityForResult(intent, REQUEST_CODE, null)
        } catch (e: Exception) {
            e.printStackTrace()
            findPrinterPromise?.reject(ERROR_CODE, e)
            findPrinterPromise = null
        }
    }

    /**
     * Three checks run in order: empty printer JSON, empty receipt JSON, and null receiptLines.
     * Each one rejects with the same configuration message. A Gson parse error lands in the catch
     * below and rejects with the exception's message.
     */
    @ReactMethod
    fun print(printer: String?, receiptObjectString: String?, noOfCopy: String?, promise: Promise) {
        try {
            if (printer.isNullOrEmpty()) {
                promise.reject(ERROR_CODE, PRINTER_CONFIGURATION_ERROR)
                return
            }

            if (receiptObjectString.isNullOrEmpty()) {
                promise.reject(ERROR_CODE, PRINTER_CONFIGURATION_ERROR)
                return
            }
            // The receipt is parsed before the printer, so malformed receipt JSON fails before the
            // printer JSON is read.
            val receiptObject = Gson().fromJson(receiptObjectString, ReceiptObject::class.java) as ReceiptObject
            if (receiptObject.receiptLines == null) {
                promise.reject(ERROR_CODE, PRINTER_CONFIGURATION_ERROR)
                return
            }
            val printerObject = Gson().fromJson(printer, PrinterType::class.java) as PrinterType
            // The promise is settled inside the coroutine that printReceipt launches, not before
            // this method returns.
            printReceipt(
                receiptObject,
                printerObject,
                noOfCopy,
                promise
            )
        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            promise.reject(ERROR_CODE, message)
        }
    }

    /**
     * Reads the printer saved in preferences and reshapes it for JavaScript. A printer without a
     * Bluetooth address becomes NETWORK; one with an address becomes a bonded BLUETOOTH printer. A
     * missing name gets a default, and the model is looked up through PrintUtils.
     */
    @ReactMethod
    fun getSavedPrinterForMigration(promise: Promise){
        try {
            val preferenceHelper = PreferenceHelper.getInstance(reactContext)
            val printerObject = preferenceHelper.getPrinterInformation()
            var data: String? = null

            printerObject?.let { printer ->

                if (printer.getmPrinterBluetoothAddress().isNullOrEmpty()) {
                    printer.printerType = "NETWORK"
                } else {
                    if (!printer.getmPrinterBluetoothAddress().isNullOrEmpty()) {
                        printer.printerType = "BLUETOOTH"
                        printer.setmPrinterBluetoothBonded(true)
                    }
                }
                if (printer.getmPrinterName().isNullOrEmpty()) {
                    printer.setmPrinterName("RP-D10")
                }

                printer.setmPrinterModel(PrintUtils.getEpsonModelNumber(reactContext, printer))

                // The identifier is reset before serialising, so the JSON sent to JavaScript
                // reflects the reset value.
                printer.resetPrinterIdentifier()
                data = Gson().toJson(printer)
            }
            // Resolves with null when nothing is stored, so callers must handle a null result.
            promise.resolve(data)
        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            promise.reject(ERROR_CODE, message)
        }
    }

    @ReactMethod
    fun clearPrinterInformationFromNative(promise: Promise){
        try {
            val preferenceHelper = PreferenceHelper.getInstance(reactContext)
            // Resolves true once removePrinterInformation returns without throwing.
            preferenceHelper.removePrinterInformation()
            promise.resolve(true)
        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            promise.reject(ERROR_CODE, message)
        }
    }

    /**
     * HiddenOrderGenerator turns the order JSON into a receipt. A null result rejects with "No
     * order details found". Otherwise the receipt goes through printReceipt, so any HTML lines are
     * downloaded first.
     */
    @ReactMethod
    fun printHiddenOrderDetails(printer: String?, orderDetails: String, numberOfCopy: String, promise: Promise) {
        try {
            if (printer.isNullOrEmpty()) {
                showToast(
                    PRINTER_CONFIGURATION_ERROR,
                    Toast.LENGTH_LONG
                )
                promise.reject(ERROR_CODE, PRINTER_CONFIGURATION_ERROR)
                return
            }
            val orders = Gson().fromJson(orderDetails, HiddenOrderResponse::class.java) as HiddenOrderResponse
            val printerObject = Gson().fromJson(printer, PrinterType::class.java) as PrinterType
            val hiddenOrderObj = HiddenOrderGenerator(orders).printObj

            hiddenOrderObj?.let {
                printReceipt(
                    it,
                    printerObject,
                    numberOfCopy,
                    promise
                )
            } ?: kotlin.run {
                promise.reject(ERROR_CODE, "No order details found")
            }

        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            // The toast falls back to the generic text, but the rejection passes e.message
            // unchanged, so it can be null here.
            promise.reject(ERROR_CODE, e.message)
        }
    }

    /**
     * Wraps the HTML in a one-line receipt and sends it through printReceipt, which downloads the
     * content before printing.
     */
    @ReactMethod
    fun printAdSlip(printer: String?, htmlData: String, numberOfCopy: String, promise: Promise) {
        try {
            if (printer.isNullOrEmpty()) {
                showToast(
                    PRINTER_CONFIGURATION_ERROR,
                    Toast.LENGTH_LONG
                )
                promise.reject(ERROR_CODE, PRINTER_CONFIGURATION_ERROR)
                return
            }
            val printerObject = Gson().fromJson(printer, PrinterType::class.java)

            val receiptObject = ReceiptObject(ArrayList<ReceiptLine>())
            receiptObject.receiptLines.add(ReceiptLine().apply {
                // 9 is the HTML receipt line type
                receipt_line_type = 9
                message = htmlData
            })

            printReceipt(
                receiptObject,
                printerObject,
                numberOfCopy,
                promise
            )

        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            promise.reject(ERROR_CODE, e.message)
        }
    }

    /**
     * The shared path for print, printHiddenOrderDetails, printAdSlip and the USB replay.
     * downloadHtml runs in an async child on the module IO scope and is awaited, so content is
     * fetched before printRequest starts. The promise resolves true as soon as printRequest
     * returns. Failures that happen later reach JavaScript only as PrinterError events.
     */
    private fun printReceipt(
        receiptObject: ReceiptObject,
        printerType: PrinterType,
        numberOfCopies: String?,
        promise: Promise?
    ) {

        try {
            useModuleScope().launch {
                try {
                    // If downloadHtml throws, await rethrows the exception into the catch below,
                    // which rejects the promise with its message.
                    val job = async {
                        printerManager.downloadHtml(reactContext, receiptObject)
                    }

                    job.await()

                    // isActive turns false once cancelPrintingJob has cancelled moduleScope during
                    // the download. A null currentActivity, as when no activity is attached, also
                    // rejects with "Not able to print".
                    if (isActive && currentActivity != null) {
                        printerManager.printRequest(
                            currentActivity,
                            receiptObject,
                            printerType,
                            numberOfCopies ?: "1",
                            getCoroutineScope(printerType)
                        )
                        promise?.resolve(true)
                    } else {
                        promise?.reject("Error", "Not able to print")
                    }

                } catch (e: Exception) {
                    promise?.reject("Error", e.message)
                }
            }

        } catch (e: Exception) {
            // Catches only failures while launching the coroutine. Errors inside it are handled by
            // the inner catch.
            promise?.reject("Error", e.message)
        }
    }

    /**
     * Cancels, closes and removes only the scope for this printer's key. It then cancels
     * moduleScope, which holds pending downloads for every printer. Resolves true even when no
     * scope exists for the key.
     */
    @ReactMethod
    fun cancelPrintingJob(printer: String, promise: Promise) {
        try {

            val printerObject = Gson().fromJson(printer, PrinterType::class.java)

            printerObject?.let {
                var key = it.getmPrinterKey()
                synchronized(printerScopes) {
                    printerScopes[key]?.let { coroutineScope ->
                        coroutineScope.cancel("User cancelled requested", java.lang.Exception("User cancelled requested"))
                        // The scope's own thread ends once its running work is done
                        (coroutineScope.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
                        printerScopes.remove(key)
                    }
                }
            }


            // Any print still downloading HTML, for any printer, is stopped here. Setting the
            // field to null makes useModuleScope build a new scope on the next print.
            moduleScope?.cancel("User cancelled requested", java.lang.Exception("User cancelled requested"))
            moduleScope = null
            promise.resolve(true)

        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            promise.reject("Error", e.message)
        }
    }

    /**
     * StatsViewModelGenerator and then StatsGenerator build the receipt. It goes straight to
     * printRequest on the calling thread, with no HTML download and no activity check, so
     * currentActivity may be passed as null.
     */
    @ReactMethod
    fun printStats(printer: String, stats: String, settingsResponse: String, additional: String, numberOfCopy: String, promise: Promise) {
        try {

            val settingsObj = Gson().fromJson(settingsResponse, SettingsData::class.java) as SettingsData
            val printerObject = Gson().fromJson(printer, PrinterType::class.java) as PrinterType

            val data = Gson().fromJson(stats, NewStatsDataArray::class.java)
            // Parsed into a raw HashMap, where Gson turns JSON numbers into Double by default.
            // StatsGenerator receives values of that shape.
            val additionalDataArray = Gson().fromJson(additional, HashMap::class.java) as HashMap<*, *>

            val viewModel = StatsViewModelGenerator(settingsObj, data)

            val generator = StatsGenerator(viewModel, settingsObj, additionalDataArray)
            val receiptObject = generator.getReceiptObject()

            printerManager.printRequest(
                currentActivity,
                receiptObject,
                printerObject,
                numberOfCopy,
                getCoroutineScope(printerObject)
            )

            // Resolves after printRequest returns. It does not wait for the printer to finish.
            promise.resolve(true)
        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            promise.reject(ERROR_CODE, e.message)
        }
    }

    /**
     * DriverSummaryGenerator builds the receipt, which is sent directly to printRequest with no
     * HTML download. A null result shows a toast and rejects with the generic error.
     */
    @ReactMethod
    fun connectAndPrintDriverTakingsSummary(printer: String, driverTakingSummary: String?, numberOfCopy: String, promise: Promise) {
        try {

            val model = Gson().fromJson(driverTakingSummary, DriverTakingSummary::class.java) as DriverTakingSummary
            val printerObject = Gson().fromJson(printer, PrinterType::class.java) as PrinterType
            val printObj = DriverSummaryGenerator(model).getPrintObj()

            printObj?.let {
                printerManager.printRequest(
                    currentActivity,
                    it,
                    printerObject,
                    numberOfCopy,
                    getCoroutineScope(printerObject)
                )
                promise.resolve(true)
            } ?: kotlin.run {
                showToast(
                    PRINTER_SOMETHING_WRONG,
                    Toast.LENGTH_LONG
                )
                promise.reject(ERROR_CODE, PRINTER_SOMETHING_WRONG)
            }

        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            promise.reject(ERROR_CODE, e.message)
        }
    }

    /**
     * This follows the same flow as the summary method but uses DriverTakingDetailGenerator. A
     * null receipt likewise shows a toast and rejects.
     */
    @ReactMethod
    fun connectAndPrintDriverTakingsDetailedPage(printer: String, driverDetailSummary: String?, numberOfCopy: String, promise: Promise) {
        try {

            val model = Gson().fromJson(driverDetailSummary, DriverTakingDetails::class.java) as DriverTakingDetails
            val printerObject = Gson().fromJson(printer, PrinterType::class.java) as PrinterType
            val printObj = DriverTakingDetailGenerator(model).getPrintObj()

            printObj?.let {
                printerManager.printRequest(
                    currentActivity,
                    it,
                    printerObject,
                    numberOfCopy,
                    getCoroutineScope(printerObject)
                )
                promise.resolve(true)
            } ?: kotlin.run {
                showToast(
                    PRINTER_SOMETHING_WRONG,
                    Toast.LENGTH_LONG
                )
                promise.reject(ERROR_CODE, PRINTER_SOMETHING_WRONG)
            }

        } catch (e: Exception) {
            val message = e.message ?: PRINTER_SOMETHING_WRONG
            showToast(message, Toast.LENGTH_LONG)
            promise.reject(ERROR_CODE, e.message)
        }
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // This switches on resultCode, not requestCode. PrinterActivity signals an error by
        // returning RESULT_ERROR as its result code, with a "message" extra. Any other code, such
        // as RESULT_CANCELED, rejects as cancelled.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val printer = data?.getStringExtra("printer_type")
                // Resolves with the "printer_type" extra, which is null if the activity did not
                // set it.
                findPrinterPromise?.resolve(printer)
            }
            PrinterActivity.RESULT_ERROR -> {
                findPrinterPromise?.let { promise ->
                    val message = data?.getStringExtra("message") ?: "Something went wrong"
                    promise.reject(ERROR_CODE, message)
                }
            }
            else -> {
                findPrinterPromise?.reject(CANCELLED_CODE, "CANCELLED")
            }
        }

        // Cleared after every result, so a pending discovery promise is settled at most once.
        findPrinterPromise = null
    }

    override fun onNewIntent(intent: Intent?) {
        // Not required
    }

    override fun onHostResume() {
        // Not required
    }

    override fun onHostPause() {
        // Not required
    }

    /**
     * Cancels every printer scope, closes its thread and empties the map, so later prints build
     * new threads. moduleScope is not touched here.
     */
    override fun onHostDestroy() {
        synchronized(printerScopes) {
            for (entry in printerScopes) {
                entry.value.cancel(CancellationException("APP_KILLED"))
                (entry.value.coroutineContext[ContinuationInterceptor] as? ExecutorCoroutineDispatcher)?.close()
            }
            printerScopes.clear()
        }
    }

    /**
     * The module is torn down with its React context, so the USB receiver goes with it.
     */
    override fun invalidate() {
        reactContext.unregisterReceiver(usbReceiver)
        super.invalidate()
    }


    /*
     * T2S PRINTER MANAGER CALLBACK
     */

    override fun onPrintStarted(printerObject: PrinterLog) {
        // No required
    }

    override fun onPrintCompleted(printerObject: PrinterLog) {
        // No required
    }

    /**
     * The manager reports failures here with the job that failed. "ASKING_USB_PERMISSION" holds
     * the job for usbReceiver instead of showing a toast, and an empty error shows no toast. In
     * every case, including the permission request, a PrinterError event carries the error text to
     * JavaScript.
     */
    override fun onPrintError(error: String, printerObject: PrinterLog) {

        if ("ASKING_USB_PERMISSION" == error) {
            itemPrintOnUsbGranted = printerObject
        } else if (error.isNotEmpty()) {
            showToast(error, Toast.LENGTH_LONG)
        }

        // The event payload holds just the error string, under the key "message".
        val data = Arguments.createMap().apply {
            this.putString("message", error)
        }

        sendEvent(reactContext,"PrinterError", data)
    }

    /**
     * Emits through RCTDeviceEventEmitter, where JavaScript listeners subscribe by event name.
     */
    private fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap?
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }


    /**
     * Toasts are posted to the UI thread because bridge methods, print threads and manager
     * callbacks call this from other threads.
     */
    private fun showToast(message: String, duration: Int) {
        UiThreadUtil.runOnUiThread {
            Toast.makeText(reactApplicationContext, message, duration).show()
        }
    }
}
