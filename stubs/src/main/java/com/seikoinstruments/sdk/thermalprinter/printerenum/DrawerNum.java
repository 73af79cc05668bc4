// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; cash drawer (the number in the name; SeikoPrinterModule looks it up with valueOf).
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum DrawerNum {
    DRAWER_1
}
