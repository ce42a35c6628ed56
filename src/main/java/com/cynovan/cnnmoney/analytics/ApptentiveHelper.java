/*
 * Sends named engagement events to the Apptentive SDK, logging each one, and holds the event names
 * to send.
 */
package com.cynovan.cnnmoney.analytics;

import android.content.Context;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;

public class ApptentiveHelper {

    private static final String TAG = ApptentiveHelper.class.getSimpleName();

    /**
     * Logs first, then passes context and eventName unchanged to Apptentive.engage; any of the
     * constants below can serve as eventName.
     */
    public static void fireEvent(final Context context, final String eventName) {
        Log.d(TAG,"Apptentive engage: "+eventName);
        Apptentive.engage(context,eventName);
    }

    /**
     * Event name strings differ from their constant names, so VIEW_ALERTS sends "alert_appeared".
     */
    public static final String VIDEO_COMPLETE = "video_watched";
    public static final String OPEN_ARTICLE = "article_read";
    public static final String VIEW_MY_MARKETS = "my_markets_appeared";
    public static final String VIEW_ALERTS = "alert_appeared";
    public static final String VIEW_MARKET_DETAILS = "my_market_detail_appeared";
    public static final String VIEW_ADD_STREAMS = "add_streams_appeared";
    public static final String VIEW_MY_NEWS = "my_news_appeared";
    public static final String VIEW_MY_STREAMS = "my_streams_appeared";
    public static final String VIEW_SETTINGS = "settings_appeared";
    public static final String VIEW_SEARCH = "search_appeared";
    public static final String VIEW_WALLET = "wallet_appeared";
}
