/*
 * Exercises the web article screen, the main screen's drawer and the notification settings.
 * Screens come from the Screens helpers and are driven with StartDriver steps. An article is
 * reached in three ways (from a topic card, from the alerts history and from a push message) and
 * is identified each time by the URL its web view last loaded. The last test switches a stream's
 * alerts off on the manage screen. It checks both the stored stream and the tags of the device's
 * registration with the Azure notification hub, which it polls for up to ten seconds.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.LauncherActivity;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.firebase.NotificationSettings;
import com.cynovan.cnnmoney.ui.activities.ManageActivity;
import com.cynovan.cnnmoney.ui.activities.NotificationHistoryActivity;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.cynovan.cnnmoney.ui.fragments.WebKitFragment;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Articles (from a card, an alert or a push message), the drawer and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    @After
    public void closeScreens() {
        // Screens opened during a test are closed afterwards, so the next test starts with none
        // open.
        Screens.close();
    }

    /**
     * This prefix is shared by every story page the tests expect. Each article is identified by
     * the page name that follows it.
     */
    private static final String STORY = "http://www.newsportal.example/news/";

    private static String loaded(StartDriver d) {
        // The web view is looked up on whichever activity is on top, so callers check first that
        // this is the web screen. Robolectric's shadow records the last URL passed to it and
        // fetches nothing.
        WebView web = (WebView) d.top().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void articleShowsRefreshesAndShares() {
        // Switches the main screen to its tab at index 1, then taps a topic and a story by their
        // labels.
        StartDriver d = Screens.tab(Screens.main(), 1).step("tap Technology").step("tap Chip makers lead the rebound");
        assertEquals(WebKitActivity.class, d.top().getClass());
        String story = loaded(d);
        assertEquals(STORY + "c301.html", story);

        // Invokes the fragment's refresh callback directly, as a swipe would. The shadow counts
        // reload calls, and exactly one is expected.
        Screens.fragment(d.top(), WebKitFragment.class).onRefresh();
        assertEquals(1, shadowOf((WebView) d.top().findViewById(R.id.webview)).getReloadInvocations());

        shadowOf(d.top()).clickMenuItem(R.id.action_share);
        // The share action starts a chooser. The actual send intent is nested in it as
        // EXTRA_INTENT, and its text must be the loaded story URL.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(story, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void alertOpensItsArticle() {
        StartDriver d = Screens.main();
        shadowOf(d.top()).clickMenuItem(R.id.action_alerts);
        // settle lets the newly started activity come to the top before the check.
        d.settle();
        assertEquals(NotificationHistoryActivity.class, d.top().getClass());
        d.step("tap Chip makers lead the rebound");
        assertEquals(WebKitActivity.class, d.top().getClass());
        assertEquals(STORY + "c301.html", loaded(d));
    }

    @Test
    public void pushNotificationOpensItsArticle() {
        // A push-message step opens its story page straight from the main screen, without passing
        // through the alerts list.
        StartDriver d = Screens.main().step("push al2");
        assertEquals(WebKitActivity.class, d.top().getClass());
        assertEquals(STORY + "c201.html", loaded(d));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        StartDriver d = Screens.main();
        // Feedback and rating hand off to other apps, so only the intent sent is checked: a
        // send-to action, and a data string ending with the package name.
        assertEquals(Intent.ACTION_SENDTO, drawer(d, R.id.nav_feedback).getAction());
        assertTrue(drawer(d, R.id.nav_rate).getDataString().endsWith("id=com.cynovan.cnnmoney"));
        // Each app screen is left with back, because drawer casts the top activity to
        // CNNMoneyStream and would fail on any other screen.
        drawer(d, R.id.nav_settings);
        assertEquals(SettingsActivity.class, d.top().getClass());
        d.step("back");
        drawer(d, R.id.nav_tour);
        assertEquals(LauncherActivity.class, d.top().getClass());
        d.step("back");
        drawer(d, R.id.nav_terms);
        assertTrue(loaded(d).contains("terms"));
        d.step("back");
        drawer(d, R.id.nav_privacy);
        assertTrue(loaded(d).contains("privacy"));
    }

    /** Selects the drawer item of the main screen; returns the intent it sent, then follows it. */
    private static Intent drawer(StartDriver d, int item) {
        CNNMoneyStream main = (CNNMoneyStream) d.top();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // peek keeps the intent in Robolectric's queue instead of removing it. settle then lets
        // any started screen come to the top.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        d.settle();
        return sent;
    }

    /** Waits for the app's registration with the Azure hub to hold the tag, or to lack it. */
    private static void awaitHubTag(String tag, boolean held) throws InterruptedException {
        NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                NotificationSettings.HubListenConnectionString, RuntimeEnvironment.getApplication());
        Registration r = null;
        // Polls every 50 ms for at most 10 s. The sleep sits in the loop's update part, so a match
        // returns at once, and a timeout reports the last tags seen.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            r = hub.getRegistration();
            // A null registration never matches, even when the tag is expected to be absent, so a
            // registration must exist for either outcome to pass.
            if (r != null && r.getTags().contains(tag) == held) {
                return;
            }
        }
        fail("hub registration " + (r == null ? null : r.getTags()) + (held ? " lacks " : " holds ") + tag);
    }

    @Test
    public void manageNotificationsSwitchesAStreamsAlerts() throws InterruptedException {
        // a topic followed with its alerts on: the app registers its tag for pushes with the hub
        StartDriver d = Screens.main("Companies");
        // The tag is awaited first so that the later absence check shows the switch removed it,
        // not that it was never added.
        awaitHubTag("companies", true);
        ((NavigationView) d.top().findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.manage_notofications_linear).performClick();
        d.settle();
        assertEquals(ManageActivity.class, d.top().getClass());
        assertTrue(d.screen().toString(), Screens.shows(d, "Companies"));
        // Taps the notification switch inside the row labelled Companies. The stored stream must
        // then report 0 for receiving notifications.
        Screens.tapIn(d, "Companies", R.id.notification_switch);
        assertEquals(0, MyStreamsHelper.fetchMyStreams().get("companies").getReceiveNotifications());
        // switched off: registered again without it
        awaitHubTag("companies", false);
        // and the device has Play services: no dialog asked for them on the way
        assertNull(ShadowDialog.getLatestDialog());
    }
}
