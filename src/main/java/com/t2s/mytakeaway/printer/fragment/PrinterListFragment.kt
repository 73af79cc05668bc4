/*
 * Shows a dialog for picking a printer of one type and reports the result to a
 * PrinterReadyCallback, with PrinterSearchManager doing the search and connect work and calling
 * back into this fragment. On activity creation the fragment reads its arguments. It then either
 * connects straight to a given printer in print mode or starts a search. onDiscoveryStarted opens
 * the dialog with a spinner, and success or failure callbacks fill the list or show an error with
 * a retry button. OK either connects through the manager or reports the pick directly, and every
 * outcome pops this fragment.
 */
package com.t2s.mytakeaway.printer.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.t2s.mytakeaway.printer.R
import com.t2s.mytakeaway.printer.adaptor.PrinterAdapter
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.utils.PrintError
import com.t2s.mytakeaway.printer.utils.PrinterConst
import com.t2s.mytakeaway.printer.utils.PrinterCommonFunctions
import com.t2s.mytakeaway.printer.v2.manager.PrinterSearchManager
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback
import com.t2s.mytakeaway.printer.v2.model.PrinterReadyCallback

class PrinterListFragment : Fragment(), PrinterCallback {
    /**
     * Printer passed in the arguments; together with isPrintMode it decides whether
     * onActivityCreated connects directly instead of searching.
     */
    private var mSelectedPrinter: PrinterType? = null
    /**
     * When null or empty, searchPrinter returns without searching; otherwise it picks the
     * Bluetooth or plain search route.
     */
    private var mPrinterType: String? = null
    private var isPrintMode: Boolean = false
    /**
     * Non-null once showDialog has built the dialog, so the dialog is built only once;
     * cancelRunningDialog clears it.
     */
    private var printerListDialog: Dialog? = null
    private var errorText: TextView? = null
    private var retryButton: Button? = null
    private var printerLoading: ProgressBar? = null
    private var dialogList: ListView? = null
    private var cancelBtn: Button? = null
    private var okBtn: Button? = null
    private var mPrinterAdapter: PrinterAdapter? = null
    private var mPrinterSearchManager: PrinterSearchManager? = null
    /**
     * Set by the host to receive the connected printer, a cancel notice or a message; while it is
     * null these results are dropped.
     */
    var mPrinterCallback: PrinterReadyCallback? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_printer_selector, container, false)
        view.setBackgroundColor(Color.TRANSPARENT)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read only on a fresh creation; after a state restore the fields keep their
        // defaults, a null type and false mode.
        if (savedInstanceState == null) {
            arguments?.let { args ->
                args.getString("printerType")?.let { mPrinterType = it }
                isPrintMode = args.getBoolean("printMode", isPrintMode)
                // getSerializable gives null when the "printer" key is absent, as with the
                // string-only newInstance.
                mSelectedPrinter = args.getSerializable("printer") as PrinterType?
            }
        }
        // The manager calls back through this fragment; with no context it stays null and every
        // later ?. call on it does nothing.
        mPrinterSearchManager = context?.let { PrinterSearchManager(it, mPrinterType, this) }
        val selectedPrinter = mSelectedPrinter
        // A direct connect needs both print mode and a printer; for example, newInstance(printer,
        // false) still searches.
        if (isPrintMode && selectedPrinter != null) {
            mPrinterSearchManager?.connect(selectedPrinter)
        } else
            searchPrinter()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels the manager's work and drops it, so later calls through mPrinterSearchManager do
        // nothing.
        mPrinterSearchManager?.cancelAll()
        mPrinterSearchManager = null
    }

    private fun showChooser() {
        if ("app" == "fusion") PrinterCommonFunctions.FUSION_PRINTER_LIST else PrinterCommonFunctions.PRINTER_LIST
    }

    /*
    Printer Search Functions using PrinterSearchManager, @mPrinterSearchManager
     */

    private fun searchPrinter() {
        if (mPrinterType.isNullOrEmpty())
            return
        // The retry button runs this again, so any discovery still running is cancelled before a
        // new one starts.
        mPrinterSearchManager?.cancelDiscovery()
        // The Bluetooth route may ask to enable Bluetooth or grant a permission; the answers come
        // back through onActivityResult and onRequestPermissionsResult.
        if (PrinterCommonFunctions.isBluetoothPrinter(mPrinterType))
            mPrinterSearchManager?.checkDependenciesAndSearch()
        else
            mPrinterSearchManager?.search()
    }

    /*
   printer list Ui update functions starts here
    */

    private fun showDialog() {
        if (printerListDialog != null)
            return
        // activity!! throws if the fragment is not attached when discovery starts.
        printerListDialog = Dialog(activity!!, R.style.DialogTheme)
        printerListDialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_printer_inflate)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Makes the dialog as wide as the default display, while its height wraps the content.
            val size = Point()
            window?.windowManager?.defaultDisplay?.getSize(size)
            val width = size.x
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setGravity(Gravity.CENTER_HORIZONTAL)
            setCancelable(true)

            errorText = findViewById(R.id.errorText)
            retryButton = findViewById(R.id.retryButton)
            printerLoading = findViewById(R.id.printerLoading)
            dialogList = findViewById(R.id.dialogList)
            cancelBtn = findViewById(R.id.cancelBtn)
            okBtn = findViewById(R.id.okBtn)

            // The adapter starts empty, and a selectedPos of -1 means no selection, which the OK
            // handler checks.
            mPrinterAdapter = PrinterAdapter(this@PrinterListFragment.context, ArrayList())
            dialogList?.adapter = mPrinterAdapter

            retryButton?.setOnClickListener { searchPrinter() }
            cancelBtn?.setOnClickListener { closeDialog(true) }
            okBtn?.setOnClickListener {
                // With selectedPos 2, the printer at index 2 is used; with -1 a toast asks the
                // user to choose one.
                if (mPrinterAdapter != null && mPrinterAdapter!!.selectedPos != -1) {
                    val printerDevice = mPrinterAdapter!!.getItem(mPrinterAdapter!!.selectedPos)
                    if (isPrintMode) {
                        mPrinterSearchManager?.connect(mPrinterAdapter!!.getItem(mPrinterAdapter!!.selectedPos))
                    } else {
                        // Outside print mode the chosen printer is reported as connected without
                        // any connection attempt.
                        onConnected(printerDevice)
                    }
                } else {
                    Toast.makeText(activity, "Please select the printer to continue", Toast.LENGTH_LONG).show()
                }
            }

            // Records the tapped row and redraws the list so the adapter can show the selection.
            dialogList?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                mPrinterAdapter?.selectedPos = position
                mPrinterAdapter?.notifyDataSetChanged()
            }
            show()
        }
    }

    private fun showLoading() {
        // OK stays disabled until a list arrives, so no selection can be confirmed during a
        // search.
        okBtn?.isEnabled = false
        dialogList?.visibility = View.GONE
        printerLoading?.visibility = View.VISIBLE
        hideErrorMessage()
    }

    private fun showPrinterList(printers: ArrayList<PrinterType>) {
        hideLoading()
        hideErrorMessage()
        okBtn?.isEnabled = true
        dialogList?.visibility = View.VISIBLE
        refreshPrinterList(printers)
    }

    private fun refreshPrinterList(printers: ArrayList<PrinterType> = ArrayList()) {
        // Selection resets to -1 whenever the list is replaced, so an old index cannot point into
        // the new list.
        mPrinterAdapter?.selectedPos = -1
        mPrinterAdapter?.setPrinters(printers)
        mPrinterAdapter?.notifyDataSetChanged()
    }

    private fun hideLoading() {
        printerLoading?.visibility = View.GONE
    }

    private fun showError(message: String) {
        okBtn?.isEnabled = false
        errorText?.text = message
        errorText?.visibility = View.VISIBLE
        retryButton?.visibility = View.VISIBLE
        // INVISIBLE, unlike GONE, keeps the list's space in the layout.
        dialogList?.visibility = View.INVISIBLE
        hideLoading()
        // Called with the default empty list, which clears any printers left from an earlier
        // search.
        refreshPrinterList()
    }

    private fun hideErrorMessage() {
        errorText?.visibility = View.GONE
        retryButton?.visibility = View.GONE
    }

    private fun cancelRunningDialog() {
        // A dialog that exists but is not showing keeps its reference, so showDialog will not
        // rebuild it.
        if (printerListDialog?.isShowing == true) {
            printerListDialog?.dismiss()
            printerListDialog = null
        }
    }

    private fun closeDialog(needToFinished: Boolean) {
        cancelRunningDialog()
        // Pops this fragment off the back stack; only a true argument also tells the callback the
        // selection was cancelled.
        fragmentManager?.popBackStack()
        if (needToFinished)
            mPrinterCallback?.onCancelledRequested()
    }

    companion object {

        /**
         * These keys must match the ones onActivityCreated reads.
         */
        fun newInstance(printerType: String, isPrintMode: Boolean = false): PrinterListFragment {
            val fragment = PrinterListFragment()
            val bundle = Bundle()
            bundle.putString("printerType", printerType)
            bundle.putBoolean("printMode", isPrintMode)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(printer: PrinterType, isPrintMode: Boolean = false): PrinterListFragment {
            val fragment = PrinterListFragment()
            val bundle = Bundle()
            bundle.putSerializable("printer", printer)
            // The type is taken from the printer itself, so the search route follows the given
            // printer.
            bundle.putString("printerType", printer.printerType)
            bundle.putBoolean("printMode", isPrintMode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A positive result for the Bluetooth request re-runs the check and search. Any other result cancels
        // the whole selection.
        if (requestCode == PrinterConst.REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK)
                mPrinterSearchManager?.checkDependenciesAndSearch()
            else
                closeDialog(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        grantResults.let {
            // Only the first grant result is checked; a denial leaves the dialog as it is.
            if (it.isNotEmpty() && it[0] == PackageManager.PERMISSION_GRANTED) {
                mPrinterSearchManager?.checkDependenciesAndSearch()
            }
        }
    }

    override fun onDiscoveryStarted() {
        // showDialog returns early when the dialog already exists, so a repeated discovery reuses
        // it and only resets its state.
        showDialog()
        showLoading()
        hideErrorMessage()
    }

    override fun onPrinterSuccess(printers: java.util.ArrayList<PrinterType>) {
        // An empty result is turned into a failure carrying the no-printer-found message.
        if (printers.isNotEmpty()) {
            showPrinterList(printers)
        } else {
            onPrinterFailure(PrintError.getPrintErrorMessage(PrintError.ERR_NO_PRINTER_FOUND))
        }
    }

    override fun onPrinterFailure(msg: String) {
        showError(msg)
    }

    override fun onConnected(printer: PrinterType) {
        mPrinterCallback?.let {
            it.onPrinterConnected(printer)
        }
        // Passes false because success has already been reported, so no cancel notice is sent.
        closeDialog(false) // hide dialog on success connection
    }

    override fun onConnectionFailure(printer: PrinterType?, msg: String) {
        // The message goes to the host, and the dialog closes instead of offering a retry.
        mPrinterCallback?.showMessageToUser(msg)
        closeDialog(false) // hide dialog on connection failure
    }
}
