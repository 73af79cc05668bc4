/*
 * Maps numeric print error codes to user-facing messages. getPrintErrorMessage builds a new
 * code-to-text map on every call and looks the code up in it.
 */
package com.t2s.mytakeaway.printer.utils

import java.util.HashMap

object PrintError {
    const val ERR_NO_PRINTER_FOUND: Int = 100
    const val ERR_NO_PRINTER_UNDEFINED: Int = 101
    const val ERR_PRINTER_NOT_CONNECTED: Int = 102
    const val ERR_PRINTER_OFFLINE: Int = 103

    private fun printErrorMessage(): HashMap<Int, String> {
        val errorMessages = HashMap<Int, String>()

        errorMessages[ERR_NO_PRINTER_FOUND] = ERR_MSG_NO_PRINTER_FOUND
        errorMessages[ERR_NO_PRINTER_UNDEFINED] = ERR_MSG_NO_PRINTER_UNDEFINED
        errorMessages[ERR_PRINTER_NOT_CONNECTED] = ERR_MSG_PRINTER_NOT_CONNECTED
        errorMessages[ERR_PRINTER_OFFLINE] = ERR_MSG_PRINTER_OFFLINE
        return errorMessages
    }

    fun getPrintErrorMessage(errorCode: Int): String {
        // An unknown code gives an empty string, not null. For example, 102 returns the "not
        // connected" message and 99 returns "".
        return printErrorMessage()[errorCode] ?: ""
    }

    const val ERR_MSG_NO_PRINTER_FOUND = "No printers found"
    const val ERR_MSG_NO_PRINTER_UNDEFINED = "No printers selected"
    const val ERR_MSG_PRINTER_NOT_CONNECTED =
        "Printer not found, are you connected to same network as printer."
    const val ERR_MSG_PRINTER_OFFLINE = "Printer is offline."
}
