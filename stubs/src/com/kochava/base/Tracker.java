// Stand-in for the Kochava attribution SDK (com.kochava.base): takes the configuration and the
// events; nothing is sent anywhere.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    private static final String TAG = "KochavaTracker";
    private static Configuration configuration;

    private Tracker() {
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel = 2;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
        Log.d(TAG, "configured for app " + config.appGuid);
    }

    public static synchronized void sendEvent(String eventName, String eventData) {
        if (configuration == null) {
            Log.w(TAG, "event before configure dropped: " + eventName);
            return;
        }
        if (configuration.logLevel >= 4) {
            Log.d(TAG, "event " + eventName + " " + eventData);
        }
    }
}
