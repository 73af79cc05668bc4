package com.t2s.mytakeaway.printer;

/**
 * Receives USBPrinter's status messages.
 */
public interface CallbackUSB {
    void callback(String str);
}
