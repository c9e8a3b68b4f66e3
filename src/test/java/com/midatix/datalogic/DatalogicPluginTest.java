/*
 * Drives the Datalogic plugin as the page does and checks the answers that reach the page. A scan
 * is simulated by the static BarcodeManager.read, which calls every listener added to any manager;
 * each kept subscribe call then gets one success carrying the code and its type. Scanner settings
 * live in one shared ScannerProperties: edit hands out a copy, and store either applies every
 * value or, when one fails its check, none of them.
 */
package com.midatix.datalogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datalogic.decode.BarcodeID;
import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.configuration.ScannerProperties;
import com.datalogic.device.input.KeyboardManager;
import com.datalogic.device.input.Trigger;

import io.midatix.formfactorapp.AppTestCase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class DatalogicPluginTest extends AppTestCase {

    /**
     * Binds the plugin id so each test passes only method, callback id and options.
     */
    private List<JSONObject> call(String methodName, String callbackId, String options) throws Exception {
        return call("Datalogic", methodName, callbackId, options);
    }

    @Test
    public void eachScanReachesEverySubscriber() throws Exception {
        // A subscribe call gets no answer when it is made; its callback is kept and is answered
        // only on scans.
        assertTrue(call("subscribe", "s1", "{}").isEmpty());
        call("subscribe", "s2", "{}");

        // Listeners run synchronously inside read; answers() then drains the main looper to
        // collect what reached the page.
        BarcodeManager.read("4006381333931", BarcodeID.EAN13);
        List<JSONObject> answers = answers();
        // Both kept calls answer the same scan, in subscription order, each id followed by a
        // space.
        assertEquals("s1 s2 ", successes(answers));
        for (JSONObject answer : answers) {
            // save is true because the call stays kept, so later scans can answer it again.
            assertTrue(answer.getBoolean("save"));
            assertEquals("4006381333931", answer.getJSONObject("data").getString("barcodeData"));
            // The type is the enum constant's name, "EAN13", not a display form.
            assertEquals("EAN13", answer.getJSONObject("data").getString("barcodeType"));
        }
    }

    @Test
    public void unsubscribeStopsTheScansOfThatSubscriber() throws Exception {
        call("subscribe", "s1", "{}");
        call("subscribe", "s2", "{}");
        assertEquals("u1 ", successes(call("unsubscribe", "u1", "{\"subscription\":\"s1\"}")));
        // Unsubscribing an id that was never subscribed still succeeds.
        assertEquals("u2 ", successes(call("unsubscribe", "u2", "{\"subscription\":\"nobody\"}")));
        assertEquals("Property subscription is required to unsubscribe", rejection(call("unsubscribe", "u3", "{}")));

        BarcodeManager.read("ABC-1", BarcodeID.CODE128);
        // Only s2 hears the scan after s1 was removed.
        assertEquals("s2 ", successes(answers()));
    }

    @Test
    public void setAllTriggersSetsEveryTrigger() throws Exception {
        // The same trigger objects are read again after each call, so their state shows what the
        // plugin changed.
        List<Trigger> triggers = new KeyboardManager().getAvailableTriggers();
        assertEquals("t1 ", successes(call("setAllTriggers", "t1", "{\"enable\":false}")));
        assertTrue(triggers.stream().noneMatch(Trigger::isEnabled));
        assertEquals("t2 ", successes(call("setAllTriggers", "t2", "{\"enable\":true}")));
        assertTrue(triggers.stream().allMatch(Trigger::isEnabled));

        assertEquals("Property enable is required to set triggers", rejection(call("setAllTriggers", "t3", "{}")));
        assertTrue(rejection(call("setAllTriggers", "t4", "{\"enable\":\"yes\"}")).contains("enable"));
        // Still all enabled from t2: the two rejected calls changed no trigger.
        assertTrue(triggers.stream().allMatch(Trigger::isEnabled));
    }

    @Test
    public void setScannerPropertiesStoresMatchingFieldsOrNothing() throws Exception {
        // Keys match fields regardless of case: "EAN13", "Enable" and "minlength" land in
        // ean13.enable and ean13.minLength, as the checks below show.
        assertEquals("p1 ", successes(call("setScannerProperties", "p1",
            "{\"properties\":{\"EAN13\":{\"Enable\":false,\"minlength\":5},\"format\":{\"labelPrefix\":\"<\"}}}")));
        // edit returns a fresh copy of the shared settings, so it shows only what store applied.
        ScannerProperties stored = ScannerProperties.edit(new BarcodeManager());
        assertFalse(stored.ean13.enable.get());
        assertEquals(5, (int) stored.ean13.minLength.get());
        assertEquals("<", stored.format.labelPrefix.get());

        // An unknown field rejects the whole call with a message naming it, so the valid minLength
        // of 7 is dropped too.
        assertTrue(rejection(call("setScannerProperties", "p2",
            "{\"properties\":{\"code128\":{\"minLength\":7,\"color\":1}}}")).contains("color"));
        // 500 is outside NumericProperty's range of 1 to 99, so store answers OUT_OF_RANGE, which
        // is 2, and the message carries that code.
        assertEquals("Could not parse json. Store Error: 2", rejection(call("setScannerProperties", "p3",
            "{\"properties\":{\"code128\":{\"minLength\":7},\"qrcode\":{\"minLength\":500}}}")));
        // Still the default of 1, because store copies nothing once any check fails, even though
        // code128's 7 was in range.
        assertEquals(1, (int) ScannerProperties.edit(new BarcodeManager()).code128.minLength.get());

        assertEquals("Property properties is required to set scanner properties",
            rejection(call("setScannerProperties", "p4", "{}")));
    }
}
