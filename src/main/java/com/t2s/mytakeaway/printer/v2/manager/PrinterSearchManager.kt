package com.t2s.mytakeaway.printer.v2.manager

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.seikoinstruments.sdk.thermalprinter.PrinterManager
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.utils.PrinterConst
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback
import com.t2s.mytakeaway.printer.v2.task.LabelPrinterConnectionTask
import com.t2s.mytakeaway.printer.v2.task.LabelPrinterDiscoverTask
import com.t2s.mytakeaway.printer.v2.task.SeikoPrinterConnectionTask
import com.t2s.mytakeaway.printer.v2.task.SeikoPrinterDiscoverTask

/**
 * Runs discovery and connection for one printer family; printerType picks label or Seiko
 * discovery, and results go to callback.
 */
class PrinterSearchManager(private val context: Context, private val printerType: String?, val callback: PrinterCallback? = null) {

    private var mConnectingPrinter: PrinterType? = null

    private var mLabelSearchTask: LabelPrinterDiscoverTask? = null
    var mLabelConnectionTask: LabelPrinterConnectionTask? = null

    private var mSeikoPrintManger: PrinterManager? = null
    private var mSeikoConnectionTask: SeikoPrinterConnectionTask? = null



    /**
     * Used when connecting to a known printer: the type string is empty and the given printer is
     * remembered as the one being connected.
     */
    constructor(context: Context, printer: PrinterType, callback: PrinterCallback? = null) : this(context, "", callback) {
        this.mConnectingPrinter = printer
    }


    /**
     * This function checks dependencies before printer search operation.
     */
    fun checkDependenciesAndSearch() {

        // Check bluetooth
        if (!isBluetoothSupported()) {
            // Without a Bluetooth adapter the search ends here and no callback is made.
            return
        }

        // Check Bluetooth Permission is granted or not
        if (!isLocationPermissionGranted()) {
            // Search does not go on after the request; the caller must call this method again once
            // permission is granted.
            enableLocationPermission()
        } else {
            // check bluetooth is enabled or not
            if (!isBluetoothEnabled()) {
                // As with permission, search only runs on a later call after Bluetooth is switched
                // on.
                enableBluetooth()
            } else {
                search()
            }
        }
    }


    /**
     * starts the searching for the printers.
     */
    fun search() {
        // Callback to set the progress view to visible
        callback?.onDiscoveryStarted()

        // Any result other than true falls through to Seiko discovery.
        when (PrinterCommonFunctions.isLabelPrinter(printerType)) {
            true -> discoverLabelPrinter()
            else -> discoverSeikoPrinter()
        }
    }


    /**
     * Stops any earlier Seiko discovery and builds a fresh PrinterManager, so each search starts
     * with a new manager.
     */
    private fun initializeSeikoPrinter() {
        cancelSeikoDiscovery()
        mSeikoPrintManger = PrinterManager(context)
    }

    /**
     * starts the discovery of the Seiko thermal printers.
     */
    private fun discoverSeikoPrinter() {
        initializeSeikoPrinter()
        SeikoPrinterDiscoverTask(context, printerType, mSeikoPrintManger, callback)
    }

    /**
     * starts the discovery of the starmicronics printers.
     */
    private fun discoverLabelPrinter() {
        // A running label search is cancelled first so that only one task reports results.
        cancelLabelPrinterDiscovery()
        mLabelSearchTask = LabelPrinterDiscoverTask(context, printerType, callback)
        mLabelSearchTask?.execute()
    }


    /**
     * Manage connection operations for the ralevent printers
     */
    fun connect(printer: PrinterType?) {
        mConnectingPrinter = printer
        // A null printer or null type reports error 101; type strings outside the six listed match
        // no branch and produce no callback.
        when (printer?.printerType) {
            "LABEL-USB",
            "LABEL-BLUETOOTH",
            "LABEL-NETWORK" -> connectLabel(printer)
            "NETWORK",
            "USB",
            "BLUETOOTH" -> connectSeiko(printer)
            null -> callback?.onConnectionFailure(printer, PrintError.getPrintErrorMessage(PrintError.ERR_NO_PRINTER_UNDEFINED))
        }
    }


    private fun connectSeiko(printer: PrinterType?) {
        cancelSeikoPrinterConnection()
        // Reuses the PrinterManager left by the last Seiko discovery; it is null if none ran or
        // discovery was cancelled since.
        mSeikoConnectionTask = SeikoPrinterConnectionTask(context, printer!!, mSeikoPrintManger, callback)
        mSeikoConnectionTask?.execute()
    }


    private fun connectLabel(printer: PrinterType?) {
        cancelLabelPrinterConnection()
        // The task starts its status request in its own constructor, so there is no execute call
        // here.
        mLabelConnectionTask = LabelPrinterConnectionTask(context, printer, callback)
    }


    /**
     * To cancel the discovery of the Seiko printer thermal pinters
     */
    private fun cancelSeikoPrinterDiscovery() {
        mSeikoPrintManger?.cancelDiscoveryPrinter()
        mSeikoPrintManger = null
    }

    /**
     * To cancel the discovery of the star micronics printers.
     */
    private fun cancelLabelPrinterDiscovery() {
        mLabelSearchTask?.let {
            // An already cancelled task stays in the field; only a live task is cancelled and
            // cleared.
            if (!it.isCancelled) {
                it.cancel(true)
                mLabelSearchTask = null
            }
        }
    }

    /**
     * To cancel the connection of the Seiko printer thermal pinters
     */
    private fun cancelSeikoPrinterConnection() {
        mSeikoConnectionTask?.let {
            if (!it.isCancelled) {
                it.cancel(true)
                mSeikoConnectionTask = null
            }
        }

        // Disconnects the current manager even when there was no connection task to cancel.
        mSeikoPrintManger?.disconnect()
    }

    /**
     * To cancel the connection of the Labels.
     */
    private fun cancelLabelPrinterConnection() {
        // Only sets the flag that the status callback checks; the pending status request itself
        // keeps running.
        mLabelConnectionTask?.isCancelled = true
        mLabelConnectionTask = null
    }

    fun cancelDiscovery() {
        cancelSeikoPrinterDiscovery()
        cancelLabelPrinterDiscovery()
    }

    fun cancelConnection() {
        cancelSeikoPrinterConnection()
        cancelLabelPrinterConnection()
    }

    /**
     * Stops discovery and connection work for both printer families.
     */
    fun cancelAll() {
        cancelConnection()
        cancelDiscovery()
    }


    private fun cancelSeikoDiscovery() {
        mSeikoPrintManger?.cancelDiscoveryPrinter()
        mSeikoPrintManger = null
    }

    /**
     * This function checks wheather the location permission is granted or not.
     * This is a required permission to discover the Bluetooth printers
     */
    private fun isLocationPermissionGranted(): Boolean {
        // Runtime permission checks exist only from API 23; below that the permission is granted
        // at install time.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED
        } else {
            true // Not necessary for versions lower than Marshmallow
        }
    }


    /**
     * Check the bluetooth support
     */
    private fun isBluetoothSupported(): Boolean {
        // getDefaultAdapter returns null on devices that have no Bluetooth hardware.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter != null
    }

    /**
     * check the bluetooth enabled or not.
     */
    private fun isBluetoothEnabled(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    /**
     * This function request for location permission
     * This is required permission to discover the Bluetooth printer.
     */
    private fun enableLocationPermission() {
        // Request code 1 is what the host sees in its permission result; any other kind of context
        // gets no prompt at all.
        if (context is Activity) {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        } else if (context is Fragment) {
            context.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }
    }

    /**
     * This function enables the bluetooth for search operation.
     */
    private fun enableBluetooth() {
        // Request code REQUEST_ENABLE_BLUETOOTH is what the host receives in onActivityResult for the enable prompt;
        // other context kinds get no prompt.
        val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        if (context is Activity) {
            context.startActivityForResult(
                enableBluetoothIntent,
                PrinterConst.REQUEST_ENABLE_BLUETOOTH
            )
        } else if (context is Fragment) {
            context.startActivityForResult(
                enableBluetoothIntent,
                PrinterConst.REQUEST_ENABLE_BLUETOOTH
            )
        }
    }
}
