/*
 * Fetches the stream top_stories from the stub server, opens it on the stream screen and checks
 * which view holder class binds each of its eight cards and what texts they show. It also checks
 * that the list is filled again after the fragment is detached and reattached. openTopStories runs
 * the fetch on the calling thread, builds the activity, finds the fragment by its title tag and
 * idles the main looper until eight items are present. layOut gives the list a fixed size so a
 * holder exists for every position.
 */
package com.cynovan.cnnmoney.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.data.service.runnables.StreamRunnable;
import com.cynovan.cnnmoney.ui.activities.ViewStreamActivity;
import com.cynovan.cnnmoney.ui.fragments.StreamCardsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A stream from the server, shown by the stream screen: each card type binds its card class. */
@RunWith(RobolectricTestRunner.class)
public class StreamCardsTest {

    /**
     * Base of the stream URLs the tests fetch and pass to the screen; stream paths are appended to
     * it.
     */
    private static final String API = "https://api.streamapp.example";

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before the first fetch.
        StubServer.start();
    }

    @Test
    public void eachCardTypeOfAStreamBindsItsCardWithItsTexts() {
        RecyclerView list = openTopStories().mRecyclerView;
        // 1080 by 40000 px is tall enough that all eight cards are laid out, so no holder lookup
        // below returns null.
        layOut(list);

        List<Class<?>> bound = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            bound.add(list.findViewHolderForAdapterPosition(i).getClass());
        }
        // The expected classes follow the stream's card order, one per position from 0 to 7; a
        // card type bound to the wrong holder changes this list.
        assertEquals(Arrays.<Class<?>>asList(ArticleCardLarge.class, ArticleCard.class, MarketSummaryContainerCard.class,
                VideoCard.class, DFPAdCard.class, ArticleCardSmall.class, TwitterCard.class, StreamPromoCard.class), bound);

        assertEquals("Stocks close higher as tech rebounds", text(list, 0, R.id.name));
        // Only the start of the body is compared, so longer text after it does not fail the test.
        assertTrue(text(list, 0, R.id.html_text_view).startsWith("Wall Street ended the week"));
        assertEquals("via Markets desk", text(list, 0, R.id.card_source));
        assertEquals("Retail sales beat forecasts in November", text(list, 1, R.id.name));
        assertEquals("U.S. markets", text(list, 2, R.id.name));
        // The market summary card at position 2 holds its own RecyclerView, which must have three
        // rows.
        RecyclerView rows = (RecyclerView) holder(list, 2).findViewById(R.id.market_card_recycler);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("What the Fed decision means for you", text(list, 3, R.id.name));
    }

    /** S3: the stream is still shown after its view is torn down and made again. */
    @Test
    public void streamComesBackAfterItsViewIsRecreated() {
        StreamCardsFragment fragment = openTopStories();
        FragmentManager fm = fragment.getFragmentManager();

        // Detaching and reattaching tears down and recreates the fragment's view; commitNow
        // applies each transaction at once rather than posting it.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        // Idling runs posted work so the rebuilt list is filled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // 8 is the same card count that openTopStories waits for.
        assertEquals(8, fragment.mRecyclerView.getAdapter().getItemCount());
    }

    private static StreamCardsFragment openTopStories() {
        // run() is called directly, so the stream is fetched and stored before the activity is
        // built.
        new StreamRunnable(RuntimeEnvironment.getApplication(), API + "/streams/top_stories").run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewStreamActivity.class)
                .putExtra("uid", "top_stories")
                .putExtra("url", API + "/streams/top_stories")
                .putExtra("title_tag", "Top Stories");
        ViewStreamActivity activity = Robolectric.buildActivity(ViewStreamActivity.class, intent).setup().get();
        // The fragment is found by a tag equal to the "title_tag" extra passed above.
        StreamCardsFragment fragment = (StreamCardsFragment) activity.getSupportFragmentManager().findFragmentByTag("Top Stories");
        // Advances the main looper in 50 ms steps until eight items appear or 20 s pass; on
        // timeout the fragment is returned anyway and the count assertions fail.
        for (long end = System.currentTimeMillis() + 20000; fragment.mRecyclerView.getAdapter().getItemCount() < 8
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return fragment;
    }

    /**
     * Measures and lays out at fixed pixel sizes; no parent or window is needed.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /**
     * Returns the root view of the holder at a laid-out position; a position that was not laid out
     * gives a NullPointerException.
     */
    private static View holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) holder(list, position).findViewById(id)).getText().toString();
    }
}
