/*
 * Checks the activity after AppTestCase has started it: its WebView and page, the two registered
 * plugins, and the AndroidBridge methods that manage the current user and reservation. The user is
 * updated in place until cleared, reservation calls act only while a user exists, and without a
 * user the push subscription makes no connection. The notification permission asked for at start
 * is checked, as well as which answers lead to the denial toast.
 */
package io.midatix.formfactorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    /** The start: the page is loaded into the WebView that holds AndroidBridge, with both plugins registered. */
    @Test
    public void startsThePageWithAndroidBridgeAndBothPlugins() {
        // The bridge's WebView is the one from the layout, not a second view.
        assertSame(activity.getBridge().getWebView(), activity.findViewById(R.id.webview));
        assertEquals("https://localhost", page().getLastLoadedUrl());
        assertNotNull(androidBridge());
        assertNotNull(activity.getBridge().getPlugin("Datalogic"));
        assertNotNull(activity.getBridge().getPlugin("Panasonic"));
    }

    @Test
    public void setCurrentUserInfoFillsTheUserAndUpdatesItUntilCleared() {
        androidBridge().setCurrentUserInfo("7", "Ann", "d1", "api", "c9", "stage", "tok", "14", "true");
        CurrentUser user = activity.getCurrentUser();
        assertArrayEquals(new String[] {"7", "Ann", "d1", "api", "c9", "stage", "tok", "14", "true"}, new String[] {
            user.getUserId(), user.getUserName(), user.getDeviceId(), user.getApiToken(), user.getClientId(),
            user.getEnvironment(), user.getToken(), user.getAndroidVersion(), user.getIsAndroid()});

        androidBridge().setCurrentUserInfo("8", "Bo", "d2", "api2", "c8", "prod", "tok2", "15", "false");
        // A second call with a user present updates the same object in place.
        assertSame(user, activity.getCurrentUser());
        assertEquals("8", user.getUserId());
        assertEquals("false", user.getIsAndroid());

        androidBridge().clearCurrentUserInfo();
        androidBridge().setCurrentUserInfo("9", "Cy", "d3", "api3", "c7", "uat", "tok3", "16", "true");
        // After clearing, the next call builds a new user object.
        assertNotSame(user, activity.getCurrentUser());
        assertEquals("Cy", activity.getCurrentUser().getUserName());
    }

    @Test
    public void clearCurrentUserInfoLeavesNoUserToConnectWith() {
        androidBridge().clearCurrentUserInfo();
        assertNull(activity.getCurrentUser());

        androidBridge().autoRefreshPushNotificationSubscription();
        assertTrue(logged("Websocket connect not fired because no user found!!!!"));
        // With no user, no connection is attempted; the server sees none.
        assertTrue(server.connections.isEmpty());
    }

    @Test
    public void reservationInfoIsSetAndClearedOnlyWithAUser() {
        // No setCurrentUserInfo comes first: the activity already holds a user when it starts.
        androidBridge().setReservationInfo("s1", "r1");
        assertEquals("s1", activity.getCurrentUser().getStoreId());
        assertEquals("r1", activity.getCurrentUser().getReservationId());
        // Clearing nulls both fields but keeps the user itself.
        androidBridge().clearReservationInfo();
        assertNull(activity.getCurrentUser().getStoreId());
        assertNull(activity.getCurrentUser().getReservationId());

        androidBridge().clearCurrentUserInfo();
        androidBridge().setReservationInfo("s2", "r2");
        androidBridge().clearReservationInfo();
        assertTrue(logged("setReservationInfo not called"));
        assertTrue(logged("clearReservationInfo not called"));
        // Without a user, both calls only log, and neither creates a user.
        assertNull(activity.getCurrentUser());
    }

    @Test
    public void printMessageLogsTheText() {
        // Logged as "print message:" followed by the text, with no space.
        androidBridge().printMessage("hello");
        assertTrue(logged("print message:hello"));
    }

    @Test
    public void notificationPermissionIsAskedForAndADenialShown() {
        // Asked for during setup, with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // Capacitor's plugins ask through the activity's result registry; while the request above waits,
        // Android answers theirs at once, empty, and that answer must reach them.
        AtomicReference<Map<String, Boolean>> otherAnswer = new AtomicReference<>();
        activity.getActivityResultRegistry().register("other", new ActivityResultContracts.RequestMultiplePermissions(),
            otherAnswer::set).launch(new String[] {Manifest.permission.CAMERA});
        // The other request got its empty answer right away, while request 1 was still open.
        assertEquals(Collections.emptyMap(), otherAnswer.get());

        // An empty result, a grant, and a denial under another request code each show no toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());

        // Only a denial for request code 1 shows the toast.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to receive audio notifications was denied!", ShadowToast.getTextOfLatestToast());
    }
}
