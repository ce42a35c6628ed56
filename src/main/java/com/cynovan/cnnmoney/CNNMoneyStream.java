/*
 * Main screen that links a four-page ViewPager to a TabLayout and routes whatever its pages and
 * menus produce. TabsAdapter builds each tab fragment from a Bundle holding its TABS name plus
 * URLs and ids read from default SharedPreferences. Both the launching intent and any later intent
 * pass through handleExtras, which selects a tab or opens notification history. Card taps come
 * back through onFragmentCardInteraction, which picks a handler from the card's type. Article taps
 * are reported through the base tracking call, Apptentive and Segment before the inherited handler
 * runs. The public tab methods all report through trackTab.
 */
package com.cynovan.cnnmoney;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyStreamBaseDrawerActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.fragments.BaseDragableRecyclerFragment;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.ui.activities.NotificationHistoryActivity;
import com.cynovan.cnnmoney.ui.activities.SearchStreamActivity;
import com.cynovan.cnnmoney.ui.fragments.ExtraStreamFragment;
import com.cynovan.cnnmoney.ui.fragments.HomeStreamFragment;
import com.cynovan.cnnmoney.ui.fragments.ManageStreamsFragment;
import com.cynovan.cnnmoney.ui.fragments.MarketOverviewFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

/**
 * Main screen: the drawer, the tabs Home / My topics / My markets / Video, the My Streams ribbon
 * and the add button. Card taps from the tabs are routed here.
 */
public class CNNMoneyStream extends CNNMoneyStreamBaseDrawerActivity implements OnVideoPlayerActionListener {

    /**
     * The order here defines pager positions. Entry i is both the fragment's TITLE_TAG and a name
     * the "chosentab" extra accepts. getItem compares positions with the TOP_SECTION_*_INDEX
     * constants, so those constants must follow this order. The last entry is reached through the
     * default branch.
     */
    private static final String[] TABS = {
            CNNMoneyStreamConfiguration.TOP_SECTION_HOME,
            CNNMoneyStreamConfiguration.TOP_SECTION_STREAMS,
            CNNMoneyStreamConfiguration.TOP_SECTION_MARKETS,
            CNNMoneyStreamConfiguration.TOP_SECTION_EXTRA
    };

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the splash's helper belongs to a finished activity
        setmMyStreamsHelper(new MyStreamsHelper(this));
        // The helper is replaced before this call so that any base-class setup that reads it
        // already finds the one bound to this activity.
        super.onCreate(savedInstanceState);
        setEnableVideo(true);
        setmDFPhandler(new DFPHandler(this));

        mViewPager = findViewById(R.id.main_view_pager);
        mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // With four tabs, the limit keeps up to four pages on each side, so every tab stays
        // attached and none is rebuilt when the user jumps across tabs.
        mViewPager.setOffscreenPageLimit(TABS.length);
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(mViewPager);

        findViewById(R.id.fab_add_streams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddStreams();
            }
        });
        // getExtras is null when the intent carries no extras, and handleExtras returns early in
        // that case.
        handleExtras(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the latest delivery, for example a
        // notification tapped while this screen is already open.
        setIntent(intent);
        handleExtras(intent.getExtras());
    }

    /**
     * "chosentab" selects a tab by index or name; "notification" opens the alerts.
     */
    private void handleExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        // When "chosentab" is present, a "notification" extra in the same bundle is ignored.
        String tab = extras.getString("chosentab");
        if (tab != null) {
            for (int i = 0; i < TABS.length; i++) {
                // A value matches by tab name, ignoring case, or by position as text, so "1"
                // selects the same tab as the TOP_SECTION_STREAMS value. A value that matches
                // nothing leaves the current tab unchanged.
                if (TABS[i].equalsIgnoreCase(tab) || String.valueOf(i).equals(tab)) {
                    mViewPager.setCurrentItem(i);
                }
            }
        } else if (extras.getString("notification") != null) {
            startAlerts();
        }
    }

    /**
     * The floating add button and the stream_add_stream card both open BrowseStreamsActivity
     * through this method, with the same coordinates and the add-topics title.
     */
    private void startAddStreams() {
        Bundle b = new Bundle();
        b.putInt(CNNMoneyStreamConfiguration.LEFT_COORD, 0);
        b.putInt(CNNMoneyStreamConfiguration.RIGHT_COORD, 1000);
        b.putString(CNNMoneyStreamConfiguration.TITLE_TAG, getResources().getString(R.string.add_topics_activity_title));
        startBasicActivity(BrowseStreamsActivity.class, b);
    }

    /**
     * Both the alerts menu action and the "notification" extra use this method. The URL is read
     * from preferences on each call, so a newly stored value is used the next time.
     */
    private void startAlerts() {
        Bundle b = new Bundle();
        b.putString(CNNMoneyStreamConfiguration.URL, PreferenceManager.getDefaultSharedPreferences(this)
                .getString(CNNMoneyStreamConfiguration.ALERTS_URL_KEY, ""));
        b.putString(CNNMoneyStreamConfiguration.UID, "");
        startBasicActivity(NotificationHistoryActivity.class, b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cnnmoney_stream, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startBasicActivity(SearchStreamActivity.class, null);
            return true;
        } else if (id == R.id.action_alerts) {
            startAlerts();
            return true;
        }
        // Any other item, including the home button, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // After starting LauncherActivity marked as coming from the hamburger menu, the tour item
        // still goes to the superclass, like every other item.
        if (item.getItemId() == R.id.nav_tour) {
            Bundle b = new Bundle();
            b.putString(LauncherActivity.FROM_ACTIVITY, LauncherActivity.HAMBURGER);
            startBasicActivity(LauncherActivity.class, b);
        }
        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onFragmentCardInteraction(BaseCard card) {
        // fromString maps the card's type string to a CARD_TYPE. Types not listed below reach the
        // default branch, and the tap does nothing.
        switch (CNNMoneyStreamConfiguration.CARD_TYPE.fromString(card.getCardType())) {
            case article:
            case card:
            case article_headline:
            case article_small:
            case article_medium:
            case article_large:
                handleArticleCardClick(card);
                break;
            case video:
                handleVideoCard(card);
                break;
            case ticker_symbol:
            case market:
            case ticker:
            case market_index:
            case market_ribbon:
                handleMarketIndexCardClick(card);
                break;
            case my_stream_ribbon:
                // A ribbon tap is logged to Segment with its uid, title, type and list position,
                // then gets the same navigation as a draggable stream card.
                SegmentManager.getInstance().eventStreamRibbonTap(card.getUid(), card.getCardTitle(),
                        card.getCardType(), card.getPosition());
                handleStreamClick(card);
                break;
            case stream_dragable:
                handleStreamClick(card);
                break;
            case stream_add_stream:
                startAddStreams();
                break;
            case market_my_streams:
            case market_my_streams_full:
                startMyMarketsActivity(card);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleArticleCardClick(BaseCard card) {
        Bundle bundle = new Bundle();
        bundle.putString("sponsoredcontent", "no value set");
        bundle.putString("contentsource", card.getSource());
        bundle.putString("contentview", "web view");
        bundle.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(), "1");
        handleBaseTrackingEvent(AnalyticsHelper.HOME_STREAM, "no value set",
                "cnm:" + AnalyticsHelper.HOME_STREAM + ":no value set:" + card.getUrl(),
                "content", "adbp:article read", AnalyticsHelper.EVENT_TYPE.article_page_view, bundle);
        ApptentiveHelper.fireEvent(this, ApptentiveHelper.OPEN_ARTICLE);
        SegmentManager.getInstance().eventArticleView(card.getCardTitle(), card.getUrl(), "stream");
        super.handleArticleCardClick(card);
    }

    public void handleHomeStreamTrackingEvent() {
        trackTab(AnalyticsHelper.HOME_STREAM, ApptentiveHelper.VIEW_MY_NEWS);
    }

    public void handleMyStreamsTrackingEvent() {
        trackTab(AnalyticsHelper.MY_STREAM, ApptentiveHelper.VIEW_MY_STREAMS);
    }

    public void handleMyMarketsTrackingEvent() {
        trackTab(AnalyticsHelper.MY_MARKETS, ApptentiveHelper.VIEW_MY_MARKETS);
    }

    public void handleWalletTrackingEvent() {
        trackTab(AnalyticsHelper.WALLET, ApptentiveHelper.VIEW_WALLET);
    }

    /**
     * Each call reports one section view to four places: the base tracking state (a section "x" is
     * passed twice and also as "cnnmoneystream:x"), an Apptentive event, a Segment page view and a
     * Kochava template load.
     */
    private void trackTab(String section, String apptentiveEvent) {
        Bundle extraData = new Bundle();
        extraData.putString("sponsoredcontent", "no value set");
        handleBaseTrackingState(section, section, "cnnmoneystream:" + section, "section front",
                "adbp:none", AnalyticsHelper.EVENT_TYPE.page_view, extraData);
        ApptentiveHelper.fireEvent(this, apptentiveEvent);
        SegmentManager.getInstance().eventPageView(section);
        KochavaManager.getInstance().templateLoad(section);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * position. The preference values put into the Bundle are therefore fixed when the fragment is
     * created, and later changes do not reach an existing fragment.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // main_tab_titles is indexed by position, so it needs at least TABS.length entries.
            return getResources().getStringArray(R.array.main_tab_titles)[position];
        }

        @Override
        public Fragment getItem(int position) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CNNMoneyStream.this);
            Bundle b = new Bundle();
            b.putString(CNNMoneyStreamConfiguration.TITLE_TAG, TABS[position]);
            switch (position) {
                case CNNMoneyStreamConfiguration.TOP_SECTION_HOME_INDEX:
                    // The home tab's stored URL goes through getParameters, and its stored uid is
                    // passed as is.
                    b.putString(CNNMoneyStreamConfiguration.URL, CNNMoneyStreamConfiguration.getParameters(
                            prefs.getString(CNNMoneyStreamConfiguration.HOME_URL, "")));
                    b.putString(CNNMoneyStreamConfiguration.UID, prefs.getString(CNNMoneyStreamConfiguration.HOME_UID, ""));
                    return HomeStreamFragment.newInstance(b);
                case CNNMoneyStreamConfiguration.TOP_SECTION_STREAMS_INDEX:
                    // The My topics tab gets the full manage view with dragging switched on.
                    b.putBoolean(ManageStreamsFragment.SIMPLE_VIEW, false);
                    b.putBoolean(BaseDragableRecyclerFragment.IS_DRAGABLE, true);
                    return ManageStreamsFragment.newInstance(b);
                case CNNMoneyStreamConfiguration.TOP_SECTION_MARKETS_INDEX:
                    return MarketOverviewFragment.newInstance(b);
                // Position 3, the video tab, and any other position not matched above get the
                // stored video URL and uid.
                default:
                    b.putString(CNNMoneyStreamConfiguration.URL, prefs.getString(CNNMoneyStreamConfiguration.CNNMONEYVIDEO_URL_KEY, ""));
                    b.putString(CNNMoneyStreamConfiguration.UID, prefs.getString(CNNMoneyStreamConfiguration.CNNMONEYVIDEO_UID, ""));
                    return ExtraStreamFragment.newInstance(b);
            }
        }
    }
}
