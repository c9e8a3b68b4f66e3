// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api.barcode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BarcodeReaderManager {
    /** The device's readers: its built-in scanner and its camera. */
    private static final List<BarcodeReader> readers = Collections.unmodifiableList(
        Arrays.asList(new BarcodeReader("Barcode Reader"), new BarcodeReader("Camera Reader")));

    private BarcodeReaderManager() {
    }

    public static List<BarcodeReader> getBarcodeReaders() {
        return readers;
    }
}
