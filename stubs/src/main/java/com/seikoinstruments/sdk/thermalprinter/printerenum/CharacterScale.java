// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; character
// scale. Each name is <vertical>_n_HORIZONTAL_m with the callers' spellings (VARTICAL, and
// VERTICAL for 1x1); PrinterManager reads n and m from the name.
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CharacterScale {
    VERTICAL_1_HORIZONTAL_1,
    VARTICAL_1_HORIZONTAL_2, VARTICAL_2_HORIZONTAL_2, VARTICAL_3_HORIZONTAL_2, VARTICAL_4_HORIZONTAL_2, VARTICAL_6_HORIZONTAL_2,
    VARTICAL_1_HORIZONTAL_3, VARTICAL_2_HORIZONTAL_3, VARTICAL_3_HORIZONTAL_3, VARTICAL_4_HORIZONTAL_3,
    VARTICAL_1_HORIZONTAL_4, VARTICAL_2_HORIZONTAL_4, VARTICAL_3_HORIZONTAL_4, VARTICAL_4_HORIZONTAL_4, VARTICAL_6_HORIZONTAL_4,
    VARTICAL_4_HORIZONTAL_6, VARTICAL_6_HORIZONTAL_6
}
