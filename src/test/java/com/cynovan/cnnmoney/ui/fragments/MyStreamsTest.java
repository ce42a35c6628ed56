/*
 * Starts the stub server with a route that counts each request on the zz stream path and answers
 * not found. Before each test it builds the main activity and empties My Streams. One test moves
 * the first stream in the manage grid to position 1 and searches the log for a stream-manage event
 * naming it. The other counts fetches after following seven streams and after a fresh start-up
 * initialization. settledFetches waits until the counter stops changing and returns its value.
 */
package com.cynovan.cnnmoney.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseRecyclerViewAdapter;
import com.cynovan.cnnmoney.utils.CNNMoneyDragDropUtil.ItemTouchHelperAdapter;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** My Streams: reordering by drag, and how often the followed streams are fetched. */
@RunWith(RobolectricTestRunner.class)
public class MyStreamsTest {

    /**
     * Static, so the route's lambda and both tests share one counter; atomic because requests are
     * counted on the server's threads. It is reset with set(0) before each count.
     */
    private static final AtomicInteger fetches = new AtomicInteger();
    private CNNMoneyStream activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Each request this route answers adds one to the counter; the not-found reply means no
        // stream content comes back.
        StubServer.route("api.streamapp.example", "/streams/zz", ex -> {
            fetches.incrementAndGet();
            StubServer.notFound(ex);
        });
        activity = Robolectric.buildActivity(CNNMoneyStream.class).setup().get();
        // Replaces the streams with an empty map, so only those a test adds are present.
        activity.getmMyStreamsHelper().setMyStreams(new LinkedHashMap<String, MyStreamsHelper.MSObject>());
    }

    /** S4: a drag logs the stream that was dragged. */
    @Test
    public void dragLogsTheDraggedStream() {
        MyStreamsHelper helper = activity.getmMyStreamsHelper();
        helper.addStreamToMyList("s_a", "", "Alpha", "false", "", 0);
        helper.addStreamToMyList("s_b", "", "Beta", "false", "", 0);
        // Idling lets the manage fragment rebuild its grid with the two added streams.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = null;
        // Keeps the grid of the last ManageStreamsFragment found; with none, grid stays null and
        // the next line throws NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ManageStreamsFragment) {
                grid = (RecyclerView) f.getView().findViewById(R.id.base_recyclerview);
            }
        }
        // The uid at position 0 is read before the move, so the check after it can follow the same
        // stream to position 1.
        String dragged = ((BaseRecyclerViewAdapter) grid.getAdapter()).getItem(0).getUid();
        // Clears earlier log entries so only those from the move are searched.
        ShadowLog.clear();

        ((ItemTouchHelperAdapter) grid.getAdapter()).onItemMove(0, 1);

        assertEquals(dragged, ((BaseRecyclerViewAdapter) grid.getAdapter()).getItem(1).getUid());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SegmentManager")) {
            // An entry counts only if it starts with the stream-manage event and names this uid as
            // stream_id.
            logged |= item.msg.startsWith(SegmentManager.EVENT_STREAM_MANAGE) && item.msg.contains("stream_id=" + dragged);
        }
        assertTrue(logged);
    }

    /** S9: following a stream fetches it once; a start fetches at most five followed streams. */
    @Test
    public void followFetchesOnceAndStartPreloadsFive() throws Exception {
        MyStreamsHelper helper = activity.getmMyStreamsHelper();
        fetches.set(0);
        // Seven follows, each of which must fetch once: 7 in total.
        for (int i = 1; i <= 7; i++) {
            helper.addStreamToMyList("zz" + i, "https://api.streamapp.example/streams/zz" + i, "Z" + i, "false", "", 0);
        }
        assertEquals(7, settledFetches());

        fetches.set(0);
        // A new helper on the same activity runs start-up with seven followed streams; 5 fetches
        // means the preload stops at five.
        new MyStreamsHelper(activity).startUpInitialize();
        assertEquals(5, settledFetches());
    }

    /**
     * Sleeps 200 ms per check and returns once the count has stayed the same for ten checks in a
     * row. For counts 5, 7, 7 it needs ten unchanged reads after the first 7, about 2 s of quiet.
     * It never returns while the count keeps changing.
     */
    private static int settledFetches() throws InterruptedException {
        int last = -1;
        for (int quiet = 0; quiet < 10; ) {
            Thread.sleep(200);
            int now = fetches.get();
            quiet = now == last ? quiet + 1 : 0;
            last = now;
        }
        return last;
    }
}
