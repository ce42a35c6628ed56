/*
 * Sets up process-wide resources when the process starts: four typefaces from assets, the version
 * name, a video data manager and an ad helper held in statics, and Adobe Config, Segment and
 * Kochava. The static getters let code without a Context reach these values. They return null, or
 * the initial version, until onCreate has finished. getLocation and areWeOnline query system
 * services on every call and keep no state.
 */
package com.cynovan.cnnmoney;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.adobe.mobile.Config;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.data.VideoPlayerDataManager;
import com.cynovan.cnnmoney.dfp.AdHelper;

/**
 * The stream app's Application: the fonts, the app version, the video data manager, the ad helper,
 * the location for ad requests and the network check. It also starts Segment, Kochava and Adobe.
 */
public class CNNMoneyStreamApplication extends CNNMoneyApplication {

    private static final String TAG = CNNMoneyStreamApplication.class.getSimpleName();

    /**
     * These fields are public, mutable and null until onCreate loads them.
     * Typeface.createFromAsset throws if a font file is missing from assets.
     */
    public static Typeface CNNSANS_DISPLAY_REGULAR;
    public static Typeface CNNSANS_DISPLAY_MEDIUM;
    public static Typeface CNNSANS_DISPLAY_LIGHT;
    public static Typeface CNNSANS_DISPLAY_BOLD;
    public static int SDK_BUILD = Build.VERSION.SDK_INT;

    /**
     * The initial value is kept if the package lookup fails.
     */
    private static String sAppVersion = "";
    private static VideoPlayerDataManager sVideoPlayerDataManager;
    private static AdHelper sAdHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Context appCtx = getApplicationContext();

        CNNSANS_DISPLAY_REGULAR = loadFont("fonts/CNNSansDisplayW04-Regular.ttf");
        CNNSANS_DISPLAY_MEDIUM = loadFont("fonts/CNNSansDisplayW04-Medium.ttf");
        CNNSANS_DISPLAY_LIGHT = loadFont("fonts/CNNSansDisplayW04-Light.ttf");
        CNNSANS_DISPLAY_BOLD = loadFont("fonts/CNNSansDisplayW04-Bold.ttf");

        try {
            sAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }

        sVideoPlayerDataManager = VideoPlayerDataManager.getInstance(appCtx);
        sAdHelper = new AdHelper(appCtx);
        sAdHelper.init();

        Config.setContext(appCtx);
        SegmentManager.init(appCtx);
        KochavaManager.getInstance().init(appCtx);
    }

    private Typeface loadFont(String path) {
        return Typeface.createFromAsset(getAssets(), path);
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    public static VideoPlayerDataManager getVideoPlayerDataManager() {
        return sVideoPlayerDataManager;
    }

    public static AdHelper getAdHelper() {
        return sAdHelper;
    }

    /**
     * Returns the cached network-provider fix without requesting a new one. The result is null
     * when there is no LocationManager, when the permission is missing (SecurityException), or
     * when no fix is cached.
     */
    public static Location getLocation(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. SplashActivity
     * uses this to decide whether to wait for the configuration.
     */
    public boolean areWeOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
