// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api.barcode;

/** One code read by a reader. */
public class BarcodeData {
    private final String textData;
    private final String symbology;

    public BarcodeData(String textData, String symbology) {
        this.textData = textData;
        this.symbology = symbology;
    }

    public String getTextData() {
        return textData;
    }

    public String getSymbology() {
        return symbology;
    }
}
