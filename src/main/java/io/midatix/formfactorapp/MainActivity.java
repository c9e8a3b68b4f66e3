/*
 * Hosts the Capacitor web view, adds the AndroidBridge JavaScript interface and asks for the
 * notification permission on API 33 and above. It also keeps one websocket client to the server
 * chosen by the current user's environment. On open the client announces itself and the user, then
 * sends a Base64 refresh-token message, and a timer resends a shorter form every
 * TimerTriggerInMilliseconds. The user object, the client, the timer and onConnectError are shared
 * by these methods and by the socket callbacks. onStart reconnects a client that has dropped, and
 * onDestroy sends terminate messages before closing.
 */
package io.midatix.formfactorapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class MainActivity extends BridgeActivity {
    private Context context;
    private WebView mWebView;
    /**
     * Read by every socket message; setCurrentUser swaps it, and later messages use the new
     * values.
     */
    private CurrentUser currentUser;
    /**
     * The one live client; callbacks from older clients compare themselves against it.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private static final int POST_NOTIFICATIONS_CODE = 1;
    private static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;
    private Timer timer;
    /**
     * Set by onError and by onStart, cleared on open; it only chooses which log line onOpen
     * writes.
     */
    private boolean onConnectError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(MidaTixConstant.AppName, "App Created!!!!");
        super.onCreate(savedInstanceState);
        // A fresh user exists from creation on, so the null checks below pass unless
        // setCurrentUser(null) is called.
        currentUser = new CurrentUser();

        context = this;
        mWebView = findViewById(R.id.webview);
        initWebView();

        //request push notification permission for API 33 level and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Requested only while denied, so a user who already granted it is not asked again.
            if(ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
            {
                ActivityCompat.requestPermissions(this, new String[]{POST_NOTIFICATIONS}, POST_NOTIFICATIONS_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
        if (requestCode == POST_NOTIFICATIONS_CODE) {
            // An empty result array is ignored; only the first entry is checked, as one permission
            // is requested.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(MidaTixConstant.AppName, "Push Notification Permission Granted!!!!");
                } else {
                    Log.d(MidaTixConstant.AppName, "Push Notification Permission Not Granted!!!!");
                    Toast.makeText(this, "Permission to receive audio notifications was denied!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //connect to the websocket
    private void connectToSocket() {
        try {
            if(this.currentUser == null)
            {
                Log.d(MidaTixConstant.AppName, "Websocket connect not fired because no user found!!!!");
                return;
            }
            // UAT is the default; a STAGE or PROD environment overrides it, and any other value
            // keeps UAT.
            String socketURL = MidaTixConstant.UATWebSocket;

            // A null environment throws here, and the outer catch logs it, so no connection is
            // made.
            if(this.currentUser.getEnvironment().equals(MidaTixConstant.STAGE))
            {
                socketURL = MidaTixConstant.STAGEWebSocket;
            }

            if(this.currentUser.getEnvironment().equals(MidaTixConstant.PROD))
            {
                socketURL = MidaTixConstant.PRODWebSocket;
            }

            URI uri;

            try {
                uri = new URI(socketURL);
            } catch (URISyntaxException e) {
                Log.e(MidaTixConstant.AppName,"Websocket Uri is invalid");
                e.printStackTrace();
                return;
            }

            // An earlier client, open or still connecting, is closed before it is replaced, leaving
            // one live connection. One still opening its socket can't be closed yet; onOpen closes it.
            if(mWebSocketClient != null)
            {
                mWebSocketClient.close();
            }

            mWebSocketClient = new WebSocketClient(uri, new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // Here this is the anonymous client; a client replaced before it opened closes
                    // itself.
                    if(mWebSocketClient != this)
                    {
                        close();
                        return;
                    }

                    if(onConnectError)
                    {
                        Log.d(MidaTixConstant.AppName,"Websocket Connection Re-established");
                    }
                    else{
                        Log.d(MidaTixConstant.AppName,"Websocket Connection Opened");
                    }

                    // Clearing the flag makes the next open after an error log the re-established
                    // message again.
                    onConnectError = false;

                    if(mWebSocketClient != null){
                        // These messages are sent on every open, reconnects included: first the
                        // client tag, then "CURRENTUSER-<id>;<name>", then the initial refresh token.
                        mWebSocketClient.send("CURRENTAPP-SKCLIENT");

                        if(currentUser != null)
                        {
                            mWebSocketClient.send("CURRENTUSER-" + currentUser.getUserId() + ";" + currentUser.getUserName());
                        }

                        // true sends the full payload, including token and platform fields.
                        sendRefreshTokenTTL(true);
                    }else{
                        Log.e(MidaTixConstant.AppName,"Websocket Client is null");
                    }
                }

                @Override
                public void onMessage(String message) {
                    try{
                        Log.d(MidaTixConstant.AppName,"Websocket Message Received: " + message);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(MidaTixConstant.AppName,"Websocket onMessage Error");
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d(MidaTixConstant.AppName,"Websocket Connection Closed");
                }

                @Override
                public void onError(Exception e) {
                    Log.e(MidaTixConstant.AppName,"Websocket Error: " + e.getMessage());
                    // The flag is only used for logging; no retry is started here.
                    onConnectError = true;
                }
            };

            mWebSocketClient.connect();
        } catch (Exception e) {
            Log.e(MidaTixConstant.AppName,"WebSocket error on connect:" + e.getMessage());
        }
    }

    /**
     * Joins the user fields with commas and Base64-encodes them; isInitialMessage adds token,
     * Android version and platform flag. For user id 12 and device id abc the text "12,abc"
     * encodes to "MTIsYWJj".
     */
    private String getEncodedMessage(boolean isInitialMessage){
        String message = currentUser.getUserId() + "," + currentUser.getDeviceId();

        if(isInitialMessage)
        {
            message += "," + currentUser.getToken() + "," + currentUser.getAndroidVersion() + "," + currentUser.getIsAndroid();
        }

        byte[] data = message.getBytes();
        byte[] encodedData = Base64.encode(data, Base64.DEFAULT);
        String encodedString = new String(encodedData, StandardCharsets.UTF_8);

        // Base64.DEFAULT wraps long output and ends with a newline; removing newlines keeps the
        // value on one line.
        encodedString = encodedString.replace("\n", "");
        encodedString = encodedString.replace("\t", "");
        encodedString = encodedString.replace("\"", "");
        encodedString = encodedString.replace("'", "");

        return encodedString;
    }
    /**
     * Encodes client, store, user and reservation ids in that order, the same way as
     * getEncodedMessage.
     */
    private String getEncodedTerminateReservationMessage(){
        String message = currentUser.getClientId() + "," + currentUser.getStoreId() + "," +
                currentUser.getUserId() + "," + currentUser.getReservationId();

        byte[] data = message.getBytes();
        byte[] encodedData = Base64.encode(data, Base64.DEFAULT);
        String encodedString = new String(encodedData, StandardCharsets.UTF_8);

        encodedString = encodedString.replace("\n", "");
        encodedString = encodedString.replace("\t", "");
        encodedString = encodedString.replace("\"", "");
        encodedString = encodedString.replace("'", "");

        return encodedString;
    }

    /**
     * Sends nothing when there is no user or the socket is not open, so timer ticks while
     * disconnected only log.
     */
    private void sendRefreshTokenTTL(boolean isInitialMessage) {
        try{
            if(currentUser == null)
            {
                Log.e(MidaTixConstant.AppName,"WebSocket SendRefreshTokenTTL not sent: user not found");
                return;
            }

            if(mWebSocketClient == null || !mWebSocketClient.isOpen())
            {
                Log.e(MidaTixConstant.AppName,"WebSocket SendRefreshTokenTTL not sent: no connection");
                return;
            }

            Log.d(MidaTixConstant.AppName,"WebSocket SendRefreshTokenTTL, recreate:" + isInitialMessage);

            //encode message
            String encodedString = getEncodedMessage(isInitialMessage);

            //send encoded message over websocket
            mWebSocketClient.send("REFRESHTOKEN-" + encodedString);
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
            Log.d(MidaTixConstant.AppName,"WebSocket SendRefreshTokenTTL Error: " + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(MidaTixConstant.AppName,"WebSocket SendRefreshTokenTTL Error: " + e.getMessage());
        }
    }

    /**
     * Sends TERMINATETOKEN with the short payload, then, only if a reservation is set,
     * TERMINATERESERVATION.
     */
    private void sendTerminateTokenAndReservation() {
        try{
            if(currentUser == null)
            {
                Log.e(MidaTixConstant.AppName,"WebSocket sendTerminateTokenAndReservation not sent: no user found");
                return;
            }

            if(mWebSocketClient == null || !mWebSocketClient.isOpen())
            {
                Log.e(MidaTixConstant.AppName,"WebSocket sendTerminateTokenAndReservation not sent: no connection");
                return;
            }

            Log.d(MidaTixConstant.AppName,"WebSocket SendTerminateToken Called");

            //encode message
            String encodedString = getEncodedMessage(false);

            //send encoded message over websocket
            mWebSocketClient.send("TERMINATETOKEN-" + encodedString);

            //check if there's a reservationId
            if(currentUser.getReservationId() != null)
            {
                Log.d(MidaTixConstant.AppName,"WebSocket SendTerminateReservation Called");
                String reservationEncodedString = getEncodedTerminateReservationMessage();

                mWebSocketClient.send("TERMINATERESERVATION-" + reservationEncodedString);

                // Clearing the reservation and store ids keeps a later call from sending the
                // reservation message again.
                currentUser.setReservationId(null);
                currentUser.setStoreId(null);
            }

        } catch (NotYetConnectedException e) {
            e.printStackTrace();
            Log.e(MidaTixConstant.AppName,"WebSocket SendTerminateToken Error: " + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(MidaTixConstant.AppName,"WebSocket SendTerminateToken Error: " + e.getMessage());
        }
    }

    /**
     * Opens a new connection, closing any earlier one first, and restarts the timer that refreshes the
     * token every TimerTriggerInMilliseconds.
     */
    public void autoRefreshPushNotificationSubscription() {
        try {
            connectToSocket();

            if(timer != null)
            {
                // A cancelled Timer cannot be reused, so a new one is made; without the cancel two
                // timers would each send refreshes.
                timer.cancel();
            }

            timer = new Timer();
            // The first refresh comes one period after scheduling, then once per period, on the
            // timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRefreshTokenTTL(false);
                }
            }, MidaTixConstant.TimerTriggerInMilliseconds, MidaTixConstant.TimerTriggerInMilliseconds);
        } catch (Exception e) {
            Log.e(MidaTixConstant.AppName,"AutoRefreshPushNotificationSubscription Error: " + e.getMessage());
        }
    }

    public void terminatePushNotificationSubscription() {
        try {
            if(timer != null)
            {
                timer.cancel();
            }

            // Only an open client is closed; the timer is cancelled in either case.
            if(mWebSocketClient != null && mWebSocketClient.isOpen())
            {
                mWebSocketClient.close();
            }
        } catch (Exception e) {
            Log.e(MidaTixConstant.AppName,"TerminatePushNotificationSubscription Error: " + e.getMessage());
        }
    }

    private void initWebView() {

        // configure webview to enable javascript, etc.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient());

        // Page scripts reach WebViewInterface under the name AndroidBridge; it is given this
        // activity.
        mWebView.addJavascriptInterface(new WebViewInterface(this), "AndroidBridge");
    }

    @Override
    public void onStart() {
        Log.d(MidaTixConstant.AppName,"App Started!!!!");
        // Reconnects only when a client was created earlier and is not open now.
        if(currentUser != null && mWebSocketClient != null && !mWebSocketClient.isOpen())
        {
            Log.d(MidaTixConstant.AppName,"Websocket reconnect fired on app started!!!!");
            // Makes the next onOpen log a re-established connection.
            onConnectError = true;
            autoRefreshPushNotificationSubscription();
        }
        super.onStart();
    }
    @Override
    public void onDestroy() {
        Log.d(MidaTixConstant.AppName,"Storeclient App Destroyed!!!!");
        // Sent before super.onDestroy, and only if the socket is still open at this point; then the
        // refresh stops and the client is closed.
        sendTerminateTokenAndReservation();
        terminatePushNotificationSubscription();
        super.onDestroy();
    }
    @Override
    public void onStop() {
        Log.d(MidaTixConstant.AppName,"App Stopped!!!!");
        super.onStop();
    }

    public CurrentUser getCurrentUser(){
        return this.currentUser;
    }

    /**
     * Does not reconnect; a new user is announced on the next socket open.
     */
    public void setCurrentUser(CurrentUser currentUser){
        this.currentUser = currentUser;
    }

}
