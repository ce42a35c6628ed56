/*
 * Sends the app's analytics events to Segment through one shared SegmentManager instance. The
 * static init call stores the context on that instance and installs a configured Segment Analytics
 * singleton. Each event method then packs its arguments into a Properties map under fixed keys and
 * hands it to the private track method. track sends the event with the stored context and logs it.
 * Call init before any event method, because track relies on the context that init stores.
 */
package com.cynovan.cnnmoney.analytics;

import android.content.Context;
import android.util.Log;

import com.cynovan.cnnmoney.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SegmentManager {

    /**
     * Log tag for the debug lines written by init's ready callback and by track.
     */
    public static final String TAG = SegmentManager.class.getSimpleName();

    /**
     * Event names sent to Segment as they stand, each passed to track by the event method of
     * matching name; both eventArticleView overloads use EVENT_ARTICLE_VIEW.
     */
    public static final String EVENT_PAGE_VIEW = "Page View";

    public static final String EVENT_STREAM_VIEW = "Stream View";

    public static final String EVENT_MARKET_STREAM_VIEW = "Market Stream View";

    public static final String EVENT_STREAM_RIBBON_TAP = "Stream Ribbon Tap";

    public static final String EVENT_MARKET_RIBBON_TAP = "Market Ribbon Tap";

    public static final String EVENT_STREAMS_SUBSCRIBED = "Streams Subscribed";

    public static final String EVENT_PUSH_NOTIFICATION_OPEN = "Push Notification Opened";

    public static final String EVENT_SEARCH_TERM_ENTRY = "Search Term Entry";

    public static final String EVENT_ARTICLE_VIEW = "Article View";

    public static final String EVENT_VIDEO_ACTION = "Video Action";

    public static final String EVENT_CONTENT_SHARE = "Content Share";

    public static final String EVENT_STREAM_MANAGE = "Stream Manage";

    public static final String EVENT_CARD_VIEW = "Card View";

    public static final String EVENT_HIT_STREAM_BOTTOM = "Hit Stream Bottom";

    public static final String EVENT_STREAM_ATTRIBUTION_TAP = "Stream Attribution Tap";


    /**
     * Context handed to Analytics.with on every track call; it stays null until init or setContext
     * supplies one.
     */
    private Context mContext;

    public static SegmentManager mInstance;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call, so the context set through it is shared by all callers.
     */
    public static SegmentManager getInstance() {
        if (mInstance == null) {
            mInstance = new SegmentManager();
        }
        return mInstance;
    }

    public static void init(Context context) {
        // Stores the context before any event can be tracked, since track reads it from this
        // shared instance.
        SegmentManager.getInstance().setContext(context);

        // The write key is read from the segmentAppKey string resource; the builder also turns on
        // automatic application lifecycle, attribution and screen-view tracking.
        Analytics.Builder analyticsBuilder = new Analytics.Builder(context, context.getResources().getString(R.string.segmentAppKey))
                .trackApplicationLifecycleEvents()
                .trackAttributionInformation()
                .recordScreenViews();

        // Installs the built client as the process-wide Segment instance, which later
        // Analytics.with calls return.
        Analytics.setSingletonInstance(analyticsBuilder.build());

        // Must come after setSingletonInstance so that Analytics.with returns the client
        // configured above; the callback only writes a debug log line.
        Analytics.with(context).onIntegrationReady("Segment.io", new Analytics.Callback() {
            @Override
            public void onReady(Object o) {
                Log.d(TAG, "Segment integration ready.");
            }
        });
    }

    /**
     * Replaces the context used by later track calls; init calls this itself.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Shared sink for every event method: sends the event name and properties to Segment, then
     * logs both. The catch lets a failing send or log return quietly instead of reaching the
     * caller.
     */
    private void track(String event, Properties properties) {
        try {
            String ev = event;
            if ("prod".equalsIgnoreCase("dev")) {
                ev = "dev " + ev;
            }
            Analytics.with(mContext).track(ev, properties);
            Log.d(TAG, ev + " " + properties.toString());
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

    /**
     * Records a page view keyed only by the given page name.
     */
    public void eventPageView(String name) {
        Properties properties = new Properties()
                .putValue("name", name);
        track(EVENT_PAGE_VIEW, properties);
    }

    /**
     * Many methods below send the same stream_id and stream_name pair so that events can be
     * grouped by stream.
     */
    public void eventStreamView(String stream_id, String stream_name) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name);
        track(EVENT_STREAM_VIEW, properties);
    }

    public void eventMarketStreamView(String stream_id, String stream_name) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name);
        track(EVENT_MARKET_STREAM_VIEW, properties);
    }

    /**
     * Position is sent as a number; type is passed through as given.
     */
    public void eventStreamRibbonTap(String stream_id, String stream_name, String type, int position) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name)
                .putValue("type", type)
                .putValue("position", position);
        track(EVENT_STREAM_RIBBON_TAP, properties);
    }

    /**
     * Like the stream ribbon tap, but without a type property.
     */
    public void eventMarketRibbonTap(String stream_id, String stream_name, int position) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name)
                .putValue("position", position);
        track(EVENT_MARKET_RIBBON_TAP, properties);
    }

    /**
     * Joins the ids into one comma-separated value: for ["a","b"] the loop builds "a,b," and chop
     * drops the trailing comma, giving "a,b". An empty list yields "". The list itself must be
     * non-null, since the loop iterates it outside track's catch.
     */
    public void eventStreamsSubscribed(List<String> stream_uuids) {
        String uids = "";
        for (String uid : stream_uuids) {
            uids += uid + ",";
        }
        uids = StringUtils.chop(uids);
        Properties properties = new Properties()
                .putValue("stream_uuids", uids);
        track(EVENT_STREAMS_SUBSCRIBED, properties);
    }

    /**
     * Sends the push id with its headline and target url.
     */
    public void eventPushNotificationOpen(String push_id, String headline, String url) {
        Properties properties = new Properties()
                .putValue("push_id", push_id)
                .putValue("headline", headline)
                .putValue("url", url);
        track(EVENT_PUSH_NOTIFICATION_OPEN, properties);
    }

    /**
     * The three counts are sent separately as given; nothing here checks that the total equals
     * streams plus symbols.
     */
    public void eventSearchTermEntry(String search_term,
                                     int search_streams_count,
                                     int search_symbols_count,
                                     int search_total_count) {
        Properties properties = new Properties()
                .putValue("search_term", search_term)
                .putValue("search_streams_count", search_streams_count)
                .putValue("search_symbols_count", search_symbols_count)
                .putValue("search_total_count", search_total_count);
        track(EVENT_SEARCH_TERM_ENTRY, properties);
    }

    /**
     * Short form that sends only headline, url and where the article was opened from.
     */
    public void eventArticleView(String headline,
                                 String url,
                                 String opened_from) {
        Properties properties = new Properties()
                .putValue("headline", headline)
                .putValue("url", url)
                .putValue("opened_from", opened_from);
        track(EVENT_ARTICLE_VIEW, properties);
    }

    /**
     * Fuller form for articles opened from a card: same event name as the short form, plus card
     * type and size, position, source and stream.
     */
    public void eventArticleView(String headline,
                                 String url,
                                 String opened_from,
                                 String card_size,
                                 String card_type,
                                 int position,
                                 String source,
                                 String stream_id,
                                 String stream_name) {
        Properties properties = new Properties()
                .putValue("headline", headline)
                .putValue("url", url)
                .putValue("opened_from", opened_from)
                .putValue("card_type", card_type)
                .putValue("card_size", card_size)
                .putValue("position", position)
                .putValue("source", source)
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name);
        track(EVENT_ARTICLE_VIEW, properties);
    }

    /**
     * One event for any video action, described by the action string.
     */
    public void eventVideoAction(String stream_id, String stream_name, String action,
                                 String headline, String source, String url,
                                 long timeElapsedInSeconds) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name)
                .putValue("action", action)
                .putValue("headline", headline)
                .putValue("source", source)
                .putValue("url", url);
        // A negative elapsed time leaves out the seconds key entirely: -1 sends no seconds, while
        // 0 sends seconds 0.
        if (timeElapsedInSeconds >= 0) {
            properties.putValue("seconds", timeElapsedInSeconds);
        }
        track(EVENT_VIDEO_ACTION, properties);
    }

    /**
     * Records a share by headline and url only.
     */
    public void eventContentShare(String headline, String url) {
        Properties properties = new Properties()
                .putValue("headline", headline)
                .putValue("url", url);
        track(EVENT_CONTENT_SHARE, properties);
    }

    /**
     * The action and the screen the stream was managed from are passed through as strings.
     */
    public void eventStreamManage(String stream_id, String stream_name, String action, String managed_from) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name)
                .putValue("action", action)
                .putValue("managed_from", managed_from);
        track(EVENT_STREAM_MANAGE, properties);
    }

    /**
     * Sends the card's position within its stream.
     */
    public void eventCardView(String stream_id, String stream_name, int position) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name)
                .putValue("position", position);
        track(EVENT_CARD_VIEW, properties);
    }

    /**
     * Fired with the stream's id and name once the user reaches the end of that stream.
     */
    public void eventHitStreamBottom(String stream_id, String stream_name) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name);
        track(EVENT_HIT_STREAM_BOTTOM, properties);
    }

    /**
     * Same properties as the stream bottom event, sent under the attribution tap name.
     */
    public void eventStreamAttributionTap(String stream_id, String stream_name) {
        Properties properties = new Properties()
                .putValue("stream_id", stream_id)
                .putValue("stream_name", stream_name);
        track(EVENT_STREAM_ATTRIBUTION_TAP, properties);
    }

}
