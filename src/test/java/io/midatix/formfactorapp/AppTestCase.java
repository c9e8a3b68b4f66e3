/*
 * Base for the Robolectric tests. Before each test it starts a fresh messaging server, points the
 * three WebSocket URL constants at its paths, sets a current WebView package and runs MainActivity
 * through setup. Tests then act as the page: call posts a Capacitor message through the
 * androidBridge handler, waits for the bridge to run it, and collects the answers; answers()
 * drains the main looper and parses each script passed to window.Capacitor.fromNative as JSON.
 * After each test the push subscription is terminated and then the server is stopped.
 */
package io.midatix.formfactorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import messaging.MessagingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as the device does, with the messaging server's stand-in behind the three
 * WebSocket URLs, and talks to it as the page does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Cut from the front of each evaluated script, with its closing parenthesis cut from the end,
     * leaving the JSON argument.
     */
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    protected MessagingServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new MessagingServer();
        String url = server.listen();
        // Static fields, overwritten before the activity is built, so connections reach this
        // test's server under /uat, /stage or /prod.
        MidaTixConstant.UATWebSocket = url + "/uat";
        MidaTixConstant.STAGEWebSocket = url + "/stage";
        MidaTixConstant.PRODWebSocket = url + "/prod";

        // Given to the WebView shadow before setup, so a current WebView package with a version
        // name exists while the activity builds.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup takes the activity through create, start and resume, so each test begins with a
        // running activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() throws Exception {
        activity.terminatePushNotificationSubscription();
        server.stop(1000);
    }

    protected ShadowWebView page() {
        return shadowOf(activity.getBridge().getWebView());
    }

    /** window.AndroidBridge of the page. */
    protected WebViewInterface androidBridge() {
        // The lowercase "androidBridge" at the next method is Capacitor's MessageHandler; this
        // capitalised name is the app's own interface.
        return (WebViewInterface) page().getJavascriptInterface("AndroidBridge");
    }

    /** Calls a plugin as the page does and answers what reached the page once the call has run. */
    protected List<JSONObject> call(String pluginId, String methodName, String callbackId, String options) throws Exception {
        MessageHandler handler = (MessageHandler) page().getJavascriptInterface("androidBridge");
        // The shape of a plugin call from the page: callback id, plugin id, method name and the
        // options parsed from the given JSON text.
        handler.postMessage(new JSONObject().put("type", "message").put("callbackId", callbackId).put("pluginId", pluginId)
            .put("methodName", methodName).put("options", new JSONObject(options)).toString());
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued on the bridge after the posted call, so once it runs, the call
        // has been handled; ten seconds without it fails the test.
        activity.getBridge().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answers();
    }

    /** Each answer that Capacitor sent to the page since the last look, in order. */
    protected List<JSONObject> answers() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<JSONObject> answers = new ArrayList<>();
        String last = page().getLastEvaluatedJavascript();
        // Runs main-looper tasks one by one until none is left, and checks the page after each.
        while (!main.isIdle()) {
            main.runOneTask();
            String script = page().getLastEvaluatedJavascript();
            // Compared by reference, so a new script with the same text still counts; only the
            // last script each task evaluated is seen.
            if (script != last) {
                // For example, window.Capacitor.fromNative({"callbackId":"s1",...}) yields the
                // object {"callbackId":"s1",...}.
                answers.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                last = script;
            }
        }
        return answers;
    }

    /** Whether a log line starts with the text. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(text));
    }

    /** The callback ids of the answers, each a success. */
    protected static String successes(List<JSONObject> answers) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JSONObject answer : answers) {
            // Any rejection among the answers fails the test here.
            assertTrue(answer.getBoolean("success"));
            // Each id is followed by a space, so two answers give "s1 s2 ", and none gives "".
            ids.append(answer.getString("callbackId")).append(' ');
        }
        return ids.toString();
    }

    /** The message of the one answer, a rejection. */
    protected static String rejection(List<JSONObject> answers) throws Exception {
        // Exactly one answer must have arrived, and it must be a failure.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).getBoolean("success"));
        return answers.get(0).getJSONObject("error").getString("message");
    }

    /**
     * Polls every 20 ms for up to ten seconds, for state that another thread changes, such as the
     * server's connections; fails with "timed out".
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
