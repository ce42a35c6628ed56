package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader ids and refresh throttles. Each throttle keeps the time of its last refresh in the prefs
 * ("refresh_last_" + category) and says yes, storing the time, when that time is unset or older
 * than its interval.
 */
public class CNNMoneyRefreshFactory {

    private static final String REFRESH_LAST = "refresh_last_";
    // The stream throttle has no stream id, so it is shared by every stream screen: kept short.
    private static final long STREAM_INTERVAL_MS = 10 * 1000;
    private static final long HOME_INTERVAL_MS = 60 * 1000;
    private static final long MARKET_INTERVAL_MS = 60 * 1000;
    private static final long NOTIFICATION_INTERVAL_MS = 60 * 1000;
    private static final long MY_STREAM_INTERVAL_MS = 5 * 60 * 1000;

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * A new id on every call, so two loaders made from the same seed never restart each other.
     */
    public static int fetchLoaderId(int seed) {
        // Seed 100 gives 101, then 102 and so on; the counter is shared by all seeds and lasts
        // only as long as the process.
        return seed + counter.incrementAndGet();
    }

    public static boolean doesStreamRequiresUpdate(Context context) {
        return requiresUpdate(context, "stream", STREAM_INTERVAL_MS);
    }

    public static boolean doesHomeStreamRequireUpdate(Context context) {
        return requiresUpdate(context, "home_stream", HOME_INTERVAL_MS);
    }

    public static boolean doesExtraStreamRequireUpdate(Context context) {
        return requiresUpdate(context, "extra_stream", HOME_INTERVAL_MS);
    }

    public static boolean doesMarketSectionRequiresUpdate(Context context) {
        return requiresUpdate(context, "market_section", MARKET_INTERVAL_MS);
    }

    public static boolean doesNotificationHistoryRequiresUpdate(Context context) {
        return requiresUpdate(context, "notification_history", NOTIFICATION_INTERVAL_MS);
    }

    public static boolean doesMyStreamRequiresUpdate(MyStreamsHelper.MSObject obj) {
        // The timestamp is kept on the object, not in the prefs, and is not updated here; this is
        // true only once more than 5 minutes have passed.
        return System.currentTimeMillis() - obj.getTimestamp() > MY_STREAM_INTERVAL_MS;
    }

    /**
     * Synchronized so two callers can't both read an old time and both refresh; commit writes the
     * new time before returning.
     */
    private static synchronized boolean requiresUpdate(Context context, String category, long interval) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(REFRESH_LAST + category, 0);
        // 0 means never refreshed. The check is strictly older: with a 60000 ms interval and last
        // 1000, now 61000 gives false and now 61001 gives true. A clock set back gives false until
        // it passes last plus the interval.
        if (last == 0 || now - last > interval) {
            prefs.edit().putLong(REFRESH_LAST + category, now).commit();
            return true;
        }
        return false;
    }
}
