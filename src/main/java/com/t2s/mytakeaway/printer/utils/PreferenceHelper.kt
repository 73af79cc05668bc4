/*
 * Persists printer settings in one private SharedPreferences file: a selected printer stored as
 * Gson JSON, the last USB path, and a last IP address for each MAC. Callers get the object through
 * getInstance, which builds it once and then returns that same instance. Every write uses apply,
 * so the in-memory value changes at once and the disk write happens in the background.
 */
package com.t2s.mytakeaway.printer.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.t2s.mytakeaway.printer.model.PrinterType
import java.util.Locale

class PreferenceHelper private constructor(private val mContext: Context) {

    private val MY_PREFS_NAME = "mtaprefile"
    private val mPreference: SharedPreferences =
        mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)

    private val PRINTER_INFO_KEY = "printer_info_key"

    fun getPrinterInformation(): PrinterType? {
        val printerInfo = mPreference.getString(PRINTER_INFO_KEY, null)
        // A missing key gives null without touching Gson; a stored string is parsed into a
        // PrinterType.
        return printerInfo?.let {
            Gson().fromJson(it, PrinterType::class.java)
        }
    }

    fun removePrinterInformation() {
        mPreference.edit().remove(PRINTER_INFO_KEY).apply()
    }

    fun removeSharePreference() {
        // clear wipes every key in this file, including the USB path and all network paths, not
        // only the printer info.
        mPreference.edit().clear().apply()
    }

    companion object {
        @Volatile
        private var INSTANCE: PreferenceHelper? = null

        fun getInstance(context: Context): PreferenceHelper {
            // The first check avoids the lock once the instance exists. The second check inside
            // synchronized stops two threads that both saw null from each creating an instance.
            // After that, any context passed later is ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: initObject(context).also { INSTANCE = it }
            }
        }

        private fun initObject(context: Context): PreferenceHelper {
            return PreferenceHelper(context)
        }
    }

    private val PREF_LAST_USB_PATH = "pref_last_usb_path"
    fun getLastUsbPath(): String? {
        return mPreference.getString(PREF_LAST_USB_PATH, null)
    }

    fun putLastUsbPath(id: String) {
        mPreference.edit().putString(PREF_LAST_USB_PATH, id).apply()
    }

    // Network paths are stored per printer, keyed by the lower-cased MAC address
    private val PREF_LAST_NETWORK_PATH = "pref_last_network_path$"
    fun putLastNetworkPath(mac: String, ip: String) {
        // Locale.ENGLISH keeps the lower-casing the same whatever the device language is, so
        // "AA:BB" and "aa:bb" share one key. getLastNetworkPath must build the key the same way.
        mPreference.edit().putString(PREF_LAST_NETWORK_PATH + mac.lowercase(Locale.ENGLISH), ip).apply()
    }
    fun getLastNetworkPath(mac: String): String? {
        return mPreference.getString(PREF_LAST_NETWORK_PATH + mac.lowercase(Locale.ENGLISH), null)
    }

}
