/*
 * Base activity that forwards lifecycle and touch callbacks to an instrumentation agent, reports
 * analytics events and states, and routes card clicks to activities or fragments. Analytics
 * methods each build a parameter map from an AnalyticsHelper base object, add section, page and
 * flag keys, and send it as an event or a state. Card click handlers check isScreenSplit(): when
 * split-screen containers are in the layout, the content is shown as a fragment in one of them,
 * otherwise a new activity is started. onResume and onPause open and close the foreground metrics
 * session, so the two calls stay paired.
 */
package com.cynovan.cnnmoney.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.adobe.mobile.Config;
import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.interfaces.OnActivityLandscapeTablet;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.AdHelper;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.ui.activities.MyMarketsActivity;
import com.cynovan.cnnmoney.ui.activities.SearchSymbolActivity;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.activities.ViewStreamActivity;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.cynovan.cnnmoney.ui.fragments.StockDetailFragment;
import com.cynovan.cnnmoney.ui.fragments.StreamCardsFragment;
import com.cynovan.cnnmoney.utils.CNNMoneyPopupWindow.PopupWindowHelper;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.comscore.analytics.comScore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Map;

/**
 * Abstract base for the app's screens. The card click methods of OnActivityLandscapeTablet are
 * implemented here, and subclasses can hook into fragment-based navigation through
 * handleFragmentEvents.
 */
public abstract class CNNMoneyBaseTrackingActivity extends AppCompatActivity implements OnActivityLandscapeTablet {

    private static final String TAG = CNNMoneyBaseTrackingActivity.class.getSimpleName();
    /**
     * Request code passed to the Play Services error dialog, so the result of the user's fix comes
     * back to onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //helpers
    private com.cynovan.cnnmoney.dfp.DFPHandler mDFPhandler;
    /**
     * Stays null until setmMyStreamsHelper is called, and while it is null
     * handleAddAndRemoveStreams does nothing.
     */
    private MyStreamsHelper mMyStreamsHelper;

    @Override
    protected void onPause() {
        // The agent is told first, then the framework pauses, then the metrics session is closed;
        // reversing the last two would report the activity as foreground during the pause.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        detachFromMetrics();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // Runs after super.onResume so the metrics session only opens once the activity is really
        // resumed, and it mirrors detachFromMetrics in onPause.
        attachToMetrics();
    }

    /**
     * Starts the comScore foreground session and Adobe lifecycle collection for this activity.
     * Calls must be balanced by detachFromMetrics, or the session stays open.
     */
    public void attachToMetrics() {
        comScore.onEnterForeground();

        //ADOBE
        Config.collectLifecycleData(this);
    }

    public void detachFromMetrics() {
        // Stops in the opposite order from attachToMetrics: Adobe collection first, then the
        // comScore foreground session.
        Config.pauseCollectingLifecycleData();
        comScore.onExitForeground();
    }


    public boolean isOrientationPortrait() {
        Resources res = getResources();
        // Square or undefined orientations also give false, so false does not always mean
        // landscape.
        return res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For a user-resolvable error it shows
     * the system fix dialog and still returns false, because the fix has not happened yet. Any
     * other error is only logged.
     */
    public boolean checkPlayServices() {
        boolean result = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            try {
                if (googleAPI.isUserResolvableError(resultCode)) {
                    googleAPI.getErrorDialog(this, resultCode,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();

                    // if Google Play Service is not available or requires update
                } else {
                    Log.e(TAG, "This device is not supported by Google Play Services.");
                }
            } catch (RuntimeException ex) {
                // A RuntimeException from building or showing the dialog is printed and swallowed,
                // and the method then returns false.
                ex.printStackTrace();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends a "tap" event built on the base event object, with the event type's key set to "1" as
     * a flag. No page key is added, unlike the card tracking methods.
     */
    public void handleVideoTrackingEvent(String section, String subsection, String interactions, AnalyticsHelper.EVENT_TYPE eventType) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseEventObject();
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("interactions", interactions);
        params.put(eventType.getType(), "1");
        Log.d(TAG, "Track Event Context Data :: " + params.toString());
        AnalyticsHelper.handleAnalyticsEvent("tap", params);
    }

    /**
     * Builds the same map as handleBaseTrackingState but sends it as a "tap" event instead of a
     * state.
     */
    public void handleBaseTrackingEvent(String section, String subsection, String page, String templateType, String contentType, AnalyticsHelper.EVENT_TYPE eventType, Bundle actionContextData) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseTrackObject();
        params.put(eventType.getType(), "1");
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("page", page);
        params.put("contenttype", contentType);
        params.put("templatetype", templateType);
        // Fixed prefix followed by section and subsection, e.g. section "home", subsection "news"
        // gives a hierarchy ending in "||home|news".
        params.put("hierarchy", "news|cnn|cnnmoney||" + section + "|" + subsection);
        if (actionContextData != null)
            addExtraValues(params, actionContextData);

       AnalyticsHelper.handleAnalyticsEvent("tap", params);
    }

    public void handleBaseTrackingState(String section, String subsection, String page, String templateType, String contentType, AnalyticsHelper.EVENT_TYPE eventType, Bundle actionContextData) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseTrackObject();
        params.put(eventType.getType(), "1");
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("page", page);
        params.put("contenttype", contentType);
        params.put("templatetype", templateType);
        params.put("hierarchy", "news|cnn|cnnmoney||" + section + "|" + subsection);
        if (actionContextData != null)
            addExtraValues(params, actionContextData);

        // The state is reported under the section name, not under "tap".
        AnalyticsHelper.handleAnalyticsState(section, params);

    }

    private void addExtraValues(Map<String, Object> params, Bundle actionContextData) {
        // Every non-null value is stored as its toString(), so numbers and booleans from the
        // bundle reach analytics as strings.
        for (String key : actionContextData.keySet()) {
            // null values (e.g. a video without title or source) are left out
            if (actionContextData.get(key) != null)
                params.put(key, actionContextData.get(key).toString());
        }
    }

    /**
     * Sends a "tap" event for a stream or card interaction. cardType and cardSize are added only
     * for a real card type.
     */
    public void handleTrackingEvent(String section, String subsection, String interactions, AnalyticsHelper.EVENT_TYPE eventType,String id, String cardType,String cardSize) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseEventObject();
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("interactions", interactions);
        params.put("streamid", id);
        params.put(eventType.getType(), "1");
        // A null, empty or "no value set" (any case) card type skips both card keys, so cardSize
        // is never sent without cardType.
        if (cardType != null && !cardType.isEmpty() && !cardType.equalsIgnoreCase("no value set")){
            params.put("cardType", cardType);
            params.put("cardSize", cardSize);
        }
        // Page always ends with a colon here, e.g. section "markets", subsection "stocks" gives
        // "cnm:markets:stocks:".
        params.put("page", "cnm:" + section+":"+subsection+":");

        Log.d(TAG, "Track Event Context Data :: " + params.toString());
        AnalyticsHelper.handleAnalyticsEvent("tap", params);
    }

    /**
     * Tracks an article view. The article page view flag is always set, whatever interaction is
     * passed.
     */
    public void handleTrackingEventArticle(String section, String subsection, String interactions, String page, String category, String title, String id , String contentSource, String cardType,String cardSize) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseEventObject();
        params.put("section", section);
        params.put("subsection", subsection);
        params.put("interactions", interactions);
        // Unlike handleTrackingEvent, the page name is appended after the last colon, e.g.
        // "cnm:home:top:story".
        params.put("page", "cnm:" + section+":"+subsection+":"+page);
        params.put("streamcategory", category);
        params.put("streamid", id);
        // The title fills both streamname and cardname.
        params.put("streamname", title);
        params.put(AnalyticsHelper.EVENT_TYPE.article_page_view.getType(), "1");
        params.put("cardname", title);
        params.put("contentsource", contentSource);
        if (cardType != null && !cardType.isEmpty() && !cardType.equalsIgnoreCase("no value set")){
            params.put("cardType", cardType);
            params.put("cardSize", cardSize);
        }
        params.put("templatetype", "adbp:content");

        Log.d(TAG, "Track Event Context Data :: " + params.toString());
        AnalyticsHelper.handleAnalyticsEvent("tap", params);
    }

    /**
     * Sends a state named "tap" built from the base state object plus the bundle's entries.
     */
    public void handleGenericTrackingEvent(Bundle extras, AnalyticsHelper.EVENT_TYPE eventType) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseStateObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Same rule as addExtraValues: null bundle values are left out. A null bundle is
                // skipped, and the event is then sent with only the base state fields.
                if (extras.get(key) != null)
                    params.put(key, extras.get(key).toString());
            }
        }
        Log.d(TAG, "Track Event Context Data :: " + params.toString());
        AnalyticsHelper.handleAnalyticsState("tap", params);
    }

    /**
     * Reports a screen state. The state name is always "cnnmoneystream:home", and the section only
     * goes into the parameters.
     */
    public void handleTrackingState(String section, String subSection, String hierarchy, String page, String templateType, String contentType) {
        Map<String, Object> params;
        params = AnalyticsHelper.getBaseStateObject();
        params.put("section", section);
        params.put("subsection", subSection);
        params.put("page", "cnm:" + section+":"+subSection+":"+page);
        // Hierarchy is passed through as given, not built from section and subsection as in
        // handleBaseTrackingEvent.
        params.put("hierarchy", hierarchy);
        params.put("templatetype", templateType);
        params.put("contenttype", contentType);
        Log.d(TAG, "Track App Context Data :: " + params.toString());
        AnalyticsHelper.handleAnalyticsState("cnnmoneystream:home", params);
    }

    public DFPHandler getmDFPhandler() {
        return mDFPhandler;
    }

    public void setmDFPhandler(DFPHandler mDFPhandler) {
        this.mDFPhandler = mDFPhandler;
    }

    public boolean isTablet() {
        return isTablet(this);
    }

    /**
     * Reads the size bits of screenLayout. Size 4 (xlarge) or above, or exactly 3 (large), counts
     * as a tablet, so normal (2) and small (1) screens return false. Static so code without an
     * activity can use it.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public MyStreamsHelper getmMyStreamsHelper() {
        return mMyStreamsHelper;
    }

    public void setmMyStreamsHelper(MyStreamsHelper mMyStreamsHelper) {
        this.mMyStreamsHelper = mMyStreamsHelper;
    }

    /**
     * Toggles a card in the user's streams: if its uid is already saved it is removed, otherwise
     * it is added, and the change is then reported to Segment, to Kochava (adds only) and to the
     * base tracking event.
     */
    public void handleAddAndRemoveStreams(BaseCard card, String section, String subSection, List<String> values, String location) {
        if (mMyStreamsHelper != null) {
            AnalyticsHelper.EVENT_TYPE type = null;
            // The membership check is static, but the add and remove calls need the helper
            // instance, so the whole toggle is skipped while the helper is null.
            if (MyStreamsHelper.isMyStreamByUID(card.getUid())) {
                mMyStreamsHelper.removeFromMyStreams(this, card.getUid());
                type = AnalyticsHelper.EVENT_TYPE.remove_stream;
                SegmentManager.getInstance().eventStreamManage(card.getUid(), card.getCardTitle(), "remove", location);
            } else {

                Log.d(TAG, "hasEntitlementImage :: "+card.getHasEntitlementImage());
                // The second argument to addStreamToMyList is passed as 1 here; its meaning is
                // defined in MyStreamsHelper.
                mMyStreamsHelper.addStreamToMyList(card, 1);
                type = AnalyticsHelper.EVENT_TYPE.add_stream;
                KochavaManager.getInstance().addStream(card.getCardTitle());
                SegmentManager.getInstance().eventStreamManage(card.getUid(), card.getCardTitle(), "add", location);
            }

            Bundle bundle = new Bundle();
            bundle.putString("streamcategory", "no value set");
            bundle.putString("streamid", card.getUid());
            bundle.putString("streamname", card.getCardTitle());
            // Both the interaction flag and the add or remove flag are set to "1", so one event
            // counts as both.
            bundle.putString(AnalyticsHelper.EVENT_TYPE.interaction.getType(), "1");
            bundle.putString("interactions", getInteractions(values));

            // Page is built from the section, e.g. section "home" gives
            // "cnnmoneystream:home:selectstreams"; the template type and content type are fixed.
            handleBaseTrackingEvent(section, subSection, "cnnmoneystream:" + section + ":selectstreams", "content", "adbp:none", type, bundle);
        }
    }

    protected void hideKeyboard(int flags) {

        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to pass, so nothing is hidden and no
        // exception is thrown.
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), flags);
    }

    /**
     * Joins the values with colons, e.g. ["home", "add"] becomes "home:add:" and then "home:add".
     * An empty list gives "". The list must not be null.
     */
    public String getInteractions(List<String> values) {

        StringBuilder sb = new StringBuilder();
        for (String string : values) {
            sb.append(string).append(":");
        }
        // drop the trailing separator, if any
        int pos = sb.lastIndexOf(":");
        // lastIndexOf returns -1 when nothing was appended, and the check skips the delete in that
        // case.
        if (pos >= 0) {
            sb.deleteCharAt(pos);
        }
        return sb.toString();
    }


    public String getAdId() {
        CNNMoneyStreamApplication.getAdHelper();
        // The id comes from the static AdHelper.getAdId.
        return AdHelper.getAdId();
    }

    /**
     * Inflates the layout into a popup of the given size and places it near v: below it if v
     * starts in the top half of the screen, otherwise through the helper's quick action placement.
     */
    public void showLikeQuickAction(View v, int layout, int width, int height) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the inflated layout's own layout params are not applied; the popup's
        // width and height set the size.
        View layoutPop = inflater.inflate(layout, null);

        PopupWindow popupWindow = PopupWindowHelper.newBasicPopupWindow(this, width, height);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        popupWindow.setContentView(layoutPop);
        int totalHeight = metrics.heightPixels;

        int[] array = new int[2];
        v.getLocationOnScreen(array);

        // Compares the view's top y on screen with half the display height, e.g. on a 1920 px tall
        // display a view at y 700 is under 960 and drops down.
        if (array[1] < totalHeight / 2.0) {
            popupWindow.setAnimationStyle(R.style.Animations_PopDownMenuRight);
            popupWindow.showAsDropDown(v);
        } else {
            PopupWindowHelper.showLikeQuickAction(popupWindow, layoutPop, v, this.getWindowManager(), 0, 0 );
        }
    }


    /**
     * Depends on the content view currently set: true if either split container id is in it, so it
     * is false before setContentView.
     */
    @Override
    public boolean isScreenSplit() {
        return (findViewById(R.id.split_screen_main_container) != null ||
                findViewById(R.id.split_screen_market_container) != null);
    }

    /**
     * Null extras start the activity with no extras.
     */
    protected void startBasicActivity(Class<?> activityClass, Bundle extras) {
        Intent basicIntent = new Intent(this, activityClass);
        if (extras != null)
            basicIntent.putExtras(extras);
        startActivity(basicIntent);
    }

    /**
     * Builds the stock detail intent from the card. Only ticker_symbol cards use their stream as
     * the "id" extra; every other type uses the uid.
     */
    public Intent createIntentForStockDetailActivity(BaseCard card) {
        // fromString turns the card's type text into the enum used by the switch below.
        CNNMoneyStreamConfiguration.CARD_TYPE type = CNNMoneyStreamConfiguration.CARD_TYPE.fromString(card.getCardType());
        Intent intent =  new Intent(this, StockDetailActivity.class);
        intent.putExtra("ticker", card.getTicker());
        intent.putExtra("url", card.getUrl());
        intent.putExtra("stream_name", card.getCardTitle());
        intent.putExtra("data_only", card.getDataOnly());
        intent.putExtra("symbol", card.getTicker());
        switch (type) {
            case ticker_symbol:
                intent.putExtra("id", card.getStream());
                break;
            default:
                intent.putExtra("id", card.getUid());
                break;
        }

        return intent;
    }

    /**
     * Empty hook, called after a fragment is attached in split-screen mode so subclasses can
     * react.
     */
    protected void handleFragmentEvents(BaseCard card) {}

    @Override
    public void handleArticleCardClick(BaseCard card) {
            // Article cards always open the web activity, in split screen too.
            startWebKitActivity(card);
    }

    /**
     * In split screen, symbol cards open detail in the detail container, market ribbons start the
     * detail activity, market indexes replace the market container, and any other type does
     * nothing. Without a split screen every card starts the detail activity.
     */
    @Override
    public void handleMarketIndexCardClick(BaseCard card) {
        if (isScreenSplit()) {
            // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for
            // any other text, unlike the fromString lookup in createIntentForStockDetailActivity.
            CNNMoneyStreamConfiguration.CARD_TYPE cardType = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
            Log.d(TAG, "handleMarketIndexCardClick type :: "+cardType);
            switch (cardType) {
                case ticker_symbol :
                case search_symbol_card:
                    attachStockDetailFragment(card, R.id.split_screen_detail_container, "market_detail_container", null, null);
                    handleFragmentEvents(card);
                    break;
                case market_ribbon:
                    Intent intent = createIntentForStockDetailActivity(card);
                    startActivity(intent);
                    break;
                case market_index:
                    // No handleFragmentEvents call here, unlike the symbol case.
                    attachStockDetailFragment(card, R.id.split_screen_market_container, "split_screen_market_container", null, null);
                    break;
            }
        } else {
            Intent intent = createIntentForStockDetailActivity(card);
            startActivity(intent);
        }
    }

    @Override
    public void handleStreamClick(BaseCard card) {
        if (isScreenSplit()) {
            CNNMoneyStreamConfiguration.CARD_TYPE type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
            switch (type) {
                case search_stream_card:
                    attachStreamCardsFragment(card, R.id.split_screen_main_container, "split_screen_main_container");
                    handleFragmentEvents(card);
                    return;
                case stream_dragable:
                    // Any non-null value other than "false" counts as data-only here, while the
                    // activity path below needs exactly "true".
                    if (card.getDataOnly() != null && !card.getDataOnly().equals("false")){
                        attachStockDetailFragment(card, R.id.split_screen_detail_container, "market_detail_container", null, null);
                        handleFragmentEvents(card);
                    } else {
                        attachStreamCardsFragment(card, R.id.split_screen_main_container, "my_stream_main_container");
                        handleFragmentEvents(card);
                    }
                    return;
                default:
                    break;
            }
        }
        // other card types in split screen fall through to the activity handling
        if (card.getDataOnly() == null || card.getDataOnly().equals("false")) {
            startViewStreamActivity(card);
        } else if (card.getDataOnly().equals("true")){
            Intent intent = createIntentForStockDetailActivity(card);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // -1 is sent as the isInMyList extra, together with a fixed "Markets" breadcrumb.
            intent.putExtra("isInMyList", -1);
            intent.putExtra("breadcrumbSection", "Markets");
            startActivity(intent);
        }
    }

    /**
     * Starts the browse activity with the card's left and right coordinates and title, and no
     * other card data.
     */
    public void handleCategoryClick(BaseCard card) {
        // Pass in the boundaries of the card's left and right and the name
        Bundle b = new Bundle();
        b.putInt("left", card.getLeftCoord());
        b.putInt("right", card.getRightCoord());
        b.putString("title_tag", card.getCardTitle());

        startBasicActivity(BrowseStreamsActivity.class, b);
    }

    /**
     * The subsection is fixed to "home stream", and the "title" extra takes the card's company
     * name, not its title.
     */
    public void startWebKitActivity(BaseCard card) {
        Bundle bundleActivity = new Bundle();
        bundleActivity.putString("url", card.getUrl());
        bundleActivity.putString("shareUrl", card.getShareUrl());
        bundleActivity.putString("title_tag", card.getCardTitle());
        bundleActivity.putString("subsection", "home stream");
        bundleActivity.putString("title", card.getCompanyName());
        bundleActivity.putString("content_source", card.getSource());
        startBasicActivity(WebKitActivity.class, bundleActivity);
    }

    /**
     * Same extras as startMyMarketsActivity; only the target activity differs.
     */
    public void startViewStreamActivity(BaseCard card) {
        Bundle bundleActivity = new Bundle();
        bundleActivity.putString("uid", card.getUid());
        bundleActivity.putString("url", card.getUrl());
        bundleActivity.putString("title_tag", card.getCardTitle());
        bundleActivity.putString("data_only", card.getDataOnly());
        bundleActivity.putString("symbol", card.getTicker());
        startBasicActivity(ViewStreamActivity.class, bundleActivity);
    }

    public void startMyMarketsActivity(BaseCard card) {
        Bundle bundleActivity = new Bundle();
        bundleActivity.putString("uid", card.getUid());
        bundleActivity.putString("url", card.getUrl());
        bundleActivity.putString("title_tag", card.getCardTitle());
        bundleActivity.putString("data_only", card.getDataOnly());
        bundleActivity.putString("symbol", card.getTicker());
        startBasicActivity(MyMarketsActivity.class, bundleActivity);
    }

    /**
     * Replaces whatever fragment is in the container with a stream cards fragment in my-stream
     * mode, with an empty symbol.
     */
    public void attachStreamCardsFragment(BaseCard card, int resourceID, String tag) {
        Bundle b = new Bundle();
        b.putString("uid", card.getUid());
        b.putString("url", card.getUrl());
        b.putString("title_tag", card.getCardTitle());
        b.putString("data_only", card.getDataOnly());
        b.putString("symbol", "");
        b.putBoolean("my_stream_view", true);
        try{
            getSupportFragmentManager().beginTransaction().replace(resourceID,
                    StreamCardsFragment.newInstance(b), tag).commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * isInMyList and the breadcrumb are added only when non-null, so callers passing null, as the
     * click handlers do, leave those keys out of the bundle.
     */
    public void attachStockDetailFragment(BaseCard card, int resourceID, String tag, Integer isInMyList, String breadCrumbSection) {
        Bundle b = new Bundle();
        b.putString("ticker", card.getTicker());
        b.putString("id", card.getUid());
        b.putString("url", card.getUrl());
        b.putString("stream_name", card.getCardTitle());
        b.putString("data_only", card.getDataOnly());
        b.putString("symbol", "");
        if (isInMyList != null) {
            b.putInt("isInMyList", isInMyList);
        }
        if (breadCrumbSection != null){
            b.putString("breadcrumbSection", breadCrumbSection);
        }
        try{
            // replace removes the fragment already in the container under any tag, so only one
            // detail fragment stays in it.
            getSupportFragmentManager().beginTransaction().replace(resourceID,
                    StockDetailFragment.newInstance(b), tag).commit();
        } catch (IllegalStateException e) {
        }

    }

    public void handleAddSymbolClick() {
        // Null extras, so the search screen opens without arguments.
        startBasicActivity(SearchSymbolActivity.class, null);
    }
    
	/* AppDynamics-start */
    static {
        // Sets the generated build flag to true if it is not set yet. Any Throwable is caught, so
        // a problem here cannot stop the class from loading.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_f669fb1b_052c_4441_b2a8_5e55c17ecad0) {
                BuildInfo.appdynamicsGeneratedBuildId_f669fb1b_052c_4441_b2a8_5e55c17ecad0 = true;
            }
        } catch (java.lang.Throwable e) {
        }
    }

    /**
     * Each lifecycle override below tells the agent before calling super, so the agent sees the
     * event before the framework handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is only reported; its handling and return value come from super.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle state) {
        InstrumentationCallbacks.onCreateCalled(this, state);
        super.onCreate(state);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
	/* AppDynamics-end */
}
