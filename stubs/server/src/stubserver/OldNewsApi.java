package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the older news screens' servers: the news feeds and article pages
 * (money.cynovan.com/mobile/json), the markets, stock, movers, lookup, multi-quote and chart
 * services (markets.money.cynovan.com), the ad server's XML (ads.adserver.example), the Notify
 * push registration (mobile-notify.*) and the Tallavex analytics post. All of it is made from
 * stubs/server/data/oldui.
 */
public final class OldNewsApi {

    static final String NEWS = "http://money.cynovan.com";
    static final String ADS = "http://ads.adserver.example";
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    /**
     * Notify: device token -> its registered features. Kept in the system properties so that every
     * class loader (Robolectric loads one per sandbox) sees the one the server fills.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Set<String>> devices = (Map<String, Set<String>>) System.getProperties()
            .computeIfAbsent("stubserver.notify.devices", k -> new ConcurrentHashMap<String, Set<String>>());

    /** The Tallavex posts accepted, kept in the system properties as the Notify devices are. */
    @SuppressWarnings("unchecked")
    private static final List<String> analytics = (List<String>) System.getProperties()
            .computeIfAbsent("stubserver.tallavex.posts", k -> Collections.synchronizedList(new ArrayList<String>()));

    private OldNewsApi() {
    }

    static void register() {
        SlashFront.start();
        // loopj 1.4.3 shares one HttpContext among a client's concurrent requests, so the Host
        // header of a news request can name the markets host and the other way round; the paths
        // of the two hosts do not overlap, so each host answers both.
        for (String host : new String[]{"money.cynovan.com", "markets.money.cynovan.com"}) {
            StubServer.route(host, "/mobile/json/", OldNewsApi::news);
            StubServer.route(host, "/images/", ex -> image(ex, new Color(214, 214, 214), 336, 189));
            StubServer.route(host, "/", OldNewsApi::markets);
        }
        StubServer.route("ads.adserver.example", "/html.ng/", OldNewsApi::ad);
        StubServer.route("ads.adserver.example", "/images/", OldNewsApi::adImage);
        StubServer.route("ads.adserver.example", "/imp", ex -> StubServer.send(ex, 200, "text/plain", new byte[0]));
        StubServer.route("ads.adserver.example", "/click", ex -> StubServer.send(ex, 200, "text/html",
                "<html><body>Advertiser page</body></html>".getBytes(StandardCharsets.UTF_8)));
        for (String host : new String[]{"mobile-notify.valdano.com", "mobile-notify.example"}) {
            StubServer.route(host, "/pns-mobile/", OldNewsApi::notify);
        }
        for (String host : new String[]{"tallavex.net", "analytics.example"}) {
            StubServer.route(host, "/AppAnalytics/", OldNewsApi::analytics);
        }
        StubServer.route("ht3.cdn.valdano.com", "/money/big/", ex -> StubServer.send(ex, 200, "video/mp4", new byte[0]));
    }

    /** The device tokens registered with Notify for the Breaking News feature. */
    public static synchronized Set<String> breakingNewsDevices() {
        Set<String> out = new java.util.TreeSet<>();
        for (Map.Entry<String, Set<String>> e : devices.entrySet()) {
            if (e.getValue().contains("Breaking News")) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    // ---- news ----

    private static JsonObject newsData() throws IOException {
        return StubServer.json("oldui/news.json");
    }

    private static void news(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/mobile/json/".length());
        if (!path.endsWith(".json")) {
            StubServer.notFound(ex);
            return;
        }
        String name = path.substring(0, path.length() - ".json".length());
        JsonObject data = newsData();
        JsonObject out = new JsonObject();
        JsonArray items = new JsonArray();
        if ("bn".equals(name)) {
            JsonObject bn = new JsonObject();
            bn.addProperty("title", data.get("breaking").getAsString());
            items.add(bn);
        } else if ("video_homepage".equals(name)) {
            JsonArray videos = new JsonArray();
            for (JsonElement v : sortedByDate(data.getAsJsonArray("videos"))) {
                videos.add(videoItem(v.getAsJsonObject()));
            }
            out.add("videos", videos);
            StubServer.sendJson(ex, out);
            return;
        } else if (name.indexOf('/') < 0) {
            // a feed: its section's articles and videos (homepage: the top ones), newest first
            List<JsonObject> entries = new ArrayList<>();
            for (String kind : new String[]{"articles", "videos"}) {
                for (JsonElement e : data.getAsJsonArray(kind)) {
                    JsonObject o = e.getAsJsonObject();
                    boolean in = "homepage".equals(name) ? o.get("top").getAsBoolean()
                            : name.equals(o.get("feed").getAsString());
                    if (in) {
                        entries.add(o);
                    }
                }
            }
            if (entries.isEmpty() && !"homepage".equals(name)) {
                StubServer.notFound(ex);
                return;
            }
            for (JsonElement e : sortedByDate(toArray(entries))) {
                JsonObject o = e.getAsJsonObject();
                items.add(o.has("id") ? videoItem(o) : feedItem(o));
            }
        } else {
            JsonObject article = findArticle(data, name);
            if (article == null) {
                StubServer.notFound(ex);
                return;
            }
            items.add(articlePage(data, article));
        }
        out.add("items", items);
        StubServer.sendJson(ex, out);
    }

    private static JsonObject findArticle(JsonObject data, String path) {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (path.equals(e.getAsJsonObject().get("path").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String articleUrl(JsonObject a) {
        return NEWS + "/mobile/json/" + a.get("path").getAsString() + ".json";
    }

    private static JsonArray images(String key, int... widths) {
        JsonArray images = new JsonArray();
        for (int w : widths) {
            JsonObject img = new JsonObject();
            img.addProperty("width", String.valueOf(w));
            img.addProperty("url", NEWS + "/images/" + key + "_" + w + ".png");
            images.add(img);
        }
        return images;
    }

    private static JsonObject feedItem(JsonObject a) {
        JsonObject item = new JsonObject();
        item.addProperty("contenttype", "article");
        item.addProperty("title", a.get("title").getAsString());
        item.addProperty("link", articleUrl(a));
        item.addProperty("pubDate", a.get("pubDate").getAsString());
        item.addProperty("section", a.get("section").getAsString());
        item.add("images", images(a.get("path").getAsString().replace('/', '_'), 336));
        return item;
    }

    private static JsonObject videoItem(JsonObject v) {
        JsonObject item = new JsonObject();
        String key = v.get("id").getAsString().replaceAll("[^a-z0-9]+", "_");
        item.addProperty("contenttype", "video");
        for (String field : new String[]{"id", "title", "description", "category", "pubDate"}) {
            item.addProperty(field, v.get(field).getAsString());
        }
        item.addProperty("section", v.get("category").getAsString());
        item.addProperty("largethumbnail", NEWS + "/images/" + key + "_384.png");
        item.add("images", images(key, 336, 384));
        return item;
    }

    /** The article page: its text and up to three related articles of the same feed. */
    private static JsonObject articlePage(JsonObject data, JsonObject a) {
        JsonObject page = feedItem(a);
        for (String field : new String[]{"author", "dateline"}) {
            page.addProperty(field, a.get(field).getAsString());
        }
        page.addProperty("desktopLink", NEWS + "/" + a.get("path").getAsString() + "/index.htm");
        JsonArray content = new JsonArray();
        for (JsonElement p : a.getAsJsonArray("content")) {
            JsonObject para = new JsonObject();
            para.addProperty("value", p.getAsString());
            content.add(para);
        }
        page.add("content", content);
        JsonArray related = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            if (o != a && o.get("feed").equals(a.get("feed")) && related.size() < 3) {
                JsonObject r = new JsonObject();
                r.addProperty("contentType", "article");
                r.addProperty("name", o.get("title").getAsString());
                r.addProperty("url", articleUrl(o));
                related.add(r);
            }
        }
        page.add("related", related);
        return page;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static List<JsonElement> sortedByDate(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        list.sort((x, y) -> {
            try {
                return rss.parse(y.getAsJsonObject().get("pubDate").getAsString())
                        .compareTo(rss.parse(x.getAsJsonObject().get("pubDate").getAsString()));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        });
        return list;
    }

    // ---- markets ----

    private static JsonObject marketsData() throws IOException {
        return StubServer.json("oldui/markets.json");
    }

    private static void markets(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubServer.query(ex);
        JsonObject data = marketsData();
        if (path.endsWith("/markets.asp")) {
            StubServer.sendJson(ex, marketsFeed(data));
        } else if (path.endsWith("/movers.asp")) {
            StubServer.sendJson(ex, movers(data, q));
        } else if (path.endsWith("/lookup.asp")) {
            String term = String.valueOf(q.get("symb")).trim().toUpperCase();
            JsonArray hits = new JsonArray();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("stocks").entrySet()) {
                String name = e.getValue().getAsJsonObject().get("name").getAsString();
                if (!term.isEmpty() && (e.getKey().startsWith(term) || name.toUpperCase().contains(term))) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("s", e.getKey());
                    hit.addProperty("n", name);
                    hits.add(hit);
                }
            }
            JsonArray outer = new JsonArray();
            outer.add(hits);
            JsonObject body = new JsonObject();
            body.add("data", outer);
            StubServer.send(ex, 200, "text/javascript", ("undefined(" + body + ");").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/quote.asp")) {
            StubServer.send(ex, 200, "text/xml", multiQuote(data, q.get("symb")).getBytes(StandardCharsets.UTF_8));
        } else if (path.contains("/chart/")) {
            chart(ex, data, q);
        } else if (path.contains("/api/mobile") && q.containsKey("symb")) {
            JsonObject stock = stock(data, q.get("symb"));
            if (stock == null) {
                StubServer.notFound(ex);
            } else {
                JsonObject out = new JsonObject();
                out.add("Api", stock);
                StubServer.sendJson(ex, out);
            }
        } else {
            StubServer.notFound(ex);
        }
    }

    private static double pct(JsonObject s) {
        double last = s.get("last").getAsDouble();
        double change = s.get("change").getAsDouble();
        return Math.round(change / (last - change) * 10000) / 100.0;
    }

    /** inSession from New York time: a weekday that is not a holiday, 9:30 to 16:00. */
    static boolean inSession(JsonObject data, Calendar ny) {
        int day = ny.get(Calendar.DAY_OF_WEEK);
        int minutes = ny.get(Calendar.HOUR_OF_DAY) * 60 + ny.get(Calendar.MINUTE);
        return !isHoliday(data, ny) && day != Calendar.SATURDAY && day != Calendar.SUNDAY
                && minutes >= 9 * 60 + 30 && minutes < 16 * 60;
    }

    static boolean isHoliday(JsonObject data, Calendar ny) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(NEW_YORK);
        String today = f.format(ny.getTime());
        for (JsonElement h : data.getAsJsonArray("holidays")) {
            if (today.equals(h.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject marketsFeed(JsonObject data) {
        Calendar ny = Calendar.getInstance(NEW_YORK);
        SimpleDateFormat generated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        generated.setTimeZone(NEW_YORK);
        JsonObject groups = data.getAsJsonObject("groups").deepCopy();
        JsonArray us = new JsonArray();
        for (String symbol : new String[]{"INDU", "COMP", "SPX"}) {
            JsonObject s = data.getAsJsonObject("stocks").getAsJsonObject(symbol);
            JsonObject quote = new JsonObject();
            quote.addProperty("symbol", symbol);
            quote.addProperty("last", s.get("last").getAsDouble());
            quote.addProperty("changePct", pct(s));
            quote.addProperty("inSession", String.valueOf(inSession(data, ny)));
            quote.addProperty("isHoliday", String.valueOf(isHoliday(data, ny)));
            us.add(quote);
        }
        JsonObject out = new JsonObject();
        JsonObject api = new JsonObject();
        JsonObject keys = new JsonObject();
        keys.addProperty("generatedTime", generated.format(ny.getTime()));
        api.add("keys", keys);
        JsonObject g = new JsonObject();
        g.add("Index_US", wrapQuotes(us));
        for (Map.Entry<String, JsonElement> e : groups.entrySet()) {
            JsonArray quotes = e.getValue().getAsJsonArray();
            if ("Currencies".equals(e.getKey())) {
                for (JsonElement c : quotes) {
                    // the inverse rate's change is the opposite of the pair's
                    JsonObject inverse = new JsonObject();
                    inverse.addProperty("changePct", -c.getAsJsonObject().get("changePct").getAsDouble());
                    c.getAsJsonObject().add("inverse", inverse);
                }
            }
            g.add(e.getKey(), wrapQuotes(quotes));
        }
        api.add("groups", g);
        out.add("Api", api);
        return out;
    }

    private static JsonObject wrapQuotes(JsonArray quotes) {
        JsonObject o = new JsonObject();
        o.add("quote", quotes);
        return o;
    }

    private static JsonObject movers(JsonObject data, Map<String, String> q) {
        boolean gainers = "pctGainers".equals(q.get("whatsMovingType"));
        boolean sp500 = "SP500".equals(q.get("rankingUniverse"));
        int count = Integer.parseInt(q.getOrDefault("numToShow", "5"));
        List<Map.Entry<String, JsonElement>> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("stocks").entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            if ((!sp500 || s.get("sp500").getAsBoolean()) && (gainers ? pct(s) > 0 : pct(s) < 0)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Double.compare(pct(b.getValue().getAsJsonObject()), pct(a.getValue().getAsJsonObject())));
        if (!gainers) {
            Collections.reverse(list);
        }
        JsonArray mover = new JsonArray();
        for (Map.Entry<String, JsonElement> e : list.subList(0, Math.min(count, list.size()))) {
            JsonObject s = e.getValue().getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("symbol", e.getKey());
            m.addProperty("company_name", s.get("name").getAsString());
            m.addProperty("last", s.get("last").getAsDouble());
            m.addProperty("changePct", pct(s));
            mover.add(m);
        }
        JsonObject movers = new JsonObject();
        movers.add("mover", mover);
        JsonObject wm = new JsonObject();
        wm.add("movers", movers);
        JsonObject out = new JsonObject();
        out.add("whatsMoving", wm);
        return out;
    }

    private static JsonObject stock(JsonObject data, String symbol) throws IOException {
        JsonObject s = data.getAsJsonObject("stocks").getAsJsonObject(symbol.trim().toUpperCase());
        if (s == null) {
            return null;
        }
        JsonObject api = new JsonObject();
        api.addProperty("companyName", s.get("name").getAsString());
        api.addProperty("value", String.format(Locale.US, "%.2f", s.get("last").getAsDouble()));
        api.addProperty("pctChange", pct(s));
        api.addProperty("change", s.get("change").getAsDouble());
        api.addProperty("high", String.format(Locale.US, "%.2f", s.get("high").getAsDouble()));
        api.addProperty("low", String.format(Locale.US, "%.2f", s.get("low").getAsDouble()));
        api.addProperty("volume", s.get("volume").getAsString());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        api.addProperty("lastTradeTimeUTC", utc.format(lastTrade()));
        JsonArray stories = new JsonArray();
        for (JsonElement e : newsData().getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.getAsJsonArray("symbols").contains(new com.google.gson.JsonPrimitive(symbol.trim().toUpperCase()))) {
                JsonObject story = new JsonObject();
                story.addProperty("contentType", "News");
                story.addProperty("name", a.get("title").getAsString());
                story.addProperty("url", NEWS + "/" + a.get("path").getAsString() + "/index.htm");
                stories.add(story);
            }
        }
        api.add("stories", stories);
        return api;
    }

    /** The last trade: now in session, else the latest 16:00 New York close on a weekday. */
    private static Date lastTrade() {
        Calendar ny = Calendar.getInstance(NEW_YORK);
        int minutes = ny.get(Calendar.HOUR_OF_DAY) * 60 + ny.get(Calendar.MINUTE);
        int day = ny.get(Calendar.DAY_OF_WEEK);
        if (day != Calendar.SATURDAY && day != Calendar.SUNDAY && minutes >= 9 * 60 + 30 && minutes < 16 * 60) {
            return ny.getTime();
        }
        if (minutes < 16 * 60) {
            ny.add(Calendar.DAY_OF_MONTH, -1);
        }
        while (ny.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || ny.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            ny.add(Calendar.DAY_OF_MONTH, -1);
        }
        ny.set(Calendar.HOUR_OF_DAY, 16);
        ny.set(Calendar.MINUTE, 0);
        ny.set(Calendar.SECOND, 0);
        return ny.getTime();
    }

    /** The quote XML: one market per known symbol, with its values and names. */
    private static String multiQuote(JsonObject data, String symbols) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><markets><marketType name=\"stocks\">");
        for (String symbol : String.valueOf(symbols).split(",")) {
            JsonObject s = data.getAsJsonObject("stocks").getAsJsonObject(symbol.trim().toUpperCase());
            if (s == null) {
                continue;
            }
            String name = s.get("name").getAsString().replace("&", "&amp;");
            xml.append("<market><symbol>").append(symbol.trim().toUpperCase()).append("</symbol>")
                    .append("<value label=\"TRDPRC_1\">").append(String.format(Locale.US, "%,.2f", s.get("last").getAsDouble())).append("</value>")
                    .append("<value label=\"PERCENT_CHANGE\">").append(pct(s)).append("</value>")
                    .append("<name type=\"long\">").append(name).append("</name>")
                    .append("<name type=\"short\">").append(name.split(" ")[0]).append("</name></market>");
        }
        return xml.append("</marketType></markets>").toString();
    }

    /** A line chart PNG of the symbol over numDays, from the previous close to the last price. */
    private static void chart(HttpExchange ex, JsonObject data, Map<String, String> q) throws IOException {
        JsonObject s = data.getAsJsonObject("stocks").getAsJsonObject(String.valueOf(q.get("symbol")).toUpperCase());
        if (s == null) {
            StubServer.notFound(ex);
            return;
        }
        int width = Integer.parseInt(q.getOrDefault("width", "400"));
        int height = Integer.parseInt(q.getOrDefault("height", "220"));
        int days = Integer.parseInt(q.getOrDefault("numDays", "1"));
        double last = s.get("last").getAsDouble();
        double start = last - s.get("change").getAsDouble() * Math.sqrt(days);
        int points = 40;
        java.util.Random random = new java.util.Random(s.get("name").getAsString().hashCode() * 31L + days);
        double[] series = new double[points];
        for (int i = 0; i < points; i++) {
            double trend = start + (last - start) * i / (points - 1);
            series[i] = i == points - 1 ? last : trend * (1 + (random.nextDouble() - 0.5) * 0.01 * Math.sqrt(days));
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : series) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(last >= start ? new Color(46, 139, 87) : new Color(204, 0, 0));
        g.setStroke(new BasicStroke(2));
        for (int i = 1; i < points; i++) {
            int x0 = (i - 1) * (width - 1) / (points - 1), x1 = i * (width - 1) / (points - 1);
            int y0 = (int) ((max - series[i - 1]) / (max - min + 1e-9) * (height - 10)) + 5;
            int y1 = (int) ((max - series[i]) / (max - min + 1e-9) * (height - 10)) + 5;
            g.drawLine(x0, y0, x1, y1);
        }
        g.dispose();
        sendPng(ex, img);
    }

    private static void sendPng(HttpExchange ex, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.send(ex, 200, "image/png", out.toByteArray());
    }

    private static void image(HttpExchange ex, Color color, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        sendPng(ex, img);
    }

    // ---- ads ----

    /** The first ad of ads.json for the requested position and rollup, as the ad server's XML. */
    private static void ad(HttpExchange ex) throws IOException {
        // the ad request carries its parameters in the path: /html.ng/site=...&cnn_money_rollup=...
        Map<String, String> p = new java.util.HashMap<>();
        String raw = ex.getRequestURI().getRawPath().substring("/html.ng/".length());
        if (ex.getRequestURI().getRawQuery() != null) {
            raw += "&" + ex.getRequestURI().getRawQuery();
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String position = p.get("cnn_money_position");
        String rollup = p.get("cnn_money_rollup");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><requestresponse><zoneresponse><ad_img>");
        for (JsonElement e : StubServer.json("oldui/ads.json").getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            JsonArray rollups = ad.getAsJsonArray("rollups");
            boolean fits = rollups.contains(new com.google.gson.JsonPrimitive("*"))
                    || (rollup != null && rollups.contains(new com.google.gson.JsonPrimitive(rollup)));
            if (fits && ad.get("position").getAsString().equals(position)) {
                String name = ad.get("name").getAsString();
                xml.append("<adimage><type>").append(ad.get("type").getAsString()).append("</type>")
                        .append("<width>").append(ad.get("width").getAsInt()).append("</width>")
                        .append("<height>").append(ad.get("height").getAsInt()).append("</height>")
                        .append("<path>").append(ADS).append("/images/").append(name).append(".png</path>")
                        .append("<click>").append(ADS).append("/click?ad=").append(name).append("</click>")
                        .append("<imp>").append(ADS).append("/imp?ad=").append(name).append("</imp></adimage>");
                break;
            }
        }
        StubServer.send(ex, 200, "text/xml", xml.append("</ad_img></zoneresponse></requestresponse>").toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void adImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        for (JsonElement e : StubServer.json("oldui/ads.json").getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (name.equals(ad.get("name").getAsString())) {
                JsonArray c = ad.getAsJsonArray("color");
                image(ex, new Color(c.get(0).getAsInt(), c.get(1).getAsInt(), c.get(2).getAsInt()),
                        ad.get("width").getAsInt(), ad.get("height").getAsInt());
                return;
            }
        }
        StubServer.notFound(ex);
    }

    // ---- Notify and Tallavex ----

    private static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static synchronized void notify(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        String token = req.has("deviceToken") && !req.get("deviceToken").isJsonNull() ? req.get("deviceToken").getAsString() : null;
        String action = req.get("action").getAsString();
        if (token == null || !"C2DM".equals(req.get("platform").getAsString())) {
            StubServer.send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("registerApp".equals(action)) {
            devices.putIfAbsent(token, ConcurrentHashMap.newKeySet());
        } else if ("unregisterApp".equals(action)) {
            devices.remove(token);
        } else if (("registerFeatures".equals(action) || "unregisterFeatures".equals(action)) && devices.containsKey(token)) {
            for (JsonElement f : req.getAsJsonArray("features")) {
                String name = f.getAsJsonObject().get("name").getAsString();
                if ("registerFeatures".equals(action)) {
                    devices.get(token).add(name);
                } else {
                    devices.get(token).remove(name);
                }
            }
        } else {
            StubServer.send(ex, 404, "text/plain", "unknown device or action".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** The Tallavex posts received: a profile with its events. */
    public static List<JsonObject> analyticsPosts() {
        List<JsonObject> out = new ArrayList<>();
        for (String post : new ArrayList<>(analytics)) {
            out.add(JsonParser.parseString(post).getAsJsonObject());
        }
        return out;
    }

    private static void analytics(HttpExchange ex) throws IOException {
        JsonObject post = body(ex);
        if (!post.has("Events")) {
            StubServer.send(ex, 400, "text/plain", "ERROR no events".getBytes(StandardCharsets.UTF_8));
            return;
        }
        analytics.add(post.toString());
        StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }
}
