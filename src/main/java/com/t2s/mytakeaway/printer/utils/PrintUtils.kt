/*
 * Provides static helpers: a blank receipt line, and a numeric printer model lookup. The lookup
 * prefers the model stored on the printer. Otherwise it matches the printer name against one
 * string-array resource and reads the value at the same index in a parallel array.
 */
package com.t2s.mytakeaway.printer.utils

import android.content.Context
import com.t2s.mytakeaway.printer.R
import com.t2s.mytakeaway.printer.model.PrinterType
import com.t2s.mytakeaway.printer.model.ReceiptLine

class PrintUtils {

    companion object {

        fun emptyLine(): ReceiptLine {
            val emptyLine = ReceiptLine()
            emptyLine.receipt_line_type = 0
            emptyLine.message = " "

            return emptyLine
        }

        fun getEpsonModelNumber(context: Context, printer: PrinterType): Int {
            // A stored model of 0 counts as unset and falls through to the name lookup.
            if (printer.getPrinterModel() != 0) {
                return printer.getPrinterModel()
            }
            val printerName = printer.getmPrinterName()
            // A name containing RP-F10 or RP-G10 maps to the shared entry "RP-F10/RP-G10", and
            // RP-E10 or RP-E11 maps to "RP-E10/11". Any other name must equal a list entry
            // exactly.
            val model =
                if (printerName.contains("RP-F10") || (printerName.contains("RP-G10"))) {
                    "RP-F10/RP-G10"
                } else if (printerName.contains("RP-E10") || (printerName.contains("RP-E11"))) {
                    "RP-E10/11"
                } else {
                    printer.getmPrinterName()
                }
            val modelList: Array<String> = context.getResources().getStringArray(
                R.array.printer_model_list
            )
            val realModelList: Array<String> = context.getResources().getStringArray(
                R.array.printer_model_values_list
            )
            // Index i in printer_model_list pairs with the integer string at index i in
            // printer_model_values_list. A name that is not found returns -1, and a value that is
            // not numeric makes toInt throw.
            val index = modelList.indexOf(model)
            return if (index >= 0) realModelList[index].toInt() else -1
        }
    }
}
