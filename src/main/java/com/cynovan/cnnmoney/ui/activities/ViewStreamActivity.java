/*
 * Shows the cards of one browsable stream and lets the user add that stream to their saved
 * streams. onCreate copies the launch extras into fields, and the add button, undo action and
 * analytics all read those fields later. onResume adds a StreamCardsFragment under the tag TITLE
 * only if none exists yet. onPause finds the fragment by that same tag, so TITLE must not change
 * between the two calls. Card taps from the fragment arrive through onFragmentCardInteraction,
 * which dispatches on the card's type string.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.fragments.StreamCardsFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

/**
 * Activity for viewing browsable streams that can be added to MyStreams
 */
public class ViewStreamActivity
        extends BaseActivity
        implements OnFragmentCardInteractionListener, OnVideoPlayerActionListener {

    private static final String TAG = ViewStreamActivity.class.getSimpleName();
    private FloatingActionButton fab_add_streams;
    private CoordinatorLayout parentLayout;
    /**
     * These fields hold the launch extras read in onCreate; TITLE serves as the toolbar title, the
     * fragment tag and the stream name in analytics.
     */
    private String UID;
    private String URL;
    private String TITLE;
    private String SYMBOL;
    private String DATA_ONLY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_stream);

        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // this line would throw. uid and url have no default and may be null, title and symbol
        // default to "", and data_only defaults to the string "false".
        UID = getIntent().getExtras().getString("uid");

        URL = getIntent().getExtras().getString("url");

        TITLE = getIntent().getExtras().getString("title_tag", "");

        DATA_ONLY = getIntent().getExtras().getString("data_only", "false");

        SYMBOL = getIntent().getExtras().getString("symbol", "");

        setToolbar((Toolbar) findViewById(R.id.toolbar),TITLE);

        parentLayout = (CoordinatorLayout) findViewById(R.id.container);

        fab_add_streams = (FloatingActionButton) findViewById(R.id.fab_add_my_stream);
        // A tap calls handleFABClick; the listener is installed through the instrumentation helper
        // instead of by calling setOnClickListener directly.
        InstrumentationCallbacks.setOnClickListenerCalled(fab_add_streams, new View.OnClickListener(){
                   public void onClick(View v){
                       handleFABClick();
                   }
               });

        // handleFABClick and the undo action read this helper back through getmMyStreamsHelper().
        setmMyStreamsHelper(new MyStreamsHelper(this));

        // Stream is already in MyStreams: collapse and hide the add button
        if (UID != null && MyStreamsHelper.isMyStreamByUID(UID)) {
            // Dropping the anchor and setting width and height to 0 before hide() means the button
            // takes no space when the stream is already saved. A null UID skips this, so the
            // button stays.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab_add_streams.getLayoutParams();
            params.setAnchorId(View.NO_ID);
            params.width = 0;
            params.height = 0;
            fab_add_streams.setLayoutParams(params);
            fab_add_streams.hide();
        }
        setEnableVideo(true);
        super.setmDFPhandler(new DFPHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, but the fragment is added only once per tag, so returning to
        // the activity does not stack a second copy. The fragment receives the whole extras
        // bundle.
        manageStreamDisplay(getIntent().getExtras());

        KochavaManager.getInstance().templateLoad("view stream");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Assumes the fragment tagged TITLE was added in onResume; a missing title extra gives the
        // empty tag, which the lookup still finds.
        getSupportFragmentManager().findFragmentByTag(TITLE).onPause();
    }

    /**
     * Adds the stream cards fragment if it is not already shown.
     */
    private void manageStreamDisplay(Bundle b) {
        // The cast assumes any fragment stored under TITLE is a StreamCardsFragment.
        StreamCardsFragment f = (StreamCardsFragment) getSupportFragmentManager().findFragmentByTag(TITLE);
        if (f == null) {
            // commit() only schedules the transaction, so findFragmentByTag sees the fragment once
            // the manager has run it.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .add(R.id.stream_container, StreamCardsFragment.newInstance(b), TITLE).commit();
        }
    }

    /**
     * Handles click of FAB which adds this stream to MyStreams.
     */
    private void handleFABClick(){
        // Hiding the button right after the add means it cannot be tapped twice for the same
        // stream; undo shows it again.
        getmMyStreamsHelper().addStreamToMyList(UID, URL, TITLE, DATA_ONLY, SYMBOL, 1);
        fab_add_streams.hide();

        // handle analytics
        Bundle bundle = new Bundle();
        bundle.putString("streamcategory", "no value set");
        // This builds the fixed string "cnnmoneystream:tap:stream button". The page name below
        // joins TITLE and URL; for example, title "Tech" and url "u" give "cnm:view
        // stream:Tech:u".
        bundle.putString("interactions", "cnnmoneystream" + ":" + "tap" + ":" + "stream button");
        bundle.putString("streamid", UID);
        bundle.putString("streamname", TITLE);
        bundle.putString(AnalyticsHelper.EVENT_TYPE.interaction.getType(), "1");
        handleBaseTrackingEvent("view stream",
                                TITLE,
                                "cnm:view stream:" + TITLE + ":" + URL,
                                "content",
                                "adbp:none",
                                AnalyticsHelper.EVENT_TYPE.add_stream,
                                bundle);

        KochavaManager.getInstance().addStream(TITLE);
        SegmentManager.getInstance().eventStreamManage(UID, TITLE, "add", "stream preview");

        // setup undo snack bar
        Snackbar snackbar = Snackbar
                .make(parentLayout, getResources().getString(R.string.stream_added), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo reverses both steps of the add: it shows the button again and
                        // removes the stream by UID. It then logs a remove_stream event with the
                        // same bundle fields as the add.
                        fab_add_streams.show();
                        // Here `this` is the anonymous click listener, not the activity.
                        getmMyStreamsHelper().removeFromMyStreams(this, UID);

                        // handle analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("streamcategory", "no value set");
                        bundle.putString("interactions", "cnnmoneystream" + ":" + "tap" + ":" + "stream button");
                        bundle.putString("streamid", UID);
                        bundle.putString("streamname", TITLE);
                        bundle.putString(AnalyticsHelper.EVENT_TYPE.interaction.getType(), "1");
                        handleBaseTrackingEvent("view stream",
                                TITLE,
                                "cnm:view stream:" + TITLE + ":" + URL,
                                "content",
                                "adbp:none",
                                AnalyticsHelper.EVENT_TYPE.remove_stream,
                                bundle);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
        // If the snackbar times out after LENGTH_LONG without an undo tap, the add stays in place.
        snackbar.show();
    }


    @Override
    public void onFragmentCardInteraction(BaseCard card) {

        // valueOf needs the card type string to match a CARD_TYPE constant name exactly. An
        // unknown name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        CNNMoneyStreamConfiguration.CARD_TYPE type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());

        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());

        switch (type) {
            case article:
                handleArticleCardClick(card);
                break;

            case ticker_symbol:
                handleMarketIndexCardClick(card);
                break;

            case video:
                handleVideoCard(card);
                break;

            // All other card types are ignored here.
            default:
                break;
        }
    }

    /**
     * Handle Article Cards
      * @param card
     */
    @Override
    public void handleArticleCardClick(BaseCard card) {
        // handle analytics
        Bundle bundle = new Bundle();
        bundle.putString("sponsoredcontent", "no value set");
        bundle.putString("contentsource", card.getSource());
        bundle.putString("contentview", "web view");
        bundle.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(), "1");
        // The page name uses the card URL; for example, url "a" gives "cnm:view stream:no value
        // set:a".
        handleBaseTrackingEvent("view stream",
                "no value set",
                "cnm:view stream:no value set:" + card.getUrl(),
                "content",
                "adbp:article read",
                AnalyticsHelper.EVENT_TYPE.article_page_view,
                bundle);
        // fire apptentive sdk event
        ApptentiveHelper.fireEvent(this, "article_read");
        SegmentManager.getInstance().eventArticleView(card.getCardTitle(), card.getUrl(), "stream");

        // The analytics events fire before the inherited article handling runs.
        super.handleArticleCardClick(card);
    }

    /**
     * Create an options menu; inflate the menu and hide the done menu item.
     * @param menu The options menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);
        // The shared done menu is reused with its only shown item hidden; returning true still
        // displays the menu.
        menu.findItem(R.id.action_menu_done).setVisible(false);
        return true;
    }

    // Fire analytics event when user navigates manually.
    @Override
    protected void toolBarBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerexiturl", "no value set");
        // The exit event is recorded before the inherited back handling runs, and its page name is
        // "cnm:stream:no value set:" followed by TITLE.
        handleBaseTrackingEvent("stream",
                                "no value set",
                                "cnm:stream:no value set:" + TITLE,
                                "no value set",
                                "no value set",
                                AnalyticsHelper.EVENT_TYPE.exit_link,
                                bundle);

        super.toolBarBackPressed();
    }

    @Override
    protected void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void pinnedVideoActive(boolean active) {

    }
}
