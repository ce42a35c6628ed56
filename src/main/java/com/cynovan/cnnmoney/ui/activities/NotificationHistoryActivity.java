/*
 * Shows a stream of alert cards in a list fragment and, on layouts that have a details container,
 * an embedded web pane with the chosen alert's article. onResume adds the list fragment under TAG
 * if it is absent, then creates the details fragment or reloads it with mAlertUrl. Card clicks
 * from the list come back through onFragmentCardInteraction, which sends tracking events and then
 * either loads the URL into the pane or opens a separate web activity. mAlertUrl is the shared
 * state: clicks set it, saving reads it from the web view, recreation restores it, and
 * alertsLoaded leaves a chosen article in place while it is set.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.fragments.NotificationHistoryFragment;
import com.cynovan.cnnmoney.ui.fragments.WebKitFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class NotificationHistoryActivity extends BaseActivity {

    public static final String TITLE = "Alerts";

    private static final String TAG = NotificationHistoryActivity.class.getSimpleName();
    private CoordinatorLayout parentLayout;
    private String SYMBOL;
    private String mAlertUrl = "";
    private String UID;
    private String URL;
    private String DATA_ONLY;
    private RelativeLayout detailsContainer;
    private WebKitFragment mWebKitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_history);

        // getExtras() returns null when the intent carries no extras, so a launch without extras
        // throws here. DATA_ONLY defaults to the string "false" and SYMBOL to empty, while UID and
        // URL stay null when absent.
        UID = getIntent().getExtras().getString("uid");
        URL = getIntent().getExtras().getString("url");
        DATA_ONLY = getIntent().getExtras().getString("data_only", "false");
        SYMBOL = getIntent().getExtras().getString("symbol", "");

        setToolbar((Toolbar) findViewById(R.id.toolbar), TITLE);

        parentLayout = (CoordinatorLayout) findViewById(R.id.container);
        setmMyStreamsHelper(new MyStreamsHelper(this));

        KochavaManager.getInstance().templateLoad("alerts");
        ApptentiveHelper.fireEvent(this, "alert_appeared");
        SegmentManager.getInstance().eventPageView("alerts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first. The list fragment is therefore added only
        // once, checked by tag, while the details pane reloads mAlertUrl each time the activity
        // comes back.
        manageStreamDisplay(getIntent().getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the list fragment that manageStreamDisplay registered under TAG.
        getSupportFragmentManager().findFragmentByTag(TAG).onPause();
    }

    /**
     * Both transactions use replace, and the tag lookups before them keep a recreated activity
     * from adding second copies of fragments the fragment manager has already restored.
     */
    private void manageStreamDisplay(Bundle b) {
        NotificationHistoryFragment f = (NotificationHistoryFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        if (f == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.navigation_container, NotificationHistoryFragment.newInstance(b), TAG).commit();
        }

        // Details pane, only present in layouts that have a details container
        mWebKitFragment = (WebKitFragment) getSupportFragmentManager().findFragmentByTag(TAG + "_details");
        detailsContainer = (RelativeLayout) findViewById(R.id.details_container);

        if (detailsContainer != null) {
            if (mWebKitFragment == null) {
                // On a fresh start mAlertUrl is "", so the pane begins empty until alertsLoaded or
                // a click supplies a URL.
                mWebKitFragment = WebKitFragment.newInstance(mAlertUrl);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.details_container, mWebKitFragment, TAG + "_details").commit();
            } else {
                mWebKitFragment.loadUrl(mAlertUrl);
            }
        }
    }

    @Override
    public void onFragmentCardInteraction(final BaseCard card) {

        // valueOf throws IllegalArgumentException for a type string that matches no CARD_TYPE
        // constant. Valid types without a case below fall through the switch and do nothing.
        CNNMoneyStreamConfiguration.CARD_TYPE type = CNNMoneyStreamConfiguration.CARD_TYPE.valueOf(card.getCardType());

        Log.d(TAG, "Clicked  card: " + card.getCardTitle() + " type: " + card.getCardType());

        switch (type) {
            case article:
            case notification_alert:
                handleArticleCardClick(card);
                break;
            case ticker_symbol:
                handleMarketIndexCardClick(card);
                break;
            case video:
                handleVideoCard(card);
                break;
        }
    }

    public void alertsLoaded(final BaseCard card) {
        // Auto-loads an alert's article only on two-pane layouts whose web view exists, and only
        // while mAlertUrl is empty. Example: a fresh tablet start with mAlertUrl "" loads the
        // card's URL, but once the user has clicked an alert, later calls leave the pane alone.
        if (card != null && !TextUtils.isEmpty(card.getUrl()) && TextUtils.isEmpty(mAlertUrl) && detailsContainer != null && mWebKitFragment != null && mWebKitFragment.getWebView() != null) {
            mWebKitFragment.loadUrl(card.getUrl());
        }
    }

    @Override
    public void handleArticleCardClick(final BaseCard card) {
        Bundle bundle = new Bundle();
        bundle.putString("sponsoredcontent", "no value set");
        bundle.putString("contentview", "web view");
        bundle.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(), "1");

        // The page name appends the card URL to a fixed prefix, so a URL "u" gives "cnm:alert
        // stream:no value set:u".
        handleBaseTrackingEvent("alert stream", "no value set",
                        "cnm:alert stream:no value set:" + card.getUrl(),
                        "content", "adbp:article read",
                        AnalyticsHelper.EVENT_TYPE.article_page_view, bundle);
        ApptentiveHelper.fireEvent(this, "article_read");
        SegmentManager.getInstance().eventArticleView(card.getCardTitle(), card.getUrl(), "alert");
        card.setCompanyName("CNN MoneyStream");
        // Stored before the display branch so onSaveInstanceState and onResume can reuse it on
        // either layout.
        mAlertUrl = card.getUrl();

        if (detailsContainer != null && mWebKitFragment != null) {
            mWebKitFragment.loadUrl(mAlertUrl);
        } else {
            // Single-pane layouts, or a pane not yet created, open the article in the base class's
            // web activity instead.
            super.startWebKitActivity(card);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);

        MenuItem myFeedItem = menu.findItem(R.id.action_menu_done);
        // The shared done menu is inflated, but its done item is hidden on this screen.
        myFeedItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void toolBarBackPressed() {

        Bundle bundle = new Bundle();
        bundle.putString("partnerexiturl", "no value set");

        handleBaseTrackingEvent("alert stream", "no value set",
                                "cnm:alert stream:no value set:alert stream",
                                "no value set", "no value set",
                                AnalyticsHelper.EVENT_TYPE.exit_link, bundle);


        super.toolBarBackPressed();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // On two-pane layouts the web view's current URL replaces the last clicked one, so links
        // followed inside the pane survive recreation. An empty web view URL resets mAlertUrl to
        // "".
        if (detailsContainer != null && mWebKitFragment != null && mWebKitFragment.getWebView() != null) {
            String url = mWebKitFragment.getWebView().getUrl();
            if (!TextUtils.isEmpty(url)) {
                mAlertUrl = url;
            } else {
                mAlertUrl = "";
            }
        }

        outState.putString("alert_url", mAlertUrl);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this before onResume, so the restored URL is the one
        // manageStreamDisplay loads into the pane.
        mAlertUrl = savedInstanceState.getString("alert_url", "");
    }

    @Override
    public void onDestroy() {
        // clean up bitmap memory
        Glide.get(getBaseContext()).clearMemory();

        super.onDestroy();
    }
}
