// Stand-in for Azure Notification Hubs (com.microsoft.windowsazure.messaging): no hub service is
// reached. A registration id is given per hub and device and kept in the app's preferences, so a
// new token or new tags update the same registration, as the hub does. The hub keeps the tags of the
// last registration with it, and getRegistration reads the registration back as the hub holds it.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class NotificationHub {
    private static final String PREFS = "azure_notification_hub";

    private final String notificationHubPath;
    private final Context context;

    /**
     * This stub ignores connectionString; the library uses it to reach and authorize against the
     * hub.
     */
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
        }
        Set<String> tagSet = new HashSet<String>(Arrays.asList(tags));
        prefs.edit().putString(key, registrationId).putStringSet("tags:" + notificationHubPath, tagSet).apply();
        return new Registration(registrationId, tagSet);
    }

    /** This device's registration as the hub holds it, or null before the first one. */
    public Registration getRegistration() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registrationId:" + notificationHubPath, null);
        return registrationId == null ? null : new Registration(registrationId,
                prefs.getStringSet("tags:" + notificationHubPath, Collections.<String>emptySet()));
    }
}
