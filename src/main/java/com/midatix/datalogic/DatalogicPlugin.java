/*
 * Bridges a hardware barcode scanner to JavaScript as a Capacitor plugin. subscribe saves each
 * call under its callback id and attaches one ReadListener to a lazily created BarcodeManager.
 * Every decode is then pushed as {barcodeData, barcodeType} to every saved call. unsubscribe
 * releases a call and detaches the listener once none remain. setAllTriggers switches every
 * keyboard trigger on or off, and setScannerProperties copies a JSON tree onto the decoder's
 * ScannerProperties by reflection, then stores it.
 */
package com.midatix.datalogic;

import android.util.Log;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.configuration.ScannerProperties;
import com.datalogic.device.configuration.BooleanProperty;
import com.datalogic.device.configuration.NumericProperty;
import com.datalogic.device.configuration.PropertyGroup;
import com.datalogic.device.configuration.TextProperty;
import com.datalogic.device.input.KeyboardManager;
import com.datalogic.device.input.Trigger;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@CapacitorPlugin(name = "Datalogic")
public class DatalogicPlugin extends Plugin {
  private static final String TAG = "DatalogicPlugin";

  private KeyboardManager _keyboardManager = null;
  private BarcodeManager _decoder = null;
  private ReadListener _listener = null;
  /**
   * Saved calls keyed by callback id; a second subscribe with the same id replaces the earlier
   * entry instead of adding one.
   */
  private HashMap<String, PluginCall> _subscribedCalls = new HashMap<>();

  /**
   * Created on first use and then reused, so every trigger change goes through one instance.
   */
  private KeyboardManager getKeyboardManager() {
    if (_keyboardManager == null) {
      _keyboardManager = new KeyboardManager();
    }
    return _keyboardManager;
  }

  /**
   * The same instance serves the listener and the property edits, so disableListener removes the
   * listener from the very manager it was added to.
   */
  private BarcodeManager getDecoder() {
    if (_decoder == null) {
      _decoder = new BarcodeManager();
    }
    return _decoder;
  }

  /**
   * RETURN_CALLBACK keeps the JS call open, so each decode can deliver another success result to
   * it.
   */
  @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
  public void subscribe(PluginCall call) {
    // prevent garbage collection of our PluginCall
    call.save();

    // put our PluginCall to the list of our subscribedCalls with the callbackId as a key
    _subscribedCalls.put(call.getCallbackId(), call);

    // add a read listener to enable listening to scanner events
    enableListener();
  }

  @PluginMethod
  public void unsubscribe(PluginCall call) {
    String subscription = call.getString("subscription");
    if (subscription == null) {
      call.reject("Property subscription is required to unsubscribe");
      return;
    }

    // An unknown subscription id is ignored and the call still resolves.
    if (_subscribedCalls.containsKey(subscription)) {
      PluginCall savedCall = _subscribedCalls.remove(subscription);
      if (savedCall != null) {
        savedCall.release(bridge);
      }
    }

    // with no subscriber left, the read listener is removed until the next subscribe
    if (_subscribedCalls.isEmpty()) {
      disableListener();
    }

    call.resolve();
  }

  @PluginMethod
  public void setAllTriggers(PluginCall call) {
    if (!call.hasOption("enable")) {
      call.reject("Property enable is required to set triggers");
      return;
    }

    StringBuilder errors = new StringBuilder();

    // An exception stops the loop part way, so triggers already handled keep the new state while
    // the call is rejected.
    try {
      Boolean enable = call.getBoolean("enable");

      List<Trigger> list = getKeyboardManager().getAvailableTriggers();
      for (Trigger trigger : list) {
        trigger.setEnabled(enable);
      }
    } catch (Exception e) {
      // collect the error message to reject the call below
      errors.append(e.getMessage());
    }

    // Any collected message means failure; an empty builder means every trigger was set.
    if (errors.length() != 0) {
      Log.e(TAG, "Unable to set the triggers " + errors);
      call.reject(errors.toString());
    } else {
      call.resolve();
    }
  }

  @PluginMethod
  public void setScannerProperties(PluginCall call) {
    final JSObject jsobj = call.getObject("properties");
    if (jsobj == null) {
      call.reject("Property properties is required to set scanner properties");
      return;
    }

    final BarcodeManager decoder = getDecoder();

    // Edits go into this properties object and reach the scanner only when store is called below.
    final ScannerProperties props = ScannerProperties.edit(decoder);
    try {
      // A key with no matching public field throws here, so nothing is stored.
      applyPropertiesToInstance(props, jsobj);
    } catch (IllegalAccessException | NoSuchFieldException e) {
      call.error(e.toString());
      return;
    }

    // A nonzero store result is treated as failure and its code is put in the rejection.
    Integer error = props.store(decoder, true);
    if (error != 0) {
      call.reject(String.format("Could not parse json. Store Error: %d", error));
      return;
    }
    call.resolve();
  }

  /**
   * Walks the JSON keys and writes each value into the public field of the same name, recursing
   * into groups. For {"g": {"n": 5}}, where g is a PropertyGroup field and n a NumericProperty
   * field, the call recurses with {"n": 5} on g's object and sets n to 5.
   */
  private void applyPropertiesToInstance(Object instance, JSObject instanceProperties)
    throws NoSuchFieldException, IllegalAccessException {
    // getFields yields public fields only, inherited ones included; non-public fields can never
    // match a key.
    final Field[] fields = instance.getClass().getFields();

    Iterator<String> iterator = instanceProperties.keys();
    while (iterator.hasNext()) {
      final String key = iterator.next();

      // find the field with the name of the current key
      Field field = null;
      for (int i = 0; i < fields.length; ++i) {
        // Names match ignoring case, and the first matching field wins.
        if (fields[i].getName().equalsIgnoreCase(key)) {
          field = fields[i];
          break;
        }
      }

      if (field == null) {
        throw new NoSuchFieldException(key);
      }

      // recursive call if this property is a group
      final Object property = field.get(instance);
      if (property instanceof PropertyGroup) {
        // recursive call
        applyPropertiesToInstance(property, instanceProperties.getJSObject(key));
      } else if (property instanceof NumericProperty) {
        // it's a numeric property
        final Integer value = instanceProperties.getInteger(key);
        ((NumericProperty) property).set(value);
      } else if (property instanceof TextProperty) {
        // it's a text property
        final String value = instanceProperties.getString(key);
        ((TextProperty) property).set(value);
      } else if (property instanceof BooleanProperty) {
        // it's a boolean property
        final Boolean value = instanceProperties.getBool(key);
        ((BooleanProperty) property).set(value);
      } else {
        // unknown property
        Log.w(TAG, String.format("Unknown property type %s on field %s.", field.getType().getName(), field.getName()));
      }
    }
  }

  /**
   * Removes any earlier listener before adding a new one, so repeated subscribes leave a single
   * listener and each decode is sent once per subscriber.
   */
  private void enableListener() {
    // ensure the listener is disabled
    if (_listener != null) {
      disableListener();
    }

    final ReadListener listener = createListenerInstance();
    final BarcodeManager decoder = getDecoder();

    decoder.addReadListener(listener);
    _listener = listener;
  }

  /**
   * Does nothing if the decoder was never created or no listener is set.
   */
  private void disableListener() {
    // remove the listener if it was set earlier
    if (_decoder != null && _listener != null) {
      _decoder.removeReadListener(_listener);
      _listener = null;
    }
  }

  private ReadListener createListenerInstance() {
    return new ReadListener() {
      public void onRead(DecodeResult decodeResult) {
        try {
          String barcodeData = decodeResult.getText();
          // The barcode type sent to JS is the name of the decoder's barcode id enum constant.
          String barcodeType = decodeResult.getBarcodeID().name();
          final JSObject jsObject = new JSObject();
          jsObject.put("barcodeData", barcodeData);
          jsObject.put("barcodeType", barcodeType);

          // send barcode data and type to all subscribed callbacks
          for (Map.Entry<String, PluginCall> entry : _subscribedCalls.entrySet()) {
            PluginCall cb = entry.getValue();
            if (cb != null) {
              Log.d(
                TAG,
                String.format("Sending data to subscriber %s. Data: %s Type: %s", entry.getKey(), barcodeData, barcodeType)
              );
              cb.success(jsObject);
            }
          }
        } catch (Exception e) {
          // Errors are logged here and never leave onRead.
          Log.e(TAG, "Error while trying to read barcode data", e);
        }
      }
    };
  }
}
