// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; font (ESC M n, n = ordinal: 0 = A, 1 = B).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CharacterFont {
    FONT_A, FONT_B
}
