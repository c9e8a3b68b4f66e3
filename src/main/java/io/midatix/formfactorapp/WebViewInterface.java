/*
 * Bridges a page loaded in a WebView to the native app: each method is callable from JavaScript,
 * logs the call, then either edits the CurrentUser held by MainActivity or forwards to the
 * activity's push-notification methods. That user object is the only shared state.
 * setCurrentUserInfo must run first, because the reservation methods do nothing while no user is
 * set, and clearCurrentUserInfo returns the bridge to that state.
 */
package io.midatix.formfactorapp;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebViewInterface {
    /**
     * Every method reads or replaces the current user through this activity rather than keeping
     * its own copy.
     */
    private MainActivity mainActivity;

    public WebViewInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void printMessage(String message) {
        // Handle the message printing
        Log.d(MidaTixConstant.AppName,"print message:"+message);
    }
    /**
     * The first call creates the user and hands it to the activity; later calls overwrite each
     * field on the same object. The update branch leaves the store and reservation ids as they
     * were.
     */
    @JavascriptInterface
    public void setCurrentUserInfo(String userId,String userName, String deviceId,  String apiToken,  String clientId,  String environment, String token,  String androidVersion,  String isAndroid ) {
        Log.d(MidaTixConstant.AppName,"setCurrentUserInfo called");
        CurrentUser currentUser = mainActivity.getCurrentUser();
        if (currentUser == null) {
            currentUser = new CurrentUser(userId,userName,deviceId,apiToken, clientId,environment, token,androidVersion,isAndroid);
            mainActivity.setCurrentUser(currentUser);
        }
        else
        {
            currentUser.setUserId(userId);
            currentUser.setUserName(userName);
            currentUser.setDeviceId(deviceId);
            currentUser.setApiToken(apiToken);
            currentUser.setClientId(clientId);
            currentUser.setEnvironment(environment);
            currentUser.setToken(token);
            currentUser.setAndroidVersion(androidVersion);
            currentUser.setIsAndroid(isAndroid);

        }
    }
    @JavascriptInterface
    public void autoRefreshPushNotificationSubscription() {
        // Exceptions from the activity are logged here and not passed back to the page.
        try {
            Log.d(MidaTixConstant.AppName, "autoRefreshPushNotificationSubscription called");
            mainActivity.autoRefreshPushNotificationSubscription();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(MidaTixConstant.AppName, ex.getMessage());
        }
    }
    @JavascriptInterface
    public void terminatePushNotificationSubscription() {
        // Failures are logged and swallowed here, the same way as in the refresh call.
        try {
            Log.d(MidaTixConstant.AppName, "terminatePushNotificationSubscription called");
            mainActivity.terminatePushNotificationSubscription();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(MidaTixConstant.AppName, ex.getMessage());
        }
    }
    /**
     * After this, setReservationInfo and clearReservationInfo only log "not called" until
     * setCurrentUserInfo creates a user again.
     */
    @JavascriptInterface
    public void clearCurrentUserInfo() {
        Log.d(MidaTixConstant.AppName,"clearCurrentUserInfo called");
        CurrentUser currentUser = mainActivity.getCurrentUser();
        if (currentUser != null) {

            mainActivity.setCurrentUser(null);

        }
    }
    /**
     * The ids are stored on the user object, so clearing the user discards them too. A call made
     * before any user exists is dropped.
     */
    @JavascriptInterface
    public void setReservationInfo(String storeId,String reservationId) {

        CurrentUser currentUser = mainActivity.getCurrentUser();
        if (currentUser != null) {
            currentUser.setStoreId(storeId);
            currentUser.setReservationId(reservationId);
            Log.d(MidaTixConstant.AppName, "setReservationInfo called for store:"+storeId+" and reservation:"+reservationId);
        }
        else
        {
            Log.d(MidaTixConstant.AppName, "setReservationInfo not called");
        }


    }
    /**
     * Sets both ids to null but keeps the user and its other fields.
     */
    @JavascriptInterface
    public void clearReservationInfo() {
        CurrentUser currentUser = mainActivity.getCurrentUser();
        if (currentUser != null) {
            currentUser.setStoreId(null);
            currentUser.setReservationId(null);
            Log.d(MidaTixConstant.AppName, "clearReservationInfo called");

        }
        else
        {
            Log.d(MidaTixConstant.AppName, "clearReservationInfo not called");
        }


    }

}
