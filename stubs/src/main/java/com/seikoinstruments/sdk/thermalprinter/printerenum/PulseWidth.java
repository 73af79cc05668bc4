// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; drawer pulse on/off time in ms (the number in the name; looked up with valueOf).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum PulseWidth {
    ON_OFF_TIME_700
}
