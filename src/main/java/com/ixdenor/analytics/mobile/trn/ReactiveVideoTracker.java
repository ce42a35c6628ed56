package com.ixdenor.analytics.mobile.trn;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Tracks one video ad whose playback events are pushed to it ({@link #dispatchEvent}) rather than
 * read from a player. Tracking runs from {@link #trackVideoAd} until a complete or stopped event.
 */
public abstract class ReactiveVideoTracker {
    private final String partnerCode;
    /**
     * Starts empty so that dispatchEvent can read it before trackVideoAd sets a view.
     */
    private WeakReference<ViewGroup> targetView = new WeakReference<ViewGroup>(null);
    private boolean tracking;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    /**
     * @param adIds      the ad's identifiers and levels (level1..4, slicer1..2, ...)
     * @param durationMs the ad's length
     * @param view       the view the ad plays in
     */
    public boolean trackVideoAd(HashMap<String, String> adIds, int durationMs, ViewGroup view) {
        // Before start this returns false and the tracker stays idle, so later events are dropped.
        if (!MoatAnalytics.getInstance().isStarted()) {
            Logger2.logPrefixed("[ERROR] ", "Video ad not tracked: Moat analytics is not started");
            return false;
        }
        // Held weakly so the tracker does not keep the view alive. A collected view only adds a
        // note to the event log.
        this.targetView = new WeakReference<ViewGroup>(view);
        tracking = true;
        Logger2.log(Log.DEBUG, "ReactiveVideoTracker", this, "Tracking video ad of " + partnerCode + ", " + durationMs
                + " ms, ids " + adIds);
        return true;
    }

    /**
     * Takes effect whether or not tracking is on.
     */
    public void changeTargetView(ViewGroup view) {
        targetView = new WeakReference<ViewGroup>(view);
    }

    public void dispatchEvent(MoatAdEvent event) {
        // Events before trackVideoAd or after a complete or stopped event are ignored.
        if (!tracking) {
            return;
        }
        Logger2.log(Log.DEBUG, "ReactiveVideoTracker", this, "Event " + event.eventType
                + (MoatAdEvent.TIME_UNAVAILABLE.equals(event.adPlayhead) ? "" : " at " + event.adPlayhead + " ms")
                + (targetView.get() == null ? " (view gone)" : ""));
        // Paused keeps tracking on. A new trackVideoAd call turns it on again after it ends.
        if (event.eventType == MoatAdEventType.AD_EVT_COMPLETE || event.eventType == MoatAdEventType.AD_EVT_STOPPED) {
            tracking = false;
        }
    }
}
