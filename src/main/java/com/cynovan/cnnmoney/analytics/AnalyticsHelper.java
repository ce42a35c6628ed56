/*
 * Builds the key/value maps sent to the Adobe Mobile Analytics library and passes them on as
 * tracked actions or states. A private static map, base, holds keys shared by every payload. The
 * three getBase…Object methods each return a fresh HashMap copy of it with their own extra keys,
 * and two of them first refresh the ad ID entry in base. A caller may add its own keys to the copy
 * and hand it to handleAnalyticsEvent, which calls trackAction, or to handleAnalyticsState, which
 * calls trackState; each also writes the payload to the debug log. The string constants supply the
 * key names and values for those payloads.
 */
package com.cynovan.cnnmoney.analytics;

import android.os.Build;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.dfp.AdHelper;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    private static final String TAG = AnalyticsHelper.class.getSimpleName();

    /**
     * Named event kinds, each paired with a lowercase string read through getType; the constant
     * name and that string differ, so launch.name() is "launch" while launch.getType() is
     * "launchevent".
     */
    public enum EVENT_TYPE {
        add_stream("addstreamevent"),
        remove_stream("removestreamevent"),
        card_type("cardtypeevent"),
        launch("launchevent"),
        page_view("pageviewevent"),
        search("searchevent"),
        article_page_view("articlepageviewevent"),
        exit_link("exitlinkevent"),
        interaction("interactionevent"),
        /**
         * The five video kinds carry the same strings as TRACK_EVENT_VIDEO_START,
         * TRACK_EVENT_VIDEO_COMPLETE, TRACK_EVENT_VIDEO_AUTOSTART, TRACK_EVENT_VIDEO_TIME_SPENT
         * and TRACK_EVENT_VIDEO_PREROLL_START, so either source yields an identical name.
         */
        video_start_event("videostartevent"),
        video_complete_event("videocompleteevent"),
        video_autostart_event("videoautostartevent"),
        video_time_spent_event("videotimespentevent"),
        video_preroll_start_event("videoprerollstartevent");

        private final String type;

        EVENT_TYPE(String name) {
            type = name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Some of these constants share one string; TRACK_CONTENT_SOURCE and
     * TRACK_EVENT_CONTENT_SOURCE are both "contentsource", so both address the same map entry, and
     * a later put under one replaces a value set under the other.
     */
    public static final String INTERACTION_CLICK = "click";
    public static final String INTERACTION_TAP = "tap";
    public static final String INTERACTION_BUTTON = "BUTTON";
    public static final String INTERACTION_STREAM_BUTTON = "stream button";
    public static final String INTERACTION_SWIPE = "SWIPE";
    public static final String TRACK_CONTENT_SOURCE = "contentsource";
    public static final String TRACK_CONTENT_VIEW = "contentview";
    public static final String TRACK_STREAM_ID = "streamid";
    public static final String TRACK_STREAM_NAME = "streamname";
    public static final String TRACK_STREAM_CATEGORY = "streamcategory";
    public static final String TRACK_STATE_EVENT_PAGE_VIEW = "eventpageview";
    public static final String TRACK_EVENT_VIDEO_FULL = "full";
    public static final String TRACK_EVENT_VIDEO_STANDARD = "standard";
    public static final String TRACK_EVENT_VIDEO_ID = "videoid";
    public static final String TRACK_EVENT_VIDEO_LENGTH = "videolength";
    public static final String TRACK_EVENT_VIDEO_TITLE = "videotitle";
    public static final String TRACK_EVENT_VIDEO_MODE = "videomode";
    public static final String TRACK_EVENT_VIDEO_AQUEEZBACK = "squeezback";
    public static final String TRACK_EVENT_VIDEO_USER_INITIATED = "user initiated";
    public static final String TRACK_EVENT_VIDEO_TYPE_FULL = "ngtv:full";
    public static final String TRACK_EVENT_VIDEO_TYPE_STANDARD = "ngtv:standard";
    public static final String TRACK_EVENT_VIDEO_TYPE_AQUEEZBACK = "ngtv:squeezback";
    public static final String TRACK_EVENT_VIDEO_AUTO_START_TYPE = "videoautostarttype";
    public static final String TRACK_EVENT_VIDEO_AUTOSTART = "videoautostartevent";
    public static final String TRACK_EVENT_VIDEO_PLAYER_TYPE = "videoplayertype";
    public static final String TRACK_EVENT_VIDEO_COMPLETE = "videocompleteevent";
    public static final String TRACK_EVENT_VIDEO_START = "videostartevent";
    public static final String TRACK_EVENT_VIDEO_TIME_SPENT = "videotimespentevent";
    public static final String TRACK_EVENT_VIDEO_PREROLL_START = "videoprerollstartevent";
    public static final String TRACK_SPONSORED_CONTENT = "sponsoredcontent";
    public static final String TRACK_PARTNER_EXIT_URL = "partnerexiturl";
    public static final String TRACK_INTERACTIONS = "interactions";
    public static final String STREAM_CATEGORY_CLICKED = "stream category clicked";
    public static final String TRACK_ACTION_TAP = "tap";
    public static final String TRACK_ACTION_VIDEO_EVENT = "video";
    public static final String TRACK_EVENT_APP_VERSION  = "app_version";
    public static final String TRACK_EVENT_OS_VERSION  = "os_version";
    public static final String TRACK_EVENT_DEVICE  = "device";
    public static final String TRACK_EVENT_EVENT_INTERACTION  = "eventinteraction";
    public static final String TRACK_EVENT_NOTIFICATIONS  = "notifications";
    public static final String TRACK_EVENT_CONTENT_SOURCE  = "contentsource";
    public static final String TRACK_EVENT_CARD_NAME  = "cardname";
    public static final String TRACK_INTERNAL_SEARCH_COUNT  = "internalsearchcount";
    public static final String TRACK_INTERNAL_SEARCH_TERM  = "internalsearchterm";
    public static final String TRACK_STATE_MANAGE_STREAMS  = "manage streams";
    /**
     * Kept private; within this class only getBaseTrackObject and getBaseStateObject use it,
     * storing AdHelper.getAdId() under it in base on each call.
     */
    private static final String KRUX_ID = "kruxid";
    public static final String VALUE_GET_STARTED = "getstarted";
    public static final String VALUE_PERSONALIZING = "personalizing";
    public static final String VALUE_HOME = "home";
    public static final String VALUE_TERMS = "terms";
    public static final String VALUE_PRIVACY = "privacy";
    public static final String VALUE_SELECT_STREAMS = "selectstreams";
    public static final String VALUE_STREAMS_LATER = "streamslater";
    public static final String VALUE_VIEW_STREAM = "view stream";
    public static final String VALUE_CUSTOMIZE_NOTIFICATIONS = "customizenotifications";
    public static final String VALUE_NOTIFICATIONS_LATER = "notificationslater";
    public static final String VALUE_ADBP_VIDEO = "adbp:video";
    public static final String VALUE_ADBP_ARTICLE_READ = "adbp:article read";
    public static final String VALUE_ADBP_INDEX = "adbp:index";
    public static final String VALUE_ADBP_NONE = "adbp:none";
    public static final String VALUE_ADBP_CONTENT = "adbp:content";
    public static final String VALUE_ADBP_SECTION_FRONT="adbp:section front";
    public static final String VALUE_ADBP_VIDEO_COMPLETE = "adbp:video complete";
    public static final String VALUE_ADBP_VIDEO_START = "adbp:video start";
    public static final String VALUE_ADBP_VIDEO_TIME_SPENT = "adbp:video time spent";
    public static final String VALUE_ADBP_VIDEO_PREROLL_START = "adbp:video preroll start";
    public static final String VALUE_SECTION_FRONT = "section front";
    public static final String VALUE_SEARCH_RESULTS = "search results";
    public static final String VALUE_APP = "app";
    public static final String VALUE_APP_NAME = "cnnmoneystream";
    public static final String VALUE_PAGE_NAME = "cnnmoney:home";
    public static final String VALUE_BUSINESS_UNIT = "cnn money";
    public static final String BUSINESS_UNIT_ABBREVIATION = "cnm";
    /**
     * VALUE_CONTENT_WEB_VIEW and VALUE_CONTENT_VIEW_WEB hold the same text, as do
     * VALUE_NO_VALUE_SET and DEFAULT_VALUE_NONE, so the two names in each pair are
     * interchangeable.
     */
    public static final String VALUE_CONTENT_WEB_VIEW = "web view";
    public static final String VALUE_CONTENT_NATIVE = "native";
    public static final String VALUE_CONTENT_VIEW_WEB = "web view";
    public static final String VALUE_NO_VALUE_SET = "no value set";
    public static final String BASE_TRACK_APP_NAME = "appName";
    public static final String BASE_TRACK_BROADCAST_FRANCHISE = "broadcast_franchise";
    public static final String BASE_TRACK_BUSINESS_UNIT = "business_unit";
    public static final String BASE_TRACK_CONTENT_TYPE = "contenttype";
    public static final String BASE_TRACK_HIERARCHY = "hierarchy";
    /**
     * getBaseStateObject sets the hierarchy key to an empty string, not to this value, so this
     * pipe-separated value reaches a payload only if put there explicitly.
     */
    public static final String VALUE_BASE_HIERARCHY = "news|cnn|cnnmoney||";
    public static final String BASE_TRACK_PAGE = "page";
    public static final String VALUE_CONTENT = "content";
    public static final String BASE_TRACK_SDK_VERSION = "sdkversion";
    public static final String BASE_TRACK_TEMPLATE_TYPE = "templatetype";
    public static final String BASE_TRACK_SECTION = "section";
    public static final String BASE_TRACK_SUBSECTION = "subsection";

    public static final String HOME_PAGE = "cnnmoneystream:home";
    public static final String DONE_BUTTON = "done button";
    public static final String BACK_BUTTON = "back button";
    public static final String MANAGE_NOTIFICATIONS = "manage notifications";
    public static final String HAMBURGER_MENU = "hamburger menu";

    public static final String ARTICLE = "article";

    public static final String AUTH_REQ = "non auth";
    public static final String CHICKLET = "chicklet";

    public static final String VALUE_LATEST_NEWS = "latestNews";
    public static final String APP_LAUNCH = "app launch";
    public static final String SPLASH = "splash";
    public static final String ONBOARDING = "onboarding";
    public static final String TOUR = "tour";
    public static final String LOGIN = "login";
    public static final String TAP = "tap";
    public static final String TAG_TITLE = "tag title";
    public static final String MY_STREAM = "my stream";
    public static final String MY_MARKETS = "my markets";
    public static final String ALERTS = "alerts";
    public static final String WALLET = "wallet";
    public static final String USER = "user";
    public static final String CARD_TYPE = "cardType";
    public static final String CARD_TITLE = "cardTitle";
    public static final String HOME_STREAM = "home stream";
    public static final String NUMBER_RESULT= "Number of Result";
    public static final String ADD_STREAM = "add stream";
    public static final String STREAM_TOP_BAR_CLICKED = "stream top bar clicked";
    public static final String SPLASH_ADD_STREAM = "splash add stream";
    public static final  String SEARCH_STREAM = "search";
    public static final String MARKET_DETAIL = "market detail";
    public static final String STOCK_DETAIL = "stock detail";
    public static final String MARKET = "markets";
    public static final String BROWSE_STREAM = "browse stream";
    public static final String STREAMS = "streams";
    public static final String STREAM = "stream";
    public static final String REMOVE_STREAM = "remove stream";
    public static final String CARD_SIZE = "cardSize";
    public static final String ACTIVE_SECTION = "activate section";
    public static final String TICKER = "ticker";
    public static final String BRANDING = "branding";
    public static final String STREAM_DRAWER = "stream drawer";
    public static final String ALERT_STREAM = "alert stream";
    public static final String FEEDBACK = "feedback";
    public static final String RATE = "rate";
    public static final String SHARE = "share";
    public static final String STREAM_CLICKED = "stream clicked";
    public static final String URL = "url";
    /**
     * Counter-style values are kept as strings; getBaseStateObject stores DEFAULT_VALUE_EVENT, the
     * text "1", under eventpageview.
     */
    public static final String DEFAULT_VALUE_EVENT = "1";
    public static final String DEFAULT_VALUE_EVENT_60 = "60";
    public static final String DEFAULT_VALUE_NONE = "no value set";
    public static final String PUSH_NOTIFICATION = "push notification";
    public static final String UID = "uid";

    public static final String VALUE_NOTIFICATIONS_ON = "on";
    /**
     * VALUE_EVENT_INTERACTION is the "1" that getBaseEventObject stores under eventinteraction;
     * VALUE_EVENT_PAGE_VIEW holds the same text.
     */
    public static final String VALUE_EVENT_PAGE_VIEW = "1";
    public static final String VALUE_EVENT_INTERACTION = "1";

    /**
     * Shared, mutable template for every payload. It starts with the three keys from the static
     * block and gains kruxid once either ad-ID-refreshing getter runs. The getters return only
     * copies of it.
     */
    private static Map<String, Object> base = new HashMap<>();

    static {
        // Joins the device API level with a fixed suffix, so on an API 28 device the entry reads
        // "28:3.7.1:191"; it is computed once, when the class loads.
        base.put(BASE_TRACK_SDK_VERSION, Build.VERSION.SDK_INT + ":3.7.1:191");
        base.put(BASE_TRACK_BUSINESS_UNIT, VALUE_BUSINESS_UNIT);
        base.put(BASE_TRACK_APP_NAME, VALUE_APP + ":" + VALUE_APP_NAME);
    }

    public static Map<String, Object> getBaseTrackObject() {
        // The ad ID is written before copying so the copy carries the ID current at call time; the
        // write also stays in base, where getBaseEventObject later picks it up.
        base.put(KRUX_ID, AdHelper.getAdId());
        // A shallow HashMap copy, so the caller can add or change keys without affecting base;
        // with the three static keys plus kruxid it holds four entries.
        Map<String, Object> baseTrackObject = new HashMap<>(base);
        return baseTrackObject;
    }

    public static Map<String, Object> getBaseStateObject() {
        base.put(KRUX_ID, AdHelper.getAdId());
        // The extras below are put after the copy, so they override any base key of the same name;
        // appName is rewritten with the value base already holds.
        Map<String, Object> baseStateObject = new HashMap<>(base);
        // The result has eleven entries: the four from base, plus contenttype, hierarchy,
        // sponsoredcontent and contentsource as empty strings, page as VALUE_PAGE_NAME,
        // eventpageview as "1", and contentview holding the text "contentsource".
        baseStateObject.put(BASE_TRACK_CONTENT_TYPE, "");
        baseStateObject.put(BASE_TRACK_HIERARCHY,"");
        baseStateObject.put(BASE_TRACK_PAGE,VALUE_PAGE_NAME);
        baseStateObject.put(TRACK_STATE_EVENT_PAGE_VIEW,DEFAULT_VALUE_EVENT);
        baseStateObject.put(BASE_TRACK_APP_NAME,VALUE_APP + ":" + VALUE_APP_NAME);
        baseStateObject.put(TRACK_SPONSORED_CONTENT,"");
        baseStateObject.put(TRACK_EVENT_CONTENT_SOURCE,"");
        baseStateObject.put(TRACK_CONTENT_VIEW,TRACK_CONTENT_SOURCE);
        return baseStateObject;
    }

    public static Map<String, Object> getBaseEventObject() {
        // Unlike the other two getters this does not refresh kruxid, so the copy carries the ad ID
        // stored by the most recent getBaseTrackObject or getBaseStateObject call, or has no
        // kruxid key if neither has run yet.
        Map<String, Object> baseEventObject = new HashMap<>(base);
        // Device, OS release and app version are fetched on each call and never stored in base.
        baseEventObject.put(TRACK_EVENT_DEVICE, Build.DEVICE);
        baseEventObject.put(TRACK_INTERACTIONS, "");
        baseEventObject.put(TRACK_EVENT_APP_VERSION, CNNMoneyStreamApplication.getAppVersion());
        baseEventObject.put(TRACK_EVENT_EVENT_INTERACTION,VALUE_EVENT_INTERACTION);
        baseEventObject.put(TRACK_EVENT_OS_VERSION,Build.VERSION.RELEASE);
        baseEventObject.put(BASE_TRACK_APP_NAME,VALUE_APP + ":" + VALUE_APP_NAME);
        // Result: base's three or four entries plus device, interactions (empty), app_version,
        // eventinteraction "1", os_version and notifications "on", giving nine or ten entries.
        baseEventObject.put(TRACK_EVENT_NOTIFICATIONS,VALUE_NOTIFICATIONS_ON);
        return baseEventObject;
    }

    /**
     * Sends value to Analytics.trackAction under eventName, then logs it; value must be non-null
     * because the log line calls toString on it, though that runs only after trackAction.
     */
    public static void handleAnalyticsEvent(String eventName, Map<String, Object> value) {
        Analytics.trackAction(eventName, value);
        Log.d(TAG, "tracking  --  INTERRACTION : " + eventName + " payload: " + value.toString());
    }

    /**
     * Same pattern as handleAnalyticsEvent but through Analytics.trackState, which records a state
     * rather than an action; the log line needs a non-null value in the same way.
     */
    public static void handleAnalyticsState(String state, Map<String, Object> value) {
        Analytics.trackState(state, value);
        Log.d(TAG,"tracking -- STATE: " + state + " payload: " + value.toString());
    }
}
