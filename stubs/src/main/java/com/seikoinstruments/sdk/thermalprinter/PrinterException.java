// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; a failure with
// the codes EpsonPrinter reads.
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterException extends Exception {
    /** Bad input, such as an image file that can't be read. */
    public static final int ERROR_BAD_INPUT = -5;
    /** The Bluetooth printer refused the connection (it serves another one). */
    public static final int ERROR_BUSY = -11;
    /** Not connected, connection lost, or the printer says it is offline. */
    public static final int ERROR_OFFLINE = -12;
    /** Printer not found or can't be reached; also a USB printer without permission yet. */
    public static final int ERROR_NOT_FOUND = -21;

    private final int errorCode;

    public PrinterException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
