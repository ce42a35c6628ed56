/*
 * Exercises the stream data layer against StubServer, which is started before every test along
 * with the Robolectric application context. Runnables and callables fetch over HTTP. Stream cards
 * and market quotes are stored through the content provider and read back through the
 * ContentResolver or a cursor loader. Charts come back as parsed objects, and ticker search
 * returns a cursor. Default SharedPreferences are the shared state: the configuration fetch writes
 * URLs there, and search and the refresh throttle read from them. Asynchronous results are awaited
 * with a latch or by pumping the main looper until a deadline.
 */
package com.cynovan.cnnmoney.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.data.service.StreamsCursorLoader;
import com.cynovan.cnnmoney.data.service.callables.DataChartCallable;
import com.cynovan.cnnmoney.data.service.callables.SearchTickerCallable;
import com.cynovan.cnnmoney.data.service.runnables.MarketDetailsMultiQuoteRunnable;
import com.cynovan.cnnmoney.data.service.runnables.StreamRunnable;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;
import com.cynovan.cnnmoney.utils.CNNMoneyChartUtil.Chart;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The stream data layer against the stand-in server: config, streams, quotes, charts, search. */
@RunWith(RobolectricTestRunner.class)
public class StreamDataTest {

    /**
     * Base URL the stub answers on; the configuration assertions expect each stored URL to be this
     * prefix plus a path, e.g. API + "/home".
     */
    private static final String API = "https://api.streamapp.example";
    private Context ctx;

    @Before
    public void setUp() {
        // Started before each test so that HTTP calls made by the runnables, callables and
        // configuration are answered by the stub server.
        StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Blocks until the configuration reports configFileReceive, failing after 20 seconds.
     * Constructing CNNMoneyStreamConfiguration with a created Activity is the only step taken
     * before waiting, so construction is what starts the fetch. Any other CONFIG_TYPE event is
     * ignored, and the latch counts down once.
     */
    private static void loadConfig() throws InterruptedException {
        final CountDownLatch received = new CountDownLatch(1);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new CNNMoneyStreamConfiguration(activity) {
            @Override
            public void OnConfigureEvent(CONFIG_TYPE type) {
                if (type == CONFIG_TYPE.configFileReceive) {
                    received.countDown();
                }
            }
        };
        // await returns false on timeout, so a config that never arrives fails the test here
        // instead of hanging it.
        assertTrue(received.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void configLandsInPrefs() throws Exception {
        loadConfig();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The empty-string default makes a missing key fail the comparison rather than throw.
        assertEquals(API + "/home", prefs.getString("home_stream", ""));
        assertEquals(API + "/tree", prefs.getString("add_streams_tree", ""));
        assertEquals(API + "/onboarding", prefs.getString("url_onboarding", ""));
    }

    @Test
    public void aFailedConfigFetchKeepsTheStoredConfig() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit is synchronous, so the known value is stored before the fetch starts and can be
        // compared after it fails.
        prefs.edit().putString("home_stream", API + "/home").commit();
        // Replaces the host's root handler with a 503 and an empty body, so the configuration
        // fetch fails.
        StubServer.route("api.streamapp.example", "/", ex -> StubServer.send(ex, 503, "text/plain", new byte[0]));
        // loadConfig still asserts configFileReceive, so this test also requires that event to
        // fire when the fetch fails.
        try {
            loadConfig();
        } finally {
            // Restored in finally so a failing loadConfig does not leave the 503 route for later
            // tests; the handler serves config.json only for the exact root path and a 404 for any
            // other path under it.
            StubServer.route("api.streamapp.example", "/", ex -> {
                if ("/".equals(ex.getRequestURI().getPath())) {
                    StubServer.sendJson(ex, StubServer.json("config.json"));
                } else {
                    StubServer.notFound(ex);
                }
            });
        }
        assertEquals(API + "/home", prefs.getString("home_stream", ""));
    }

    @Test
    public void streamCardsComeBackThroughTheLoaderAndReloadOnChange() throws Exception {
        // Runs synchronously on the test thread, so the tech stream's cards are stored before the
        // loader queries.
        new StreamRunnable(ctx, API + "/streams/tech").run();

        // Describes the loader's query: the Uri to observe for changes, plus the projection,
        // selection, selection arguments and sort order.
        Bundle query = new Bundle();
        query.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE);
        query.putStringArray("projection", StreamCardTable.getProjection());
        query.putString("where", StreamCardTable.getColumnStream() + "=?");
        query.putStringArray("args", new String[]{"tech"});
        // Ordering by uid keeps the row order, and so the joined string asserted below, stable.
        query.putString("order_by", StreamCardTable.getColumnUid());
        StreamsCursorLoader loader = new StreamsCursorLoader(ctx, query);
        final List<Cursor> delivered = new ArrayList<>();
        // Every delivery is appended, so the list size counts loads: 1 after starting, 2 after the
        // content change.
        loader.registerListener(1, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> l, Cursor c) {
                delivered.add(c);
            }
        });
        loader.startLoading();
        awaitDeliveries(delivered, 1);

        Cursor cards = delivered.get(0);
        List<String> types = new ArrayList<>();
        while (cards.moveToNext()) {
            types.add(cards.getString(cards.getColumnIndex(StreamCardTable.getColumnUid())) + ":"
                    + cards.getString(cards.getColumnIndex(StreamCardTable.getColumnCardType())));
        }
        // Each entry is uid:card type, e.g. te3:tweet for the third card.
        assertEquals("[te1:article, te2:article, te3:tweet]", types.toString());

        // fetching the stream again rewrites its cards and notifies the observed Uri
        new StreamRunnable(ctx, API + "/streams/tech").run();
        awaitDeliveries(delivered, 2);
        // The refetch replaces the tech cards rather than appending, so the count stays at 3.
        assertEquals(3, delivered.get(1).getCount());
        // Stops the loader so it no longer observes the Uri once the test ends.
        loader.reset();
    }

    @Test
    public void quotesForTwoSymbols() {
        // Each run fetches and stores one symbol's quote; two runs show the second adds a row
        // instead of replacing the first.
        new MarketDetailsMultiQuoteRunnable(ctx, "AAPL").run();
        new MarketDetailsMultiQuoteRunnable(ctx, "MSFT").run();

        // Sorted by ticker so AAPL is read first whatever the insert order.
        Cursor c = ctx.getContentResolver().query(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK,
                null, null, null, MarketsStockTable.getColumnTicker());
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("AAPL", c.getString(c.getColumnIndex(MarketsStockTable.getColumnTicker())));
        // Columns are read as strings, so these checks also fix how the numbers are stored, e.g.
        // 191.24 rather than a longer double.
        assertEquals("191.24", c.getString(c.getColumnIndex(MarketsStockTable.getColumnValue())));
        assertEquals("0.68", c.getString(c.getColumnIndex(MarketsStockTable.getColumnChangePct())));
        assertEquals("199.62", c.getString(c.getColumnIndex(MarketsStockTable.getColumn52weekhigh())));
        c.moveToNext();
        assertEquals("MSFT", c.getString(c.getColumnIndex(MarketsStockTable.getColumnTicker())));
        assertEquals("-1.24", c.getString(c.getColumnIndex(MarketsStockTable.getColumnChangePct())));
        c.close();
    }

    @Test
    public void chartsForTwoSymbols() throws Exception {
        // call() runs synchronously here; a day chart and a year chart show that the range
        // argument picks a different series.
        ChartJSON aapl = new DataChartCallable("day", "AAPL", 5).call();
        ChartJSON msft = new DataChartCallable("year", "MSFT", 5).call();

        assertTrue(aapl.isValid() && msft.isValid());
        double[] day = aapl.getSymbols()[0].getSeries()[0].getValues();
        double[] year = msft.getSymbols()[0].getSeries()[0].getValues();
        // 79 points for a day and 260 for a year; the day series ends at 191.24, the same value
        // the AAPL quote stores in quotesForTwoSymbols.
        assertEquals(79, day.length);
        assertEquals(191.24, day[day.length - 1], 0.001);
        assertEquals(260, year.length);
        assertEquals(374.23, year[year.length - 1], 0.001);
    }

    @Test
    public void aDrawnChartLabelsItsOwnRangeAfterAnotherIsMade() throws Exception {
        // The year chart for another symbol is made after the day chart is created but before it
        // is drawn, so the drawn labels show whether the day chart kept its own range.
        Chart day = CNNMoneyStreamImmediateService.getChartView("day", "AAPL", ctx);
        CNNMoneyStreamImmediateService.getChartView("year", "MSFT", ctx);
        // Measured and laid out at 600 by 400 so draw has a size to paint into.
        day.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        day.layout(0, 0, 600, 400);
        final List<String> texts = new ArrayList<>();
        // A Canvas that records each drawText string in call order instead of painting; only the
        // first recorded text is checked.
        day.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // A fresh fetch of the same day chart supplies the expected maximum.
        double max = new DataChartCallable("day", "AAPL", 3).call().getSymbols()[0].getSeries()[0].getMax();
        // Expected label is the maximum rounded to two places: 199.617 times 100 is 19961.7,
        // Math.round gives 19962, dividing by 100 gives 199.62, printed by Double.toString.
        assertEquals(Double.toString((double) Math.round(max * 100) / 100), texts.get(0));
    }

    @Test
    public void searchFiltersByTermForTwoSymbols() throws Exception {
        // Search takes its endpoint from the url_search_market preference, so the test copies it
        // from a direct fetch of the configuration JSON instead of running the configuration flow.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("url_search_market",
                CNNMoneyHttpUtils.fetchJSON(CNNMoneyStreamConfiguration.getConfigUrl()).getString("url_search_market")).commit();

        // Each term yields two non-empty ids, upper case then lower case, e.g. apple gives AAPL
        // and aapl.
        assertEquals("[AAPL, aapl]", hits(new SearchTickerCallable(ctx, "apple").call()));
        assertEquals("[MSFT, msft]", hits(new SearchTickerCallable(ctx, "micro").call()));
    }

    /**
     * Collects the id column of every row in cursor order, skipping rows whose id is empty, and
     * closes the cursor before returning.
     */
    private static String hits(Cursor c) {
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            if (!c.getString(c.getColumnIndex("id")).isEmpty()) {
                ids.add(c.getString(c.getColumnIndex("id")));
            }
        }
        c.close();
        return ids.toString();
    }

    @Test
    public void throttleSaysNoInsideItsIntervalAndYesAfterIt() {
        // With no check recorded, an update is due; that call records the time, so the immediate
        // second call falls inside the interval and says no.
        assertTrue(CNNMoneyRefreshFactory.doesMarketSectionRequiresUpdate(ctx));
        assertFalse(CNNMoneyRefreshFactory.doesMarketSectionRequiresUpdate(ctx));

        // Moving the stored time 61 seconds into the past puts it outside the interval, so the
        // next call reports due again; the interval is therefore at most 61 seconds.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("refresh_last_market_section", System.currentTimeMillis() - 61 * 1000).commit();
        assertTrue(CNNMoneyRefreshFactory.doesMarketSectionRequiresUpdate(ctx));
    }

    @Test
    public void httpUtilsGivesNullOnAMissingPageAndOnABodyThatIsNotJson() {
        // A JSON page parses to a non-null object, while a 404 and a PNG body both yield null
        // instead of throwing.
        assertNotNull(CNNMoneyHttpUtils.fetchJSON(API + "/onboarding"));
        assertNull(CNNMoneyHttpUtils.fetchJSON(API + "/no-such-page"));
        assertNull(CNNMoneyHttpUtils.fetchJSON(API + "/images/tech/100x100.png"));
    }

    @Test
    public void providerInsertsQueriesAndAppliesBatches() throws Exception {
        ContentResolver resolver = ctx.getContentResolver();
        // Only uid, stream and two flag columns are set, and the insert must still return a Uri.
        ContentValues card = new ContentValues();
        card.put(StreamCardTable.getColumnUid(), "x1");
        card.put(StreamCardTable.getColumnStream(), "s1");
        card.put(StreamCardTable.getColumnHasMainImage(), 0);
        card.put(StreamCardTable.getColumnShowContentPublished(), 1);
        assertNotNull(resolver.insert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE, card));

        // One batch: delete every s1 row, then insert x2 and x3; batch operations apply in list
        // order, so the delete cannot remove the new rows.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE)
                .withSelection(StreamCardTable.getColumnStream() + "=?", new String[]{"s1"}).build());
        for (String uid : new String[]{"x2", "x3"}) {
            // Only the uid changes between the two inserts.
            card.put(StreamCardTable.getColumnUid(), uid);
            batch.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE)
                    .withValues(card).build());
        }
        resolver.applyBatch(CNNMoneyStreamContentProvider.AUTHORITY, batch);

        Cursor c = resolver.query(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE,
                new String[]{StreamCardTable.getColumnUid()}, StreamCardTable.getColumnStream() + "=?",
                new String[]{"s1"}, StreamCardTable.getColumnUid());
        List<String> uids = new ArrayList<>();
        while (c.moveToNext()) {
            uids.add(c.getString(0));
        }
        c.close();
        // x1 is gone and the two batch inserts remain, sorted by uid.
        assertEquals("[x2, x3]", uids.toString());
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper so posted loader work and
     * content-change callbacks run, then sleeps 10 ms so background loading can progress. The
     * final check is exact, so an extra delivery fails too.
     */
    private static void awaitDeliveries(List<Cursor> delivered, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (delivered.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, delivered.size());
    }
}
