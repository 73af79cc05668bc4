/*
 * Gathers constants shared across the printing code. These are a Bluetooth-enable request code,
 * string keys under which settings, orders, stats, dates and print options are passed or stored,
 * and printer discovery timing values.
 */
package com.t2s.mytakeaway.printer.utils

object PrinterConst {
    const val REQUEST_ENABLE_BLUETOOTH: Int = 100
    const val SETTINGS_RESPONSE_KEY: String = "settings"
    const val AUTO_PRINT_KEY: String = "auto_print_key"
    const val DEVICE_RESPONSE_KEY: String = "device_response_key"
    const val ORDER_DETAILS_KEY: String = "order_details_key"
    const val PRINT_TYPE: String = "print_type"
    const val HTML_DATA: String = "html_data"

    /**
     * DATA_OBJECTS, ADDITIONAL_PARAMS and PRINTER_TYPE are key names only. Their text differs from
     * the T2SPrinters values that PRINTER_TYPE data may carry.
     */
    const val DATA_OBJECTS: String = "data_objects"
    const val ADDITIONAL_PARAMS: String = "additional_params"
    const val PRINTER_TYPE: String = "printer_type"

    //Printer Discovery Const
    const val PRINTER_DISCOVERY_TIMEOUT: Int = 10000
    /**
     * Works alongside the discovery timeout of 10000 declared just above.
     */
    const val PRINTER_DISCOVERY_RETRY: Int = 1

    const val PRINT_VAT: String = "print_vat"
    const val TAKEAWAY_NAME: String = "takeaway_name"
    const val NO_OF_COPY_PRINT: String = "no_of_copies"
    const val ORDERS_LIST: String = "orders"
    const val STATS_LIST: String = "stats"
    const val FROM_DATE: String = "from_date"
    const val TO_DATE: String = "to_date"

    // MULTI PRINT
    const val MULTI_PRINT: String = "multi_print"
}
