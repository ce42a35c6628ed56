/*
 * Tests the analytics queue end to end. Each test creates TallavexAnalyticsService, adds events
 * through TallavexHelper and sends them with TallavexAgent.postEvents. The first test posts to the
 * stub server and polls its recorded posts for the event whose value is GE. It checks that event's
 * fields, then polls the SQLite file until the event's row is flagged posted. The second runs a
 * local HttpServer that answers 503 until online is set and records each body. It checks that
 * events from a failed post are sent again in order, followed by the new event. After each test
 * the server stops, the agent's URL is reset and the service's timer task is cancelled.
 */
package com.tallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.cynovan.cnnmoney.analytics.TallavexAnalyticsService;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.OldNewsApi;
import stubserver.StubServer;

/**
 * Analytics events are queued in SQLite by the service's session and posted to the analytics
 * server; a post that fails leaves them queued, in order, for the next one, and one that the
 * server takes marks them posted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TallavexQueueTest {

    /**
     * Set only by the offline test; stopServer checks it for null.
     */
    private HttpServer server;
    private TallavexAnalyticsService service;
    /**
     * Request bodies in arrival order, added by the server's thread; nextPost takes them with a
     * timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    /**
     * Read by the handler on each request: false answers 503 "Unavailable", true answers 200 "OK".
     */
    private final AtomicBoolean online = new AtomicBoolean(false);

    @After
    public void stopServer() {
        // Stops at once with no grace delay.
        if (server != null) {
            server.stop(0);
        }
        // the agent is one per process: back to the logger's own post URL
        TallavexAgent.setPostURL(new TallavexLogger().PostURL());
        // the service's interval loop would run on into the next tests
        AsyncTask<?, ?, ?> timer = ReflectionHelpers.getField(service, "timer");
        // Null when the service never started its interval task; cancel(true) also interrupts a
        // running one.
        if (timer != null) {
            timer.cancel(true);
        }
    }

    @Test
    public void eventReachesTheTallavexServerAndIsMarkedPosted() throws Exception {
        StubServer.start();
        service = Robolectric.buildService(TallavexAnalyticsService.class).create().get();

        // The value "GE" identifies this event in the posts and the database; the section "My
        // Stocks" must become the single bgo_section parameter checked below.
        TallavexHelper.onEvent("Stock_Mod", "Remove Stock", "GE", "My Stocks", null, null, null);
        TallavexAgent.postEvents();

        JsonObject post = null;
        JsonObject event = null;
        // Polls every 100 ms for up to 20 s and fails via assertTrue at the deadline; a later
        // matching event overwrites an earlier one.
        for (long end = System.currentTimeMillis() + 20000; event == null; Thread.sleep(100)) {
            assertTrue("no post reached the Tallavex server", System.currentTimeMillis() < end);
            for (JsonObject p : OldNewsApi.analyticsPosts()) {
                for (JsonElement e : p.getAsJsonArray("Events")) {
                    if ("GE".equals(e.getAsJsonObject().get("EventValue").getAsString())) {
                        post = p;
                        event = e.getAsJsonObject();
                    }
                }
            }
        }
        // Fields expected on the post object, beside its Events array.
        assertEquals("111888357", post.get("ApplicationId").getAsString());
        assertEquals("CNNMoney for Android", post.get("ApplicationType").getAsString());
        assertEquals("Stock_Mod", event.get("EventName").getAsString());
        assertEquals("Remove Stock", event.get("EventDetail").getAsString());
        JsonArray parameters = event.getAsJsonArray("EventParameters");
        assertEquals(1, parameters.size());
        assertEquals("bgo_section", parameters.get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals("My Stocks", parameters.get(0).getAsJsonObject().get("Value").getAsString());

        // Opened read-only on the service's database file, so the test does not change the rows it
        // inspects.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("TallavexAnalytics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The posted flag may be written after the server records the post, so it is polled
            // separately.
            for (long end = System.currentTimeMillis() + 20000; !eventPosted(db, "GE"); Thread.sleep(100)) {
                assertTrue("the posted event is not marked posted", System.currentTimeMillis() < end);
            }
        } finally {
            db.close();
        }
    }

    private static boolean eventPosted(SQLiteDatabase db, String value) {
        // The value is passed as a bound argument; no matching row makes moveToFirst false, so the
        // method returns false.
        Cursor c = db.rawQuery("SELECT eventPosted FROM InAppEvents_1 WHERE eventValue = ?", new String[]{value});
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    @Test
    public void eventsMadeOfflineStayQueuedInOrder() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the post URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole request body before answering; the loop stops when read returns
                // -1.
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                byte[] answer = (online.get() ? "OK" : "Unavailable").getBytes("UTF-8");
                exchange.sendResponseHeaders(online.get() ? 200 : 503, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
                // The body is queued only after the response is closed, so nextPost returns once
                // the agent has received its status.
                posts.add(body.toString("UTF-8"));
            }
        });
        server.start();

        service = Robolectric.buildService(TallavexAnalyticsService.class).create().get();
        // Points the agent, one per process, at the local server; stopServer restores the logger's
        // URL.
        TallavexAgent.setPostURL("http://127.0.0.1:" + server.getAddress().getPort() + "/AppAnalytics/");

        TallavexHelper.onPageView("CNN Money News Home", null, "News", null, null, null);
        TallavexHelper.onEvent("Section_Click", "Section_Module_Expand", "technology", "News", "technology", null, null);
        TallavexAgent.postEvents();
        // The first post, sent while offline, carries session start, page view and section click;
        // the 503 leaves them queued.
        assertEquals("BGO_APP_SESSION_START BGO_APP_PAGEVIEW Section_Click", eventNames(nextPost()));

        TallavexHelper.onEvent("Stock_Click", "Stock_Lookup", "AAPL", null, null, null, null);
        // Stock_Click is added while still offline, then the server goes online before the next
        // post.
        online.set(true);
        TallavexAgent.postEvents();
        // The retry sends the three queued events first, in their order, then Stock_Click.
        JSONObject post = nextPost();
        assertEquals("BGO_APP_SESSION_START BGO_APP_PAGEVIEW Section_Click Stock_Click", eventNames(post));
        // Index 2 is the Section_Click from before the failure; its detail and value must survive
        // the retry.
        JSONObject click = post.getJSONArray("Events").getJSONObject(2);
        assertEquals("Section_Module_Expand", click.getString("EventDetail"));
        assertEquals("technology", click.getString("EventValue"));
    }

    /**
     * Waits up to 20 s for a body; a timeout gives null and fails the assertion.
     */
    private JSONObject nextPost() throws Exception {
        String body = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull("no post reached the analytics server", body);
        return new JSONObject(body);
    }

    /**
     * Joins event names with single spaces, e.g. "BGO_APP_SESSION_START BGO_APP_PAGEVIEW
     * Section_Click"; an empty Events array gives "".
     */
    private static String eventNames(JSONObject post) throws Exception {
        JSONArray events = post.getJSONArray("Events");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            names.append(i == 0 ? "" : " ").append(events.getJSONObject(i).getString("EventName"));
        }
        return names.toString();
    }
}
