// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; called on a
// background thread when a discovery ends.
package com.seikoinstruments.sdk.thermalprinter;

public interface PrinterListener {
    void finishEvent(PrinterEvent event);
}
