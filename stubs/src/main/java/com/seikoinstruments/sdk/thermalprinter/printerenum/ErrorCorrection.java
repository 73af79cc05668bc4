// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; QR error correction level (the last letter of the name).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum ErrorCorrection {
    QR_ERROR_CORRECTION_L
}
