package com.ixdenor.analytics.mobile.trn;

import android.app.Application;

/**
 * Entry point of the measurement library. {@link #start} takes effect once per process; later
 * calls (each ad handler makes one) are ignored.
 */
public final class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    private Application application;
    private MoatOptions options = new MoatOptions();

    private MoatAnalytics() {
    }

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public synchronized void start(MoatOptions options, Application application) {
        // The first call wins. The options from later calls are dropped, so logging cannot be
        // switched afterwards.
        if (this.application != null) {
            return;
        }
        // A null application leaves the library unstarted, so a later call can still start it.
        this.application = application;
        // Must not be null: isLoggingEnabled reads it on every log call.
        this.options = options;
        Logger2.logPrefixed("[SUCCESS] ", "Moat analytics started");
    }

    synchronized boolean isStarted() {
        return application != null;
    }

    synchronized boolean isLoggingEnabled() {
        return options.loggingEnabled;
    }
}
