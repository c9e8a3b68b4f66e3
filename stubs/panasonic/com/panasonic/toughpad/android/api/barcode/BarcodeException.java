// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api.barcode;

/** A reader refused what it was asked to do. */
public class BarcodeException extends Exception {
    public BarcodeException(String message) {
        super(message);
    }
}
