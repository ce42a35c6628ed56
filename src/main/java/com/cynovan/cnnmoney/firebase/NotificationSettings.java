/*
 * Holds mutable static settings for the notification hub: a sender id, plus a hub name and listen
 * connection string for prod and a second pair for dev.
 */
package com.cynovan.cnnmoney.firebase;

public class NotificationSettings {

    public static String SenderId = "YOUR_SENDER_ID";
    public static String HubName = "prod";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.servicebus.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";

    public static String HubNameDev = "dev";
    public static String HubListenConnectionStringDev = "Endpoint=sb://notification-hub.servicebus.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_DEV_SHARED_ACCESS_KEY";

}
