// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; QR model (the number in the name).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum QrModel {
    QR_MODEL_1
}
