// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; what a
// discovery reports to its PrinterListener.
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterEvent {
    /** Discovery finished and found at least one printer. */
    public static final int DISCOVERY_FOUND = 1;
    /** Discovery finished and found nothing. */
    public static final int DISCOVERY_NONE = 2;

    private final int eventType;

    public PrinterEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
