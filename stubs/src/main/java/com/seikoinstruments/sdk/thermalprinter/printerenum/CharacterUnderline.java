// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; underline (ESC - n, n = ordinal); the app only cancels it.
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CharacterUnderline {
    UNDERLINE_CANCEL
}
