/*
 * Reports whether a connection succeeded, along with an optional exception.
 */
package com.t2s.mytakeaway.printer.v2.model

interface PrinterConnectionCallback {
    fun onResult(isConnected: Boolean, e: Exception?)
}
