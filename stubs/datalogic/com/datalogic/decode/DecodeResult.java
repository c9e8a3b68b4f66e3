// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.decode;

/** One code read by the scan engine. */
public class DecodeResult {
    private final String text;
    private final BarcodeID barcodeID;

    public DecodeResult(String text, BarcodeID barcodeID) {
        this.text = text;
        this.barcodeID = barcodeID;
    }

    public String getText() {
        return text;
    }

    public BarcodeID getBarcodeID() {
        return barcodeID;
    }
}
