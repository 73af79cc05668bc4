// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; white-on-black (GS B n, n = ordinal); the app only cancels it.
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CharacterReverse {
    REVERSE_CANCEL
}
