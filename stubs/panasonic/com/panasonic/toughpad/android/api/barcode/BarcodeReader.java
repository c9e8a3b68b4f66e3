// Stand-in for the Panasonic Toughpad SDK, which no registry serves: only what PanasonicPlugin calls.
package com.panasonic.toughpad.android.api.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

/** One reader of the device. It reads, and takes trigger changes, only while it is enabled. */
public class BarcodeReader {
    private final String deviceName;
    private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled = false;
    private boolean hardwareTriggerEnabled = true;

    public BarcodeReader(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Turns the reader on, waiting at most timeout milliseconds for it. */
    public synchronized void enable(long timeout) throws BarcodeException, TimeoutException {
        enabled = true;
    }

    public synchronized void disable() throws BarcodeException {
        if (!enabled) {
            throw new BarcodeException(deviceName + " is not enabled");
        }
        enabled = false;
    }

    public synchronized void setHardwareTriggerEnabled(boolean enable) throws BarcodeException {
        if (!enabled) {
            throw new BarcodeException(deviceName + " is not enabled");
        }
        hardwareTriggerEnabled = enable;
    }

    public synchronized boolean isHardwareTriggerEnabled() {
        return hardwareTriggerEnabled;
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    /** The reader reads a code: while enabled, each listener gets it. */
    public void read(String textData, String symbology) {
        if (isEnabled()) {
            BarcodeData data = new BarcodeData(textData, symbology);
            for (BarcodeListener listener : listeners) {
                listener.onRead(this, data);
            }
        }
    }
}
