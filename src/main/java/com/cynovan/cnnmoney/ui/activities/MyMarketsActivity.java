/*
 * Hosts a watchlist screen. onCreate reads the title and other extras, sets the toolbar, hides the
 * add-streams button, and gives BaseActivity a streams helper and a DFP handler with video
 * disabled. It then logs page loads. On each resume with extras, it creates a
 * MarketMyStreamsFragment tagged with the title, unless one with that tag already exists. Card
 * taps from the fragment are sent by card type to inherited market-index or add-symbol handlers.
 * Article taps and toolbar back presses log tracking events before deferring to BaseActivity.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.fragments.MarketMyStreamsFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

 public class MyMarketsActivity extends BaseActivity implements OnFragmentCardInteractionListener, OnVideoPlayerActionListener {
    private static final String TAG = MyMarketsActivity.class.getSimpleName();
    private MarketMyStreamsFragment mWatchlistFragment;
    private String UID;
    private String URL;
    private String TITLE;
    private String DATA_ONLY;
    private String SYMBOL;
    private CoordinatorLayout parentLayout;
    private FloatingActionButton fab_add_streams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);
        // The extras are read without a null check, so the launching intent must carry them.
        // title_tag defaults to My Watchlist and serves as the toolbar title, the fragment tag and
        // the tracking page suffix.
        this.UID = getIntent().getExtras().getString("uid");
        this.URL = getIntent().getExtras().getString("url");
        this.TITLE = getIntent().getExtras().getString("title_tag", "My Watchlist");
        this.DATA_ONLY = getIntent().getExtras().getString("data_only", "false");
        this.SYMBOL = getIntent().getExtras().getString("symbol", "");
        setToolbar((Toolbar) findViewById(R.id.toolbar), this.TITLE);
        this.parentLayout = (CoordinatorLayout) findViewById(R.id.container);
        this.fab_add_streams = (FloatingActionButton) findViewById(R.id.fab_add_my_stream);
        hideFAB();
        // Set my Streams helper
        this.setmMyStreamsHelper(new MyStreamsHelper(this));
        // Disable video
        this.setEnableVideo(false);
        // Set DFP adhandler
        super.setmDFPhandler(new DFPHandler(this));
        KochavaManager.getInstance().templateLoad("my markets");
        SegmentManager.getInstance().eventPageView("my watchlist");
    }

    /**
     * Hide add streams FAB button, not needed for this activity
     */
    private void hideFAB(){

        if (this.fab_add_streams != null) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab_add_streams
                    .getLayoutParams();
            // Clearing the anchor and zeroing the size keep the button from being laid out against
            // another view or taking space. hide() then removes it from view.
            p.setAnchorId(View.NO_ID);
            p.width = 0;
            p.height = 0;
            fab_add_streams.setLayoutParams(p);
            fab_add_streams.hide();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // This runs on every resume, but manageStreamDisplay looks the fragment up by tag first,
        // so it is only added once.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.manageStreamDisplay(bundle);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Check fragment is available, if not display it
     * @param bundle Bundle passed from activity
     */
    private void manageStreamDisplay(Bundle bundle){
        this.mWatchlistFragment = (MarketMyStreamsFragment) this.getSupportFragmentManager().findFragmentByTag(this.TITLE);
        if (this.mWatchlistFragment == null) {
            // refresh is set in the bundle before the bundle becomes the new fragment's arguments,
            // so a newly created fragment starts with refresh false.
            bundle.putBoolean("refresh",false);
            this.mWatchlistFragment = MarketMyStreamsFragment.newInstance(bundle);
            // replace removes whatever fragment sits in main_container, and commitNow finishes the
            // transaction before returning, so the next resume finds the fragment by its tag.
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.main_container, this.mWatchlistFragment, this.TITLE).commitNow();
        }
    }

    /**
     *  Fragment interaction callback methods
     * @param card clicked card
     */

    @Override
    public void onFragmentCardInteraction(BaseCard card) {
        // valueOf throws IllegalArgumentException when the card type string matches no CARD_TYPE
        // constant. Types not listed below are ignored.
        CNNMoneyStreamConfiguration.CARD_TYPE cardType = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());
        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());
        switch (cardType) {
            case ticker_symbol:
            case market_index:
                this.handleMarketIndexCardClick(card);
                break;
            case market_my_streams: // Small card
            case market_my_streams_full:
                // Both the small and the full my-streams cards lead to the same add-symbol
                // handler.
                handleAddSymbolClick();
                break;
            default:
                break;
        }
    }

    /**
     * Handle Article click action
     * @param card basecard
     */
    @Override
    public void handleArticleCardClick(BaseCard card){

        Bundle bundle = new Bundle();
        bundle.putString("sponsoredcontent", "no value set");
        bundle.putString("contentsource",card.getSource());
        bundle.putString("contentview","web view");
        // The page_view type key is set to "1" in the extra data, while the event sent is
        // article_page_view. For example, a card url "abc" gives the page name "cnm:view stream:no
        // value set:abc".
        bundle.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(), "1");
        this.handleBaseTrackingEvent("view stream", "no value set",
                "cnm:view stream:no value set:" + card.getUrl(), "content", "adbp:article read"
                , AnalyticsHelper.EVENT_TYPE.article_page_view, bundle);

        super.handleArticleCardClick(card);
    }

    /**
     * Inflate with My Stream Toolbar menu.
     *
     * @param menu  ActionBar
     * @return boolean true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        // Hide the done action
        MenuItem menuItem = menu.findItem(R.id.action_menu_done);
        // The done item from the shared menu is hidden, and returning true still lets the menu
        // appear.
        menuItem.setVisible(false);
        return true;
    }
    /**
     * Customize the tracking parameters for back button
     */
    @Override
    protected void toolBarBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerexiturl", "no value set");
        // With no title_tag extra, this logs "cnm:stream:no value set:My Watchlist" as an exit
        // link before the base class handles navigation.
        this.handleBaseTrackingEvent("stream", "no value set",
                "cnm:stream:no value set:" + this.TITLE, "no value set", "no value set",
                AnalyticsHelper.EVENT_TYPE.exit_link, bundle);
        super.toolBarBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }


}
