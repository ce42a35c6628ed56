// Stand-in for the comScore analytics SDK (com.comscore.analytics): takes the foreground calls and
// counts the app's foreground uses; nothing is sent anywhere.
package com.comscore.analytics;

public final class comScore {
    private static int foregroundCount;

    private comScore() {
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
    }
}
