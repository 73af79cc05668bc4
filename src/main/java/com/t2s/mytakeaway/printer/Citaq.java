/*
 * Printer factory whose getPrinter always returns null.
 */
package com.t2s.mytakeaway.printer;

import android.app.Activity;

public class Citaq {
    public static AbstractPrinterSupport getPrinter(Activity activity){
        return null;
    }
}
