// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; QR module size in dots (the number in the name).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum ModuleSize {
    QR_MODULE_SIZE_6
}
