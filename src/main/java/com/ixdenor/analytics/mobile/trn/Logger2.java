package com.ixdenor.analytics.mobile.trn;

import android.util.Log;

/**
 * The measurement library's log. Lines are written only while the options given to
 * {@link MoatAnalytics#start} enable logging.
 */
final class Logger2 {
    private static final String TAG = "Moat";

    private Logger2() {
    }

    /**
     * @param priority an android.util.Log priority, such as Log.DEBUG
     * @param caller   the object that logs; its class and identity start the line
     */
    static void log(int priority, String tag, Object caller, String message) {
        // Checked on every call, so nothing is logged before start; the default options leave
        // loggingEnabled false.
        if (MoatAnalytics.getInstance().isLoggingEnabled()) {
            // A null caller gives no prefix. Otherwise "WebAdTracker@1a2b3c " tells instances of
            // one class apart.
            String who = caller == null ? "" : caller.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(caller)) + " ";
            Log.println(priority, TAG + "|" + tag, who + message);
        }
    }

    static void logPrefixed(String prefix, String message) {
        if (MoatAnalytics.getInstance().isLoggingEnabled()) {
            // Always written at info level under the bare tag, unlike log().
            Log.i(TAG, prefix + message);
        }
    }
}
