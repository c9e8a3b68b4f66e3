// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.decode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A connection to the device's one scan engine: every manager's listeners hear each read. */
public class BarcodeManager {
    private static final List<ReadListener> listeners = new CopyOnWriteArrayList<>();

    public void addReadListener(ReadListener listener) {
        listeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        listeners.remove(listener);
    }

    /** The scan engine reads a code: each listener added gets it. */
    public static void read(String text, BarcodeID barcodeID) {
        DecodeResult result = new DecodeResult(text, barcodeID);
        for (ReadListener listener : listeners) {
            listener.onRead(result);
        }
    }
}
