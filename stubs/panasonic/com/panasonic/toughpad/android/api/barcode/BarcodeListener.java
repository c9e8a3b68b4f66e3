// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api.barcode;

public interface BarcodeListener {
    void onRead(BarcodeReader barcodeReader, BarcodeData barcodeData);
}
