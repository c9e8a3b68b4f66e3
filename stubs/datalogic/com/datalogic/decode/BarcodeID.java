// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.decode;

/** The symbologies that the scan engine decodes. */
public enum BarcodeID {
    EAN8,
    EAN13,
    UPCA,
    CODE39,
    CODE128,
    QRCODE,
    DATAMATRIX
}
