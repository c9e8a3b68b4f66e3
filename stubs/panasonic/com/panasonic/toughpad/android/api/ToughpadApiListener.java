// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api;

public interface ToughpadApiListener {
    void onApiConnected(int apiVersion);

    void onApiDisconnected();
}
