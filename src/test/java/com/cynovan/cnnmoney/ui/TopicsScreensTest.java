/*
 * Drives the main screen's My topics tab, a stream's own screen and Browse topics through
 * StartDriver steps that name the visible text to tap or type, starting from Screens.main. After
 * each action it checks the followed streams in memory through MyStreamsHelper.fetchMyStreams,
 * and, where persistence matters, the rows that fetchMyStreamsFromDBWithCursor returns. The
 * starting follows are tech and personal_finance. Screens.close runs after every test.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.activities.BrowseStreamsActivity;
import com.cynovan.cnnmoney.ui.activities.SearchStreamActivity;
import com.cynovan.cnnmoney.ui.activities.ViewStreamActivity;
import com.cynovan.cnnmoney.ui.fragments.ManageStreamsFragment;
import com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil.ItemTouchHelperAdapter;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My topics (the main screen's second tab), a stream's own screen with its follow button, and
 * Browse topics, on the stand-in server's tree and streams. The first run follows the server's
 * campaign streams, Personal Finance and Technology.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsScreensTest {

    /**
     * Runs after every test, pass or fail, so screens opened by one test do not carry into the
     * next.
     */
    @After
    public void closeScreens() {
        Screens.close();
    }

    /**
     * Copies the map's keys in iteration order, which dragReordersMyTopics treats as the topic
     * order.
     */
    private static List<String> myStreams() {
        return new ArrayList<>(MyStreamsHelper.fetchMyStreams().keySet());
    }

    @Test
    public void myTopicsOpensAStream() {
        // Tab index 1 is My topics.
        StartDriver d = Screens.tab(Screens.main(), 1).step("tap Technology");
        assertEquals(ViewStreamActivity.class, d.top().getClass());
        // The screen dump is the failure message, so a miss shows what was actually on screen.
        assertTrue(d.screen().toString(), Screens.shows(d, "Chip makers lead the rebound"));
    }

    @Test
    public void dragReordersMyTopics() {
        StartDriver d = Screens.tab(Screens.main(), 1);
        List<String> before = myStreams();
        // Calls the adapter's move callback directly instead of simulating a drag gesture; moving
        // position 0 to 1 swaps the first two topics.
        RecyclerView grid = (RecyclerView) Screens.fragment(d.top(), ManageStreamsFragment.class)
                .getView().findViewById(R.id.base_recyclerview);
        ((ItemTouchHelperAdapter) grid.getAdapter()).onItemMove(0, 1);
        // Only the first two entries are compared, so the check holds however many topics are
        // followed.
        assertEquals(Arrays.asList(before.get(1), before.get(0)), myStreams().subList(0, 2));
    }

    @Test
    public void editRemovesMarkedTopics() {
        // In edit mode a tap marks a topic instead of opening it, and Done applies the removal.
        StartDriver d = Screens.tab(Screens.main(), 1).step("tap Edit").step("tap Technology").step("tap Done");
        assertFalse(myStreams().toString(), myStreams().contains("tech"));
        assertTrue(myStreams().contains("personal_finance"));
        // The tile is gone from the screen as well as from the followed set.
        assertFalse(d.screen().toString(), Screens.shows(d, "Technology"));
    }

    @Test
    public void emptyMyTopicsShowsTheAddCard() {
        StartDriver d = Screens.tab(Screens.main(), 1).step("tap Edit");
        // Taps each followed topic by its title, marking every one before Done.
        for (MyStreamsHelper.MSObject topic : MyStreamsHelper.fetchMyStreams().values()) {
            d.step("tap " + topic.getTitle());
        }
        d.step("tap Done");
        assertTrue(myStreams().isEmpty());
        // With no topics left the tab shows an add card, and tapping it opens Browse topics.
        d.step("tap Add more topics");
        assertEquals(BrowseStreamsActivity.class, d.top().getClass());
    }

    @Test
    public void followAStreamFromItsScreenWithUndo() {
        StartDriver d = Screens.main();
        // Uses Robolectric's shadow to click the toolbar menu item, then settle lets the search
        // activity start.
        shadowOf(d.top()).clickMenuItem(R.id.action_search);
        d.settle();
        assertEquals(SearchStreamActivity.class, d.top().getClass());
        d.step("type Markets");
        d.step("tap Markets Now");
        assertEquals(ViewStreamActivity.class, d.top().getClass());

        // The follow button is clicked by id, and settle runs the resulting work before the check.
        d.top().findViewById(R.id.fab_add_my_stream).performClick();
        d.settle();
        assertTrue(myStreams().contains("markets_now"));
        d.step("tap Undo");
        assertFalse(myStreams().contains("markets_now"));
    }

    @Test
    public void aStreamScreenOpenedWithoutATitlePausesAndResumes() {
        // Builds its activity directly instead of through Screens, so it starts the stub server
        // itself.
        StubServer.start();
        // Only uid and url extras are passed; there is no title extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewStreamActivity.class)
                .putExtra("uid", "tech").putExtra("url", "https://api.streamapp.example/streams/tech");
        ActivityController<ViewStreamActivity> screen = Robolectric.buildActivity(ViewStreamActivity.class, open).setup();
        // After a pause and resume cycle exactly one fragment may be attached, so resuming must
        // not add a second.
        screen.pause().resume();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        // Driven to destroy so the activity does not outlive the test.
        screen.pause().stop().destroy();
    }

    /** The streams saved in the database, which a new app process starts from. */
    private static List<String> savedStreams() {
        List<String> uids = new ArrayList<>();
        // The cursor may be null, and the loop then leaves the list empty.
        Cursor c = CNNMoneyStreamImmediateService.fetchMyStreamsFromDBWithCursor(RuntimeEnvironment.getApplication());
        while (c != null && c.moveToNext()) {
            uids.add(c.getString(c.getColumnIndex(MyStreamTable.getColumnUid())));
        }
        return uids;
    }

    @Test
    public void followAndUnfollowAreSaved() {
        // In Browse topics the first tap on a stream follows it and the next tap unfollows it.
        StartDriver d = Screens.main().step("tap Add topics").step("tap Markets Now");
        assertTrue(savedStreams().toString(), savedStreams().contains("markets_now"));
        d.step("tap Markets Now");
        assertFalse(savedStreams().contains("markets_now"));
        // tech stays saved, so unfollowing one stream leaves the others stored.
        assertTrue(savedStreams().contains("tech"));
    }

    @Test
    public void browseTopicsFollowsAndOpensSubCategories() {
        StartDriver d = Screens.main().step("tap Add topics");
        assertEquals(BrowseStreamsActivity.class, d.top().getClass());
        assertTrue(d.screen().toString(), Screens.shows(d, "News") && Screens.shows(d, "Companies"));
        d.step("tap Markets Now");
        assertTrue(myStreams().contains("markets_now"));
        d.step("tap Markets Now");
        assertFalse(myStreams().contains("markets_now"));

        // See more opens another Browse topics screen for the category, passing its title in the
        // title_tag extra.
        d.step("tap See more");
        assertEquals(BrowseStreamsActivity.class, d.top().getClass());
        assertEquals("News", d.top().getIntent().getStringExtra("title_tag"));
        assertTrue(d.screen().toString(), Screens.shows(d, "Top Stories"));
    }
}
