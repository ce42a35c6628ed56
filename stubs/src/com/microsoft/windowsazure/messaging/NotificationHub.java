// Stand-in for Azure Notification Hubs (com.microsoft.windowsazure.messaging): no hub service is
// reached. A registration id is given per hub and device and kept in the app's preferences, so a
// new token or new tags update the same registration, as the hub does.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class NotificationHub {
    private static final String PREFS = "azure_notification_hub";

    private final String notificationHubPath;
    private final Context context;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        this.notificationHubPath = notificationHubPath;
        this.context = context;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "registrationId:" + notificationHubPath;
        String registrationId = prefs.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(key, registrationId).apply();
        }
        return new Registration(registrationId);
    }
}
