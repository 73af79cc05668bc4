// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; alignment (ESC a n, n = ordinal: 0 = left, 1 = centre).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum PrintAlignment {
    ALIGNMENT_LEFT, ALIGNMENT_CENTER
}
