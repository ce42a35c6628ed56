/*
 * Tests two markets screens. The first creates the watchlist activity and inserts a view with the
 * split-pane container id before the activity is started. It then adds AAPL to the list, finishes
 * the lifecycle, and expects a StockDetailFragment for AAPL in that pane. The second opens the
 * main activity and pages to the markets tab, where a coach mark must appear with the screen held
 * in portrait. Tapping it must remove it, store false under its key and unlock the orientation.
 */
package com.cynovan.cnnmoney.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.activities.MyMarketsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The markets screens: the watchlist's split pane and the markets tab's coach mark. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

    /** S1: with a split pane, the watchlist opens its first symbol there. */
    @Test
    public void splitWatchlistOpensTheFirstSymbol() {
        Intent intent = new Intent().putExtra("uid", "my_markets").putExtra("url", "").putExtra("title_tag", "My Markets");
        // Only create() runs here, so the pane and the stream can be added before start and resume
        // run.
        ActivityController<MyMarketsActivity> controller = Robolectric.buildActivity(MyMarketsActivity.class, intent).create();
        MyMarketsActivity activity = controller.get();
        FrameLayout pane = new FrameLayout(activity);
        // Giving a view this id puts a split pane in the layout; the detail fragment is looked up
        // in it below.
        pane.setId(R.id.split_screen_market_container);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pane);
        // AAPL becomes the only entry, so it is the first symbol the pane must open.
        activity.getmMyStreamsHelper().addStreamToMyList("aapl", "", "Apple", "true", "AAPL", 0);

        controller.start().resume().visible();
        // Idling runs the posted fragment transactions before the fragment manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.split_screen_market_container);
        assertTrue(detail instanceof StockDetailFragment);
        assertEquals("AAPL", detail.getArguments().getString("ticker"));
    }

    /** S2: on a phone the markets tab shows its coach mark once; a tap removes it for good. */
    @Test
    public void marketsCoachMarkShowsAndGoesAwayOnTap() {
        CNNMoneyStream activity = Robolectric.buildActivity(CNNMoneyStream.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(CNNMoneyStreamConfiguration.TOP_SECTION_MARKETS_INDEX);
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // Searched from the decor view so the coach mark is found wherever in the window it is
        // attached.
        View coachMark = decor.findViewWithTag(MarketOverviewFragment.MARKET_COACHMARK);
        assertNotNull(coachMark);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        coachMark.performClick();

        assertNull(decor.findViewWithTag(MarketOverviewFragment.MARKET_COACHMARK));
        // The default true means a missing key fails the check; only a stored false passes, so the
        // mark stays away on later runs.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MarketOverviewFragment.MARKET_COACHMARK, true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }
}
