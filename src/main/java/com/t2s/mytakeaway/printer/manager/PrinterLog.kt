/*
 * Groups a print job's receipt, target printer and copy count for reporting in print callbacks.
 */
package com.t2s.mytakeaway.printer.manager

import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.model.ReceiptObject

class PrinterLog(
    val receiptObject: ReceiptObject,
    val printer: PrinterType,
    val numberCopies: Int
)
