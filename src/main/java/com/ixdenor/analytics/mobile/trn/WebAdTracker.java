package com.ixdenor.analytics.mobile.trn;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Tracks one web ad view between {@link #startTracking()} and {@link #stopTracking()}. The view is
 * held weakly, so a tracker left running does not keep a closed screen alive. Tracking needs
 * {@link MoatAnalytics} to have been started.
 */
public class WebAdTracker {
    private final WeakReference<ViewGroup> adView;
    private boolean tracking;

    WebAdTracker(ViewGroup adView) {
        this.adView = new WeakReference<ViewGroup>(adView);
    }

    public void startTracking() {
        if (!MoatAnalytics.getInstance().isStarted()) {
            Logger2.logPrefixed("[ERROR] ", "Tracking not started: Moat analytics is not started");
            return;
        }
        // A second start does nothing, so it logs only once.
        if (tracking) {
            return;
        }
        // If the view is already collected, tracking stays off and a later start checks again.
        tracking = adView.get() != null;
        Logger2.log(Log.DEBUG, "WebAdTracker", this, tracking ? "Started tracking" : "Ad view is gone; not tracking");
    }

    public void stopTracking() {
        // Stopping an idle tracker does nothing and logs nothing.
        if (tracking) {
            tracking = false;
            Logger2.log(Log.DEBUG, "WebAdTracker", this, "Stopped tracking");
        }
    }
}
