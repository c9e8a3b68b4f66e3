// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api;

import android.content.Context;

/** The connection to the device's Toughpad service; one per process. */
public final class ToughpadApi {
    public static final int API_VERSION = 1;

    private static boolean initialized = false;

    private ToughpadApi() {
    }

    /** Connects to the service, then tells the listener. */
    public static synchronized void initialize(Context context, ToughpadApiListener listener) {
        initialized = true;
        listener.onApiConnected(API_VERSION);
    }

    public static synchronized boolean isAlreadyInitialized() {
        return initialized;
    }
}
