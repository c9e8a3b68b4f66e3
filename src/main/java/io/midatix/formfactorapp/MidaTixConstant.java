/*
 * Holds the app's shared settings as static fields: the log tag, environment names, HTTP endpoints
 * and websocket addresses for each environment, and the refresh period. MainActivity compares the
 * user's environment with these names to pick a socket address. The refresh timer uses
 * TimerTriggerInMilliseconds as both its first delay and its period.
 */
package io.midatix.formfactorapp;

public class MidaTixConstant {
    /**
     * Also serves as the tag for every log line in MainActivity.
     */
    public static String AppName = "Storeclient App";
    public static String PROD = "prod";
    public static String UAT = "uat";
    public static String STAGE = "stage";
    public static String ProdEndpoint = "https://api.storeclient.example/api/v1/user/pushnotificationtoken/ttl";
    public static String UATEndpoint = "https://apiuat.storeclient.example/api/v1/user/pushnotificationtoken/ttl";
    public static String StageEndpoint = "https://apistage.storeclient.example/api/v1/user/pushnotificationtoken/ttl";
    public static String UATReleaseReservationEndpoint = "https://apiuat.storeclient.example/api/v1/autoassignment/release/";
    public static String STAGEReleaseReservationEndpoint = "https://apistage.storeclient.example/api/v1/autoassignment/release/";
    public static String PRODReleaseReservationEndpoint = "https://api.storeclient.example/api/v1/autoassignment/release/";
    /**
     * connectToSocket starts from this address, so it is used for any environment other than STAGE
     * or PROD.
     */
    public static String UATWebSocket = "wss://messaginguat.storeclient.example/api/v1/websocket/0";
    public static String STAGEWebSocket = "wss://messagingstage.storeclient.example/api/v1/websocket/0";
    public static String PRODWebSocket = "wss://messaging.storeclient.example/api/v1/websocket/0";

    //30 seconds timer trigger
    public static int TimerTriggerInMilliseconds = 30000;

}
