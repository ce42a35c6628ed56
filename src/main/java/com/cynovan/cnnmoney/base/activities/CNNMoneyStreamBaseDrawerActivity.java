/*
 * Base for activities that use the navigation drawer. onCreate sets the shared drawer layout as
 * the content view and links the toolbar toggle, the menu listener and the header's add-topics and
 * manage-notifications links. Choosing a menu item opens feedback, the store rating page, the
 * privacy or terms web page with analytics events, or settings, and then always closes the drawer.
 * Back and home taps go to the drawer before the default handling.
 */
package com.cynovan.cnnmoney.base.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.apptentive.android.sdk.Apptentive;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.ui.activities.ManageActivity;
import com.cynovan.cnnmoney.ui.SettingsActivity;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;

/**
 * Class CNNMoneyStreamBaseDrawerActivity
 * <p>
 * Is the base class for all drawer activities in Money Stream.
 * All these activities have the drawer menu enabled.
 */
public abstract class CNNMoneyStreamBaseDrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnFragmentCardInteractionListener {
    private static final String TAG = CNNMoneyStreamBaseDrawerActivity.class.getSimpleName();

    /**
     * Each of these is used as both the title and the title_tag of its web page.
     */
    private static final String PRIVACY = "Privacy Policy";
    private static final String TERMS_OF_USE = "Terms Of Use";
    private ActionBarDrawerToggle mDrawerToggle;
    private int mDebugOptionsClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cnnmoney_stream_base_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard(0);
            }
        };
        drawer.addDrawerListener(mDrawerToggle);
        // Sets the hamburger icon to the drawer's current open or closed state; it runs after the
        // toggle is registered as the drawer listener.
        mDrawerToggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The add-topics link, the manage-notifications link and the version label all live in the
        // first header view.
        LinearLayout addStreamsLayout = navigationView.getHeaderView(0).findViewById(R.id.add_streams_linear);

        // set version info
        CondensedRegularTextView textVersion = navigationView.getHeaderView(0).findViewById(R.id.text_version);
        textVersion.setText("Version 3.7.1");

        if ("prod".equalsIgnoreCase("dev")) {
            // AppDynamics - Add a listener to check if we need to turn on the post debug menu

            textVersion.setClickable(true);
            InstrumentationCallbacks.setOnClickListenerCalled(textVersion, new View.OnClickListener() {
                @Override public void onClick(View v) {
                mDebugOptionsClickCount++;
                if( mDebugOptionsClickCount == 10) {
                    mDebugOptionsClickCount = 0;
                    MenuItem item = navigationView.getMenu().findItem(R.id.nav_settings);
                    if( item != null) {
                        item.setVisible(true);
                    }
                }
                }
            });
        }

        InstrumentationCallbacks.setOnClickListenerCalled(addStreamsLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putInt("left", 0);
                b.putInt("right", 1000);
                b.putString("title_tag", getResources().getString(R.string.add_topics_activity_title));

                // Opens the topic browser with the bundle's left, right and title_tag values.
                startBasicActivity(BrowseStreamsActivity.class, b);
            }
        });

        LinearLayout manageNotificationsLayout = navigationView.getHeaderView(0).findViewById(R.id.manage_notofications_linear);
        InstrumentationCallbacks.setOnClickListenerCalled(manageNotificationsLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null bundle means ManageActivity starts with no extras.
                startBasicActivity(ManageActivity.class, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, and the activity only goes back once the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Builds a label such as "cnnmoneystream:tap:BUTTON hamburger menu feedback"; the chosen
        // item's name is appended in each branch.
        StringBuilder subsection = new StringBuilder("cnnmoneystream" + ":" + "tap");
        subsection.append(":").append("BUTTON hamburger menu ");
        if (id == R.id.nav_feedback) {
            subsection.append("feedback");

            // Apptentive's message center is used when it can be shown. Otherwise ACTION_SENDTO
            // with mailto data offers only email apps.
            if (Apptentive.canShowMessageCenter()) {
                Apptentive.showMessageCenter(this);
            } else {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:help@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No email app is installed, so there is nothing to open.
                }
            }
        } else if (id == R.id.nav_rate) {
            subsection.append("rate");
            final String my_package_name = getPackageName(); // <- Here package name of the app
            String uri;
            try {
                // getPackageInfo throws when the Play Store package is missing. The catch then
                // switches from the market scheme to the store's web address, so some app can
                // still open the link.
                getPackageManager().getPackageInfo("com.android.vending", 0);
                uri = "market://details?id=" + my_package_name;
            } catch ( final Exception e ) {
                uri = "https://play.google.com/store/apps/details?id=" + my_package_name;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK opens the store in its own task, and CLEAR_WHEN_TASK_RESET drops it from
            // this task when the task is reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);

        } else if (id == R.id.nav_privacy) {
            // The privacy and terms branches differ only in their strings, so a change to one
            // usually belongs in both. The tracking event is sent before the web page is started.
            Bundle segmentProps = new Bundle();
            segmentProps.putString("sponsoredcontent", "no value set");
            segmentProps.putString("contentsource", "no value set");
            segmentProps.putString("contentview", "web view");
            segmentProps.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(),"1");
            handleBaseTrackingEvent("hamburger menu", "privacy", "cnm:hamburger menu:privacy:http://news.example/services/privacy/?m=1&webview=1","content","adbp:article read", AnalyticsHelper.EVENT_TYPE.article_page_view,segmentProps);

            Bundle b = new Bundle();

            // The same address serves as both the page to load and the link to share.
            b.putString("url","http://news.example/services/privacy/?m=1&webview=1");
            b.putString("shareUrl","http://news.example/services/privacy/?m=1&webview=1");
            b.putString("title",CNNMoneyStreamBaseDrawerActivity.PRIVACY);
            b.putString("title_tag",CNNMoneyStreamBaseDrawerActivity.PRIVACY);
            b.putString("subsection","hamburger menu");

            startBasicActivity(WebKitActivity.class,b);
            subsection.append("privacy");
            SegmentManager.getInstance().eventPageView("privacy policy");

        } else if (id == R.id.nav_terms) {
            Bundle segmentProps = new Bundle();
            segmentProps.putString("sponsoredcontent", "no value set");
            segmentProps.putString("contentsource", "no value set");
            segmentProps.putString("contentview", "web view");
            segmentProps.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(),"1");
            handleBaseTrackingEvent("hamburger menu", "terms", "cnm:hamburger menu:terms:http://news.example/services/terms.html?m=1&webview=1","content","adbp:article read", AnalyticsHelper.EVENT_TYPE.article_page_view,segmentProps);

            Bundle b = new Bundle();

            b.putString("url","http://news.example/services/terms.html?m=1&webview=1");
            b.putString("shareUrl","http://news.example/services/terms.html?m=1&webview=1");
            b.putString("title",CNNMoneyStreamBaseDrawerActivity.TERMS_OF_USE);
            b.putString("title_tag",CNNMoneyStreamBaseDrawerActivity.TERMS_OF_USE);
            b.putString("subsection","hamburger menu");

            startBasicActivity(WebKitActivity.class,b);
            subsection.append("terms");
            SegmentManager.getInstance().eventPageView("terms of use");

        } else if (id == R.id.nav_settings) {
            // Settings opens with a plain startActivity instead of startBasicActivity, and nothing
            // is appended to the subsection label.
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // Runs for every item, unknown ids included. Returning true tells NavigationView to show
        // the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the hamburger tap first; other items fall through to the base class.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
