/*
 * Drives the Panasonic plugin as the page does. A first subscribe initialises the Toughpad API,
 * then enables every reader from BarcodeReaderManager and listens to it; later subscribers share
 * those listeners. Since initialisation lasts for the process, only the test whose name sorts
 * first sees the API uninitialised; the rest find it already running. Triggers are set reader by
 * reader, and an API disconnect disables every reader and stops listening.
 */
package com.midatix.panasonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import io.midatix.formfactorapp.AppTestCase;

import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Toughpad API stays initialised for the whole process, so the test that initialises it runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanasonicPluginTest extends AppTestCase {
    /**
     * Fetched once per test instance; the tests use indexes 0 and 1, so at least two readers must
     * exist.
     */
    private final List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();

    private List<JSONObject> call(String methodName, String callbackId, String options) throws Exception {
        return call("Panasonic", methodName, callbackId, options);
    }

    @Test
    public void a_subscribeInitialisesTheApiAndListensToEveryReader() throws Exception {
        // Holds only when this test runs before every other test in the process that initialises
        // the API.
        assertFalse(ToughpadApi.isAlreadyInitialized());
        call("subscribe", "s1", "{}");
        assertTrue(ToughpadApi.isAlreadyInitialized());
        assertTrue(readers.stream().allMatch(BarcodeReader::isEnabled));

        // The reader's own type text, "EAN-13", is passed through unchanged as barcodeType.
        readers.get(1).read("4006381333931", "EAN-13");
        List<JSONObject> answers = answers();
        assertEquals("s1 ", successes(answers));
        assertEquals("4006381333931", answers.get(0).getJSONObject("data").getString("barcodeData"));
        assertEquals("EAN-13", answers.get(0).getJSONObject("data").getString("barcodeType"));

        // A subscriber added later also hears scans, and s1 keeps hearing them.
        call("subscribe", "s2", "{}");
        readers.get(0).read("ABC-1", "Code 128");
        assertEquals("s1 s2 ", successes(answers()));
    }

    @Test
    public void unsubscribeStopsTheScansOfThatSubscriber() throws Exception {
        call("subscribe", "s1", "{}");
        call("subscribe", "s2", "{}");
        assertEquals("u1 ", successes(call("unsubscribe", "u1", "{\"subscription\":\"s1\"}")));
        assertEquals("u2 ", successes(call("unsubscribe", "u2", "{\"subscription\":\"nobody\"}")));
        assertEquals("Property subscription is required to unsubscribe", rejection(call("unsubscribe", "u3", "{}")));

        readers.get(0).read("ABC-1", "Code 128");
        assertEquals("s2 ", successes(answers()));
    }

    @Test
    public void setAllTriggersSetsEachReadersTriggerUntilOneRefuses() throws Exception {
        call("subscribe", "s1", "{}");
        // Subscribing first makes sure the API and readers are set up before triggers are changed.
        assertEquals("t1 ", successes(call("setAllTriggers", "t1", "{\"enable\":false}")));
        assertTrue(readers.stream().noneMatch(BarcodeReader::isHardwareTriggerEnabled));

        assertEquals("Property enable is required to set triggers", rejection(call("setAllTriggers", "t2", "{}")));

        // With reader 1 disabled, setting its trigger fails and the call gets one rejection.
        readers.get(1).disable();
        assertEquals("Unable to set trigger", rejection(call("setAllTriggers", "t3", "{\"enable\":true}")));
    }

    @Test
    public void apiDisconnectedDisablesAndLeavesEveryReader() throws Exception {
        call("subscribe", "s1", "{}");
        ((PanasonicPlugin) activity.getBridge().getPlugin("Panasonic").getInstance()).onApiDisconnected();
        assertTrue(readers.stream().noneMatch(BarcodeReader::isEnabled));

        // Re-enabled by hand, the reader scans, but no answer comes because the plugin's listener
        // is gone.
        readers.get(0).enable(10000);
        readers.get(0).read("ABC-1", "Code 128");
        assertTrue(answers().isEmpty());
    }
}
