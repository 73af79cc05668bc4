// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; paper cut (GS V n, n = ordinal: 0 = full).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum CuttingMethod {
    CUT_FULL
}
