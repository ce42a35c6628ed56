/*
 * A static wrapper over `android.util.Log` for the five levels. Each call is dropped when the
 * shared enabled switch is off or when the message is null.
 */
package com.valdano.android.util;

import android.util.Log;

public class Logger {

    /**
     * This one static flag affects every caller in the process. It starts as true.
     */
    private static boolean isLoggingEnabled = true;
    public static void setLoggingEnabled(boolean isLoggingEnabled) { Logger.isLoggingEnabled = isLoggingEnabled; }
    public static boolean isLoggingEnabled() { return isLoggingEnabled; }

    public Logger() {}

    public static void v(String TAG, String message) {
        // Passing a null message to `Log` is avoided by skipping the call. A null tag is still
        // passed through.
        if(isLoggingEnabled && message != null) Log.v(TAG, message);
    }

    public static void d(String TAG, String message) {
        if(isLoggingEnabled && message != null) Log.d(TAG, message);
    }

    public static void i(String TAG, String message) {
        if(isLoggingEnabled && message != null) Log.i(TAG, message);
    }

    public static void w(String TAG, String message) {
        if(isLoggingEnabled && message != null) Log.w(TAG, message);
    }

    public static void e(String TAG, String message) {
        if(isLoggingEnabled && message != null) Log.e(TAG, message);
    }
}
