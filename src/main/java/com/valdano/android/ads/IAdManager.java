/*
 * The abstract base for ad managers. It holds the player manager, a playback listener, custom
 * request values and an ad-requested flag, which is saved to and restored from a `Bundle` across
 * instance-state changes. Subclasses supply the ad data and the pause, resume, stop and click
 * handling. The lifecycle and video hooks do nothing unless a subclass overrides them.
 */
package com.valdano.android.ads;

import android.os.Bundle;

import com.valdano.android.videoplayer.IPlayerManager;
import com.valdano.android.videoplayer.KeyValueItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IAdManager  {

    public interface Builder {
        IAdManager build();
    }

    public interface AdPlaybackListener {
        void onAdPodStart(AdInfo adInfo);
        void onAdStart(AdInfo adInfo);
        void onAdProgress(AdInfo adInfo);
        void onAdEnd(AdInfo adInfo);
        void onAdPodEnd(AdInfo adInfo);

    }

    private AdPlaybackListener adPlaybackListener;
    public void setAdPlaybackListener(AdPlaybackListener adPlaybackListener) { this.adPlaybackListener = adPlaybackListener; }
    public AdPlaybackListener getAdPlaybackListener() { return adPlaybackListener; }

    private IPlayerManager playerManager;
    public IPlayerManager getPlayerManager() { return playerManager; };
    public void setPlayerManager(IPlayerManager playerManager) { this.playerManager = playerManager;}

    /**
     * The base version ignores `url` and `contentPositionSeconds`. It reports pod start and then
     * pod end at once, calling `getAdInfo()` separately for each callback. A null listener makes
     * it do nothing at all.
     */
    public void requestAd(String url, double contentPositionSeconds, AdPlaybackListener listener) {
        if (listener != null) {
            listener.onAdPodStart(getAdInfo());
            listener.onAdPodEnd(getAdInfo());
        }
    }

    public abstract AdInfo getAdInfo();
    public abstract void pause();
    public abstract void resume();
    public abstract void stop();
    public abstract void adClicked();

    /**
     * This is true only when an ad has been marked as requested but `getAdInfo()` still returns
     * null. For example, a request made before a state restore with no ad loaded afterwards gives
     * true.
     */
    public boolean shouldRestartAd() { return isAdRequested() && getAdInfo() == null; }

    private boolean isAdRequested;
    public boolean isAdRequested() { return isAdRequested; }
    public void setAdRequested(boolean isAdRequested) { this.isAdRequested = isAdRequested; }

    /**
     * Click handling is on by default, until it is turned off with
     * `setShouldHandleAdClicks(false)`.
     */
    private boolean shouldHandleAdClicks=true;
    public boolean shouldHandleAdClicks() { return shouldHandleAdClicks; }
    public void setShouldHandleAdClicks(boolean shouldHandleAdClicks) { this.shouldHandleAdClicks = shouldHandleAdClicks; }

    private Map<String, String> customRequestValues;
    public Map<String, String> getCustomRequestValues() { return customRequestValues; }
    public void setCustomRequestValues(Map<String, String> customRequestValues) {
        this.customRequestValues = customRequestValues;
    }

    public void onPause() {}
    public void onResume() {}
    public void onStart() {}
    public void onStop() {}
    public void onRestart() {}

    private static final String KEY_IS_AD_REQUESTED = "is_ad_requested";
    /**
     * The runtime class name is used as the prefix, so each subclass saves under its own key. For
     * example, a subclass `com.x.Foo` uses `com.x.Foo.is_ad_requested`.
     */
    private String getQualifiedKey(String key) { return String.format("%s.%s", getClass().getName(), key); }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // `Bundle.getBoolean` returns false when the key is absent. A bundle saved by a different
        // subclass therefore restores the flag as false.
        setAdRequested(savedInstanceState.getBoolean(getQualifiedKey(KEY_IS_AD_REQUESTED)));
    }

    public void onSaveInstanceState(Bundle outState) { outState.putBoolean(getQualifiedKey(KEY_IS_AD_REQUESTED), isAdRequested()); }

    public void onVideoPause() {};

    public void onVideoPlay() {};

    public void onVideoComplete() {};

    public void onTimedMetadata(List<KeyValueItem> keyValuePairs) {};


    /**
     * Helper method to build customRequestValues object for Nielsen tracking with ad requests
     * @param adId String of device's ADID
     * @param isDoNotTrack boolean check for disabled ad tracking
     * @param nielsenAppId String of nielsen appId
     * @param isTablet boolean check for device type
     * @return Map of Nielsen custom targeting keys/values
     */
    public static Map<String, String> buildNielsenRequestValues(String adId, boolean isDoNotTrack,
                                                                String nielsenAppId, boolean isTablet) {
        // A new map is built on each call. A null `adId` or `nielsenAppId` is stored as a null
        // value, because `HashMap` accepts nulls.
        Map<String, String> targetingKeyValuePairs;
        targetingKeyValuePairs = new HashMap<>();

        targetingKeyValuePairs.put("_fw_did_google_advertising_id", adId);
        // The do-not-track flag is encoded as the string "1" when true and "0" when false.
        targetingKeyValuePairs.put("optout", isDoNotTrack ? "1" : "0");
        targetingKeyValuePairs.put("_fw_nielsen_app_id", nielsenAppId);
        targetingKeyValuePairs.put("osgrouping", "ANDROID");
        targetingKeyValuePairs.put("platform", "MBL");
        targetingKeyValuePairs.put("devicegrouping", isTablet ? "TAB" : "PHN");

        return targetingKeyValuePairs;
    }
}
