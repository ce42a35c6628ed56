/*
 * Intent service for stream data that declares extra keys, integer priority levels and a
 * refresh-complete notification string for other code to refer to. Intents are handled on the
 * IntentService worker thread, where the handler checks an in-progress flag and returns. A static
 * flag, starting as true, reports whether the service counts as in the background.
 */
package com.cynovan.cnnmoney.data.service;

import android.app.IntentService;
import android.content.Intent;

public class CNNMoneyStreamDataService extends IntentService {

    public static final int FETCH_IMMEDIATE = -2;
    public static final int FETCH_DEFAULT = 0;
    public static final int FETCH_LOW = 1;
    public static final int FETCH_LOWEST = 19;
    public static final int FETCH_BACKGROUND = 10;
    public static final int FETCH_BACKGROUND_HIGHER = 9;
    public static final int FETCH_BACKGROUND_LOWER = 11;
    public static final String PRIORITY = "fetch_priority";
    private static final String TAG = CNNMoneyStreamDataService.class.getSimpleName();
    public static final String NOTIFICATION_REFRESH_COMPLETE = "com.cynovan.cnnmoney.data.service.refresh_complete";
    public static final String IN_BACKGROUND = "inBackground";
    public static final String INITIAL_CATALOG_BUILD = "initBuild";
    private static int PROCESS_PRIORITY;
    private boolean isInProgress = false;
    private static boolean isInBackground = true;
    private static CNNMoneyStreamDataService mDataHandler;

    /**
     * Android needs a public no-argument constructor to create the service from the manifest; this
     * one names the worker thread after the class.
     */
    public CNNMoneyStreamDataService() {
        super(TAG);
    }

    public CNNMoneyStreamDataService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(isInProgress) {

            return;
        }
    }

    private void rescheduleNextFeedUpdate() {
    }

    public static boolean isThisInBackground() {
        return isInBackground;
    }
}
