/*
 * Delivers scans from barcode readers reached through ToughpadApi to Capacitor subscribers.
 * subscribe saves the call by callback id and makes sure the API is initialized. Once the API
 * reports a connection, one BarcodeListener is attached to every reader, and each scan goes to
 * every saved call as {barcodeData, barcodeType}. An API disconnect detaches the listener again.
 * unsubscribe only releases the saved call, and setAllTriggers switches the hardware trigger on
 * each reader.
 */
package com.midatix.panasonic;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.ToughpadApiListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeData;
import com.panasonic.toughpad.android.api.barcode.BarcodeException;
import com.panasonic.toughpad.android.api.barcode.BarcodeListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

@CapacitorPlugin(name = "Panasonic")
public class PanasonicPlugin extends Plugin implements ToughpadApiListener {
  private static final String TAG = "PanasonicPlugin";

  private BarcodeListener _listener = null;
  /**
   * Saved calls keyed by callback id; the listener reads this map on each scan.
   */
  private HashMap<String, PluginCall> _subscribedCalls = new HashMap<>();

  @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
  public void subscribe(PluginCall call) {
    // prevent garbage collection of our PluginCall
    call.save();

    // put our PluginCall to the list of our subscribedCalls with the callbackId as a key
    _subscribedCalls.put(call.getCallbackId(), call);

    // On the first subscribe the listener is attached later from onApiConnected; once the API is
    // up, each subscribe reattaches it directly.
    ensureToughpadInitialized();
  }

  @PluginMethod
  public void unsubscribe(PluginCall call) {
    String subscription = call.getString("subscription");
    if (subscription == null) {
      call.reject("Property subscription is required to unsubscribe");
      return;
    }

    // An unknown id is ignored, and the readers keep their listener either way.
    if (_subscribedCalls.containsKey(subscription)) {
      PluginCall savedCall = _subscribedCalls.remove(subscription);
      if (savedCall != null) {
        savedCall.release(bridge);
      }
    }

    call.resolve();
  }

  @PluginMethod
  public void setAllTriggers(PluginCall call) {
    if (!call.hasOption("enable")) {
      call.reject("Property enable is required to set triggers");
      return;
    }

    Boolean enable = call.getBoolean("enable");
    // Stops at the first reader that fails and rejects, so readers already handled keep the new
    // setting.
    List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();

    for (BarcodeReader reader : readers) {
      Log.d(TAG, "setting trigger on " + reader.getDeviceName() + " to " + enable);
      try {
        reader.setHardwareTriggerEnabled(enable);
      } catch (BarcodeException e) {
        Log.e(TAG, e.getMessage(), e);
        call.reject("Unable to set trigger", e);
        return;
      }
    }

    call.resolve();
  }

  // ensure ToughPadApi is initialized
  private void ensureToughpadInitialized() {
    if (ToughpadApi.isAlreadyInitialized()) {
      enableListener();
    } else {
      try {
        // Passes this plugin as the API listener, so a connection arrives through onApiConnected;
        // a RuntimeException is only logged and the subscribe call stays pending.
        ToughpadApi.initialize(bridge.getActivity().getApplicationContext(), this);
      } catch (RuntimeException e) {
        Log.e(TAG, e.getMessage(), e);
      }
    }
  }

  /**
   * Builds a fresh listener, replacing any previous one, and attaches it to each reader, enabling
   * disabled readers first.
   */
  private void enableListener() {
    if (_listener != null) {
      disableListener();
    }
    _listener = createListenerInstance();

    List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
    for (BarcodeReader reader : readers) {
      Log.d(TAG, "listen to " + reader.getDeviceName());
      try {
        if (!reader.isEnabled()) {
          // A reader that throws or times out while enabling is logged and skipped, so it gets no
          // listener.
          reader.enable(10000);
        }
        reader.addBarcodeListener(_listener);
      } catch (BarcodeException e) {
        Log.e(TAG, e.getMessage(), e);
      } catch (TimeoutException e) {
        Log.e(TAG, e.getMessage(), e);
      }
    }
  }

  /**
   * Disables each enabled reader and then removes the listener; a failed disable is logged and
   * removal still runs.
   */
  private void disableListener() {
    if (_listener != null) {
      List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
      for (BarcodeReader reader : readers) {
        Log.d(TAG, "remove from " + reader.getDeviceName());
        if (reader.isEnabled()) {
          try {
            reader.disable();
          } catch (BarcodeException e) {
            Log.e(TAG, e.getMessage(), e);
          }
        }
        reader.removeBarcodeListener(_listener);
      }
      _listener = null;
    }
  }
  private BarcodeListener createListenerInstance() {
    return new BarcodeListener() {
      public void onRead(BarcodeReader barcodeReader, BarcodeData barcodeData) {
        try {
          String rawBarcodeData = barcodeData.getTextData();
          // The symbology string is sent as given, with no mapping.
          String rawBarcodeType = barcodeData.getSymbology();

          final JSObject jsObject = new JSObject();
          jsObject.put("barcodeData", rawBarcodeData);
          jsObject.put("barcodeType", rawBarcodeType);

          // send barcode data and type to all subscribed callbacks
          for (Map.Entry<String, PluginCall> entry : _subscribedCalls.entrySet()) {
            PluginCall cb = entry.getValue();
            if (cb != null) {
              Log.d(
                TAG,
                String.format(
                  "Sending data to subscriber %s. Data: %s Type: %s",
                  entry.getKey(),
                  barcodeData,
                  rawBarcodeType
                )
              );
              // Every subscriber receives the same JSObject.
              cb.success(jsObject);
            }
          }
        } catch (Exception e) {
          Log.e(TAG, "Error while trying to read barcode data", e);
        }
      }
    };
  }

  @Override
  public void onApiConnected(int apiVersion) {
    // Fires after initialize completes, which attaches the listener for any subscribers already
    // saved.
    enableListener();
  }

  @Override
  public void onApiDisconnected() {
    // Detaches the listener; the saved calls stay and get scans again after the next connection.
    disableListener();
  }
}
