package com.tallavex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.cynovan.cnnmoney.analytics.TallavexAnalyticsService;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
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
import org.robolectric.annotation.Config;

/**
 * Analytics events are queued in SQLite by the service's session and posted to the analytics
 * server; a post that fails leaves them queued, in order, for the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TallavexQueueTest {

    private HttpServer server;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    private final AtomicBoolean online = new AtomicBoolean(false);

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void eventsMadeOfflineStayQueuedInOrder() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                byte[] answer = (online.get() ? "OK" : "Unavailable").getBytes("UTF-8");
                exchange.sendResponseHeaders(online.get() ? 200 : 503, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
                posts.add(body.toString("UTF-8"));
            }
        });
        server.start();

        Robolectric.buildService(TallavexAnalyticsService.class).create();
        TallavexAgent.setPostURL("http://127.0.0.1:" + server.getAddress().getPort() + "/AppAnalytics/");

        TallavexHelper.onPageView("CNN Money News Home", null, "News", null, null, null);
        TallavexHelper.onEvent("Section_Click", "Section_Module_Expand", "technology", "News", "technology", null, null);
        TallavexAgent.postEvents();
        assertEquals("BGO_APP_SESSION_START BGO_APP_PAGEVIEW Section_Click", eventNames(nextPost()));

        TallavexHelper.onEvent("Stock_Click", "Stock_Lookup", "AAPL", null, null, null, null);
        online.set(true);
        TallavexAgent.postEvents();
        JSONObject post = nextPost();
        assertEquals("BGO_APP_SESSION_START BGO_APP_PAGEVIEW Section_Click Stock_Click", eventNames(post));
        JSONObject click = post.getJSONArray("Events").getJSONObject(2);
        assertEquals("Section_Module_Expand", click.getString("EventDetail"));
        assertEquals("technology", click.getString("EventValue"));
    }

    private JSONObject nextPost() throws Exception {
        String body = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull("no post reached the analytics server", body);
        return new JSONObject(body);
    }

    private static String eventNames(JSONObject post) throws Exception {
        JSONArray events = post.getJSONArray("Events");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            names.append(i == 0 ? "" : " ").append(events.getJSONObject(i).getString("EventName"));
        }
        return names.toString();
    }
}
