/*
 * Runs the push subscription against the test server. signIn sets a user whose environment chooses
 * the WebSocket path, and autoRefreshPushNotificationSubscription connects and sends the app, user
 * and first refresh messages, then a shorter refresh every TimerTriggerInMilliseconds. The tests
 * cover switching environments, termination, reconnecting on start, and the terminate messages
 * sent on destroy, which need an open connection.
 */
package io.midatix.formfactorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import messaging.MessagingServer.Connection;

import org.junit.Before;
import org.junit.Test;

public class PushNotificationTest extends AppTestCase {
    /**
     * Base64 of userId, deviceId, token, androidVersion and isAndroid from signIn, joined with
     * commas.
     */
    private static final String INITIAL_REFRESH = "REFRESHTOKEN-" + encoded("7,d1,tok,14,true");
    /**
     * Each later periodic refresh carries only userId and deviceId.
     */
    private static final String REFRESH = "REFRESHTOKEN-" + encoded("7,d1");

    private static String encoded(String message) {
        return Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void shortPeriod() {
        // Runs after AppTestCase.start, so the short period applies from the first subscription
        // on; 500 ms lets a periodic refresh arrive well inside await's ten seconds.
        MidaTixConstant.TimerTriggerInMilliseconds = 500;
    }

    private void signIn(String environment) {
        androidBridge().setCurrentUserInfo("7", "Ann", "d1", "api", "c9", environment, "tok", "14", "true");
    }

    /** Subscribes and answers the new connection once it has sent its opening messages and one refresh. */
    private Connection subscribe() throws InterruptedException {
        // The new connection will be at this index, after those already recorded.
        int before = server.connections.size();
        androidBridge().autoRefreshPushNotificationSubscription();
        // Four messages: three opening ones plus the first periodic refresh.
        await(() -> server.connections.size() > before && server.connections.get(before).messages.size() >= 4);
        Connection connection = server.connections.get(before);
        assertEquals(Arrays.asList("CURRENTAPP-SKCLIENT", "CURRENTUSER-7;Ann", INITIAL_REFRESH, REFRESH),
            connection.messages.subList(0, 4));
        return connection;
    }

    @Test
    public void subscribesToTheUsersEnvironmentAndRefreshesEachPeriod() throws Exception {
        androidBridge().autoRefreshPushNotificationSubscription();
        // The user the activity starts with gets no connection; the attempt only logs an error.
        assertTrue(logged("WebSocket error on connect:"));
        assertTrue(server.connections.isEmpty());

        signIn("stage");
        Connection stage = subscribe();
        assertEquals("/stage", stage.path);

        signIn("prod");
        Connection prod = subscribe();
        assertEquals("/prod", prod.path);
        // Subscribing for prod closes the stage connection.
        await(() -> !stage.open);

        signIn("dev");
        // An environment other than stage or prod ends up on /uat.
        assertEquals("/uat", subscribe().path);
    }

    @Test
    public void terminateStopsTheRefreshAndCloses() throws Exception {
        signIn("uat");
        Connection connection = subscribe();
        androidBridge().terminatePushNotificationSubscription();
        await(() -> !connection.open);
        int sent = connection.messages.size();
        // 1200 ms spans more than two 500 ms periods, so a refresh still running would have added
        // messages.
        Thread.sleep(1200);
        assertEquals(sent, connection.messages.size());
    }

    @Test
    public void onStartReconnectsAClosedConnection() throws Exception {
        signIn("uat");
        Connection first = subscribe();
        activity.terminatePushNotificationSubscription();
        await(() -> !first.open);

        controller.pause().stop();
        // Stopping and starting the activity reconnects the closed connection and sends the
        // opening messages again.
        controller.start();
        await(() -> server.connections.size() == 2 && server.connections.get(1).messages.size() >= 3);
        // Only the first three are checked, since the periodic refresh may not have come yet.
        assertEquals(Arrays.asList("CURRENTAPP-SKCLIENT", "CURRENTUSER-7;Ann", INITIAL_REFRESH),
            server.connections.get(1).messages.subList(0, 3));
        assertTrue(logged("Websocket Connection Re-established"));
    }

    @Test
    public void destroyTerminatesTheTokenAndTheReservation() throws Exception {
        signIn("uat");
        Connection connection = subscribe();
        androidBridge().setReservationInfo("s1", "r1");
        // Destroy sends TERMINATETOKEN and then, right after it, TERMINATERESERVATION with
        // clientId, storeId, userId and reservationId, "c9,s1,7,r1", then clears the reservation
        // fields.
        controller.pause().stop().destroy();

        await(() -> connection.messages.contains("TERMINATETOKEN-" + encoded("7,d1")));
        List<String> messages = connection.messages;
        assertEquals("TERMINATERESERVATION-" + encoded("c9,s1,7,r1"),
            messages.get(messages.indexOf("TERMINATETOKEN-" + encoded("7,d1")) + 1));
        assertNull(activity.getCurrentUser().getReservationId());
        assertNull(activity.getCurrentUser().getStoreId());
        await(() -> !connection.open);
    }

    @Test
    public void destroyWithoutAConnectionSendsNothing() throws Exception {
        signIn("uat");
        androidBridge().setReservationInfo("s1", "r1");
        controller.pause().stop().destroy();
        // With no open connection, destroy sends nothing and keeps the reservation.
        assertEquals("r1", activity.getCurrentUser().getReservationId());
        assertTrue(server.connections.isEmpty());
        assertFalse(logged("WebSocket SendTerminateToken"));
    }
}
