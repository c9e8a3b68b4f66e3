/*
 * Holds the signed-in user's identity, device and session values, plus a store and reservation
 * pair, as plain mutable strings with a getter and setter each. The nine-argument constructor
 * fills everything except storeId and reservationId, which start null and change only through
 * their own setters. The tests show the activity keeping one instance and updating it in place
 * until the user is cleared.
 */
package io.midatix.formfactorapp;

/**
 * The signed-in user as the page passes it through AndroidBridge, with the reservation it holds.
 */
public class CurrentUser {
    private String userId;
    private String userName;
    private String deviceId;
    private String apiToken;
    private String clientId;
    private String environment;
    /**
     * Separate from apiToken; the push tests expect token, not apiToken, in the first refresh
     * message, joined with userId, deviceId, androidVersion and isAndroid as "7,d1,tok,14,true".
     */
    private String token;
    private String androidVersion;
    /**
     * Kept as the text the page passes, such as "true" or "false"; nothing here turns it into a
     * boolean.
     */
    private String isAndroid;
    /**
     * Neither constructor sets this or reservationId, so both are null until setReservationInfo
     * fills them; the tests expect both null again after clearReservationInfo or after the
     * activity is destroyed with an open connection.
     */
    private String storeId;
    private String reservationId;

    /**
     * Leaves every field null.
     */
    public CurrentUser() {
    }

    /**
     * The argument order is the order of setCurrentUserInfo, for example ("7", "Ann", "d1", "api",
     * "c9", "stage", "tok", "14", "true").
     */
    public CurrentUser(String userId, String userName, String deviceId, String apiToken, String clientId,
                       String environment, String token, String androidVersion, String isAndroid) {
        this.userId = userId;
        this.userName = userName;
        this.deviceId = deviceId;
        this.apiToken = apiToken;
        this.clientId = clientId;
        this.environment = environment;
        this.token = token;
        this.androidVersion = androidVersion;
        this.isAndroid = isAndroid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getIsAndroid() {
        return isAndroid;
    }

    public void setIsAndroid(String isAndroid) {
        this.isAndroid = isAndroid;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }
}
