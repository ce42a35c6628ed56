package com.ixdenor.analytics.mobile.trn;

import android.view.ViewGroup;

/**
 * Makes the trackers.
 */
public final class MoatFactory {

    private MoatFactory() {
    }

    public static MoatFactory create() {
        return new MoatFactory();
    }

    /**
     * A tracker for a web ad shown in the given view (a display ad view).
     */
    public WebAdTracker createWebAdTracker(ViewGroup adView) {
        // Tracking does not begin here. The caller calls startTracking, which needs a started
        // library.
        return new WebAdTracker(adView);
    }
}
