// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; bold on or off (ESC E n, n = ordinal).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CharacterBold {
    BOLD_CANCEL, BOLD
}
