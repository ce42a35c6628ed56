package com.cynovan.cnnmoney.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.SplashActivity;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.data.service.runnables.FullTreeFromUrlRunnable;
import com.cynovan.cnnmoney.firebase.NotificationSettings;
import com.cynovan.cnnmoney.firebase.PushNotificationHandler;
import com.cynovan.cnnmoney.firebase.RegistrationIntentService;
import com.cynovan.cnnmoney.ui.interfaces.OnConfigureEventListener;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CNNMoneyStream Config
 *  Holds the URLs, keys and constants used to communicate with the back end,
 *  and reacts to the configuration events coming back from the service.
 */
public class CNNMoneyStreamConfiguration implements OnConfigureEventListener{
    private static final String TAG = CNNMoneyStreamConfiguration.class.getSimpleName();

    // Production URL
    public static final String CONFIG_URL = "https://api.streamapp.example/";
    public static String DEV_CONFIG_URL = "";

    @SuppressWarnings("FieldCanBeLocal")
    private Activity activity;

    public static final String SPLASH_CLOSE_ACTION = "com.cynovan.cnnmoney.SPLASH_CLOSE_ACTION";

    // Golden ticket keys
    public static final String STREAM_URL = "streams",
            CARDS_URL = "cards",
            ALERTS_URL_KEY = "alerts",
            WALLET_URL_KEY = "wallet",
            CNNMONEYVIDEO_URL_KEY = "cnnmoney_video",
            HOME_URL = "home_stream",
            CAMPAINS_URL = "campaigns",
            CHART_URL = "https://markets.newsportal.example/Marketsdata/webapi/Charting?",
            QUOTE_URL = "https://markets.newsportal.example/Marketsdata/API/Quote/Quote/json?symbol=",
            QUOTE_MULTIFORMAT= "https://markets.newsportal.example/services/mobile/quote-multiformat.asp?outputFormat=json&symb=",
            STOCK_COMPANY_DETAILS = "http://markets.newsportal.example/services/api/mobile/companydetails.asp?symb=%@&outputFormat=json&newsCount=6",
            HD_TREE_URL = "http://backend-demo.streamapp.example/add-streams-tree",
            ANONYMOUS_REG = "anonymous_registration",
            ADD_FULL_TREE_URL = "add_streams_tree",
            MY_STREAMS = "my_streams",
            MARKET_MY_WATCHLIST = "watchlist",
            HOME_UID = "home_uid",
            WALLET_UID = "wallet_uid",
            CNNMONEYVIDEO_UID = "cnnmoney_video_uid",
            SAVED_CONTENT = "saved_content",
            MARKET_OVERVIEW = "markets",
            SPLASH_ADD_STREAM = "splash_add_stream",
            MARKET_OVERVIEW_STREAM = "market_overview_stream",
            MY_STREAM_VIEW = "my_stream_view",
            TOP_SECTION_HOME = "home",
            TOP_SECTION_STREAMS = "my topics",
            TOP_SECTION_MARKETS = "my markets",
            TOP_SECTION_EXTRA = "video",
            ONBOARD_STREAM = "onboarding";

    /**
     * The tab indices and the search and market indices each start at 0, so equal numbers here
     * belong to different screens and must not be mixed.
     */
    public static final int TOP_SECTION_HOME_INDEX = 0,
            TOP_SECTION_STREAMS_INDEX = 1,
            TOP_SECTION_MARKETS_INDEX = 2,
            TOP_SECTION_EXTRA_INDEX = 3,
            SEARCH_SYMBOL_INDEX = 0,
            SEARCH_STREAM_INDEX = 1,
            MARKET_OVERVIEW_INDEX = 0,
            MARKET_MY_WATCHLIST_INDEX = 1;

    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_VIDEO_URLS = "video_urls";
    public static final String EXTRA_VIDEO_PARENT_UID = "video_parent_id";
    public static final String EXTRA_VIDEO_TITLE = "video_title";
    public static final String EXTRA_VIDEO_UID = "video_id";
    public static final String EXTRA_AD_METADATA = "ad_metadata";
    public static final String EXTRA_SHARE_URL = "shareUrl";
    public static final String EXTRA_GO_FULLSCREEN_ON_HORIZONTAL = "fullscreen_horizontal";
    public static final String EXTRA_ORIENTATION_PORTRAIT = "orientation_portrait";
    public static final String EXTRA_FULLSCREEN_LOCK = "fullscreen_lock";

    public static final String EXTRA_UI_TYPE = "ui_state";
    public static final String EXTRA_ACTIVE = "active";
    public static final String EXTRA_CLOSING = "closing";
    public static final String EXTRA_WAS_ACTIVE = "was_active";
    public static final String EXTRA_PLAY_ON_PREPARED = "play_on_prepared";
    public static final String TERMS_URL = "http://www.newsportal.example/services/terms.html?m=1&webview=1";
    public static final String EXTRA_PLAYER_TYPE = "player_type";
    public static final String KEY_NEEDS_RESUME = "needs_resume";
    public static final String KEY_SEEK_TO_POS = "seek_to_pos";
    public static final String KEY_CURRENT_VIDEO_INDEX = "current_video_index";
    public static final String EXTRA_FW_MSTREAM = "fw_video_mstream";
    public static final String EXTRA_FW_ADS_URL = "fw_ads_url";
    public static final String EXTRA_FW_NETWORK_ID = "fw_network_id";
    public static final String EXTRA_FW_VIDEO_ASSET_ID = "fw_video_asset_id";
    public static final String EXTRA_FW_SITE_SECTION_ID = "fw_site_section_id";
    public static final String EXTRA_FW_VIDEO_DURATION = "fw_video_duration";
    public static final String EXTRA_FW_PROFILE = "fw_profile";
    public static final String EXTRA_FW_AD_SENSITIVE = "fw_ad_sensitive";
    public static final String EXTRA_CONTENT_SOURCE = "content_source";
    public static final String EXTRA_MAX_BITRATE = "max_bitrate";
    public static final String PRIVACY_URL = "http://www.newsportal.example/services/privacy/?m=1&webview=1";
    /**
     * This has the same key text as EXTRA_VIDEO_URL, so values stored under either name read back
     * as the same entry.
     */
    public static final String KEY_VIDEO_URL = "video_url";
    public static final String KEY_VOLUME = "volume";

    // FreeWheel ads
    public static final String FW_ADS_URL = "https://bea4.v.fwmrm.net",
        FW_NETWORK_ID = "YOUR_FW_NETWORK_ID",
        FW_NETWORK_ID_TEST = "YOUR_FW_TEST_NETWORK_ID";

    // Krux
    public static final String KRUX_ID_STRING = "YOUR_KRUX_ID",
        KRUX_APP_LAUNCH_EVENT_ID_STRING = "YOUR_KRUX_APP_LAUNCH_EVENT_ID";

    public static final String MARKET_OVERVIEW_URL = "market_data";

    public static final String ENABLE_AMAZON_ADS = "amazon_ads_enabled";
    public static final String URL_ALERTS = "alerts",
        URL_ONBOARDING = "url_onboarding",
        URL_SEARCH_STREAMS = "url_search_streams",
        URL_SEARCH_STREAMS_MULTIPLE = "url_search_streams_multiple",
        URL_SEARCH_SYMBOLS = "url_search_symbols",
        URL_SEARCH_SYMBOLS_MULTIPLE = "url_search_symbols_multiple",
        URL_SEARCH_MARKET = "url_search_market",
        URL_SEARCH_MARKET_MULTIPLE = "url_search_market_multiple";

    // Developer preference keys
    public static final String PREFS_DEV_CONFIG = "dev_api_endpoint",
        PREFS_DEV_VERSION_HTTP_HEADER = "dev_api_version",
        PREFS_ENABLE_DEVELOPER_NOTIFICATIONS = "enable_dev_notifications";

    // Request headers
    public static final String VERSION_HTTP_HEADER = "; version=4.0";
    public static String DEV_VERSION_HTTP_HEADER = "";

    public static String getConfigUrl() {
        String configUrl = CONFIG_URL;
        // Check if we are in development mode
        if ("prod".equalsIgnoreCase("dev")) {
            // Check if we have a non-empty development URL
            if (!TextUtils.isEmpty(DEV_CONFIG_URL) && DEV_CONFIG_URL.contains("https://api")) {
                configUrl = DEV_CONFIG_URL;
            }
        }
        return configUrl;
    }

    public static String getConfigVersion() {
        String configVersion = VERSION_HTTP_HEADER;
        // Check if we are in development mode
        if ("prod".equalsIgnoreCase("dev")) {
            // Check if we have a non-empty development version
            if (!TextUtils.isEmpty(DEV_VERSION_HTTP_HEADER)) {
                // The stored developer value is the bare version number. It is wrapped so the
                // header keeps the same "; version=" shape as VERSION_HTTP_HEADER.
                configVersion = "; version=" + DEV_VERSION_HTTP_HEADER;
            }
        }
        return configVersion;
    }

    private static String IDENTITY;

    public static final String
        LEFT_COORD = "left",
        RIGHT_COORD = "right";


    // JSON Names
    public static final String UID = "uid",
        SYMBOL = "symbol",
        URL = "url",
        TITLE = "title",
        SHARE_URL = "shareUrl",
        TOOLTIP_TARGET = "tooltip_target",
        TITLE_TAG = "title_tag",
        TICKER = "ticker",
        STREAM_ID = "stream_id",
        STREAM_NAME = "stream_name",
        MESSAGE = "message",
        DATA_ONLY = "data_only",
        REFRESH_LAST = "refresh_last",
        ANONYMOUS_UID = "anon_uid";


    // Card Types
    public enum CARD_TYPE {
        unknown(0),
        full_tree_stream(1),
        article(2),
        stream(3),
        stream_thumb(4),
        stream_entitlement_image(5),
        card_main_image(6),
        category(7),
        add_stream(8),
        market(9),
        ticker(10),
        dfp_ad(11),
        video(12),
        card(13),
        manage_card(14),
        social_media_post(15),
        tweet(16),
        browse_stream(17),
        browse_category(18),
        browse_inner_category(19),
        browse_stream_container(20),
        ticker_symbol(21),
        market_home_index(22),
        market_section(23),
        market_index(24),
        market_list(25),
        onboard_stream(26),
        notification_alert(27),
        article_headline(28),
        article_small(29),
        article_medium(30),
        article_large(31),
        my_stream_ribbon(32),
        my_stream_ribbon_add(33),
        stream_dragable(34),
        search_stream_card(35),
        search_symbol_card(36),
        market_ribbon(37),
        stream_no_dragable(38),
        search_title_card(39),
        stream_add_stream(40),
        market_my_streams(41),
        market_my_streams_full(42),
        search_market_card(43),
        stream_promo(44),
        ;

        private static final String TAG = CARD_TYPE.class.getSimpleName();
        private int _value;
        CARD_TYPE(int Value) {
            _value = Value;
        }
        public int getValue() {
            return _value;
        }

        public static final String SEPARATOR = "_";

        // Generate enum value from an int
        public static CARD_TYPE fromInt(int value) {
            CARD_TYPE e = CARD_TYPE.unknown;
            for (CARD_TYPE b : CARD_TYPE.values()) {
                // Subtracting the two ints and comparing to zero matches only when they are equal.
                // The first enum constant whose value matches is returned.
                if (0 == (b.getValue() - value)/*equals*/) {
                    e = b;
                    break;
                }
            }
            // Value 0 maps to unknown as well, so an input of 0 is logged the same way as an
            // integer with no matching constant.
            if (e == CARD_TYPE.unknown) {
                Log.d(TAG, "fromInt() unknown" + value);
            }
            return e;
        }

        // Generate enum value from a string
        public static CARD_TYPE fromString(String value) {
            CARD_TYPE e = CARD_TYPE.unknown;
            // valueOf is case-sensitive and throws for null or for names that are not constants.
            // Both cases return unknown after logging, so callers never get an exception.
            try {
                e = CARD_TYPE.valueOf(value);
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
                return e;
            }
            if (e == CARD_TYPE.unknown) {
                Log.d(TAG, "fromString() unknown " + value);
            }
            return e;
        }

        /**
         * Check if a string is a 'known' CNNMoneyStreamconfiguration.CARD_TYPE element
         * @param value String in question
         * @return true if known, false otherwise (for unknown or invalid case)
         */
        public static boolean isValid(String value) {
            return fromString(value) != CARD_TYPE.unknown;
        }

        /**
         * Check if a string is a valid server-side CARD_TYPE
         *   The app should accept and process only valid types sent by the server
         * @param value cardType in String format
         * @return false if does not exist, or the card type is not in the list,
         *         true if bypassed above cases (otherwise)
         */
        public static boolean isValidServerCardType(String value) {
            boolean isValid = false;
            // Only these five types are accepted from the server. Every other known type is built
            // locally and is rejected here, as is unknown.
            switch (CARD_TYPE.fromString(value)) {
                case article:
                case dfp_ad:
                case video:
                case tweet:
                case market_list:

                    isValid = true;
                    break;
                default:
                    // default means not a server-compatible cardType
            }
            return isValid;
        }
    }

    // Kinds of responses coming back from the service
    public enum CONFIG_TYPE {
        configFileReceive,
        anonymousUIDReceive,
        fullTreeReceived,
        homeStreamReceived,
        timedSplashReceived,
        walletStreamReceived,
        videoStreamReceived
    }

    /**
     * Constructor
     * @param activity used for all related screens, including lock screens
     */
    public CNNMoneyStreamConfiguration(Activity activity) {
        super();
        this.activity = activity;

        // The activity must be attached, because its base context and its application, cast to
        // CNNMoneyStreamApplication, are both used here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        if ("prod".equalsIgnoreCase("dev")) {
            // Retrieve API dev endpoint URL
            DEV_CONFIG_URL = prefs.getString(PREFS_DEV_CONFIG, "");
            // Retrieve API dev version HTTP header
            DEV_VERSION_HTTP_HEADER = prefs.getString(PREFS_DEV_VERSION_HTTP_HEADER, "");
        }
        // Check that we are online. This should be done before accessing the service
        if (((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {
            // Offline construction skips the config fetch entirely, so no configFileReceive event,
            // stream fetch or push registration follows from it.
            CNNMoneyStreamImmediateService.fetchConfigFile(this);
        }
        // IDENTITY is static, so every new instance overwrites the value read by earlier ones. It
        // is empty until an anonymous uid has been stored.
        IDENTITY = prefs.getString(ANONYMOUS_UID, "");
    }

    /**
     * Handler for every service response
     * @param config indicates what the service response is related to
     */
    @Override
    public void OnConfigureEvent(CONFIG_TYPE config) {

        switch (config) {
            case configFileReceive:
                // Order matters here. The streams helper must be installed on the activity before
                // the home stream URL is built, because getParameters reads the subscribed stream
                // ids. Azure registration comes last.
                handleConfigFileEvent();

                // Fetch the streams
                handleMyStreamsHelper();

                //Register into Azure Notifications Hub
                handleAzureRegistration();

                break;
            case videoStreamReceived:
                handleVideoStreamReceive();
                break;
            case walletStreamReceived:
                handleWalletStreamReceive();
                break;
            case homeStreamReceived:
                handleHomeStreamReceive();
                break;
            case fullTreeReceived:
                // This casts activity to SplashActivity, so a fullTreeReceived event delivered to
                // a configuration built with any other activity throws ClassCastException.
                handleFullTreeReceive();
            // The fullTreeReceived case falls through to this break after closing the splash, so
            // it behaves the same as having its own break.
            case timedSplashReceived:
            default:
                break;
        }
    }

    /**
     * Register against azure hub
     */
    private void handleAzureRegistration() {
        //Register into Azure Notifications Hub
        NotificationsManager.handleNotifications(activity, NotificationSettings.SenderId, PushNotificationHandler.class);

        //Ensure that this device can be associate to the hub
        if (((CNNMoneyBaseTrackingActivity) activity).checkPlayServices()) {
            //If so, register for push notification
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        }
    }

    /**
     * Currently a placeholder for when the config is actually received; does nothing
     */
    private void handleConfigFileEvent() {
    }

    /**
     * Fetch the home stream for this user. Does nothing when offline or when no URL is stored.
     */
    private void fetchHomeStream(){
        // Check that we are online. This should be done before accessing the service
        if (((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
            String HomeStreamUrl = prefs.getString(CNNMoneyStreamConfiguration.HOME_URL, "");

            // An empty stored URL means the home stream has not been configured, so nothing is
            // fetched and no Segment event is sent.
            if (!HomeStreamUrl.equalsIgnoreCase("")) {
                CNNMoneyStreamImmediateService.fetchHomeStreamForUrl(this,getParameters(HomeStreamUrl));

                // Send Segment an update when user's streams are fetched
                List<String> myStreamsIds = Arrays.asList(MyStreamsHelper.fetchMyStreamsUIDsNoMarkets());

                SegmentManager.getInstance().eventStreamsSubscribed(myStreamsIds);
            }
        }
    }

    /**
     * fetch wallet
     */
    private void fetchWalletStream(){
        // Check that we are online. This should be done before accessing the service
        if (((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
            String walletUrl = prefs.getString(CNNMoneyStreamConfiguration.WALLET_URL_KEY, "");

            if (!walletUrl.equalsIgnoreCase("")) {
                // The wallet URL is passed as stored, without the stream parameters that the home
                // stream gets.
                CNNMoneyStreamImmediateService.fetchWalletStreamForUrl(this,walletUrl);
            }
        }
    }

    /**
     * fetch the video stream for this user. Does nothing when offline or when no URL is stored.
     */
    private void fetchVideoStream(){
        // Check that we are online. This should be done before accessing the service
        if (((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
            String videoUrl = prefs.getString(CNNMoneyStreamConfiguration.CNNMONEYVIDEO_URL_KEY, "");
            if (!videoUrl.equalsIgnoreCase("")) {
                CNNMoneyStreamImmediateService.fetchVideoStreamForUrl(this, videoUrl);
            }
        }
    }

    /**
     * Closes the splash
     */
    private void handleFullTreeReceive() {
        // End the splash
        ((SplashActivity)activity).closeSplash();

    }

    /**
     * Set up the streams helper, then fetch the home and video streams
     */
    private void handleMyStreamsHelper(){
        ((CNNMoneyBaseTrackingActivity)activity).setmMyStreamsHelper(new MyStreamsHelper(activity));
        ((CNNMoneyBaseTrackingActivity)activity).getmMyStreamsHelper().startUpInitialize();
        fetchHomeStream();
        fetchVideoStream();
    }

    private void handleHomeStreamReceive(){
        // on the home stream's worker thread: the stream tree comes next, then the splash closes
        new FullTreeFromUrlRunnable(getContext()).run();
        OnConfigureEvent(CONFIG_TYPE.fullTreeReceived);
    }

    private void handleWalletStreamReceive(){

    }

    private void handleVideoStreamReceive(){

    }


    /**
     * Get the context from the activity
     * @return the context as the base context
     */
    public Context getContext() {
        // This returns the activity's base context, not the application context, so it lives only
        // as long as the activity.
        return  activity.getBaseContext();
    }

    /**
     * Helper function to properly format url for home stream, to append stream ids:
     * E.g. baseUrl?streams=5,7
     */
    public static String getParameters(String baseUrl) {
        StringBuilder url = new StringBuilder(baseUrl);

        // Fetch all the streams in the Streams section only
        //      (Markets do not have stream uids, so no point in fetching them for streams.)
        String[] lstStreams = MyStreamsHelper.fetchMyStreamsUIDsNoMarkets();

        // Add streams to url
        url.append("?");
        url.append(STREAM_URL);
        url.append("=");

        // With no subscribed streams the URL still ends in "?streams=", sending an empty value
        // rather than omitting the parameter.
        if (lstStreams.length>0){
            // Sort the stream ids before sending off to api
            List<String> lstUids = Arrays.asList(lstStreams);
            // Arrays.asList gives a fixed-size list backed by lstStreams, so sorting it reorders
            // that array in place. Sorting is lexicographic on strings, so "10" comes before "5".
            Collections.sort(lstUids);
            for(String id: lstUids){
                url.append(id);
                url.append(",");
            }
            // Drops only the trailing comma added after the last id, so two sorted ids "5" and "7"
            // give "baseUrl?streams=5,7". This runs only when at least one id was appended, so the
            // list is never left without a separator.
            url.deleteCharAt(url.lastIndexOf(","));
        }

        return url.toString();
    }
}
