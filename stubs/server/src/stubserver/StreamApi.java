package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the stream app's servers: config, streams (a home stream made from the streams
 * asked for), the stream tree, market sections, multi-quote, company details, charts, search,
 * onboarding, alerts, campaigns and placeholder images, all made from the files in
 * stubs/server/data.
 */
final class StreamApi {

    static final String API = "https://api.streamapp.example";
    private static final String NEWS = "http://www.newsportal.example";
    private static final String[] DEFAULT_HOME = {"top_stories", "markets_now"};

    private StreamApi() {
    }

    static void register() {
        String api = "api.streamapp.example";
        StubServer.route(api, "/", ex -> {
            if ("/".equals(ex.getRequestURI().getPath())) {
                StubServer.sendJson(ex, StubServer.json("config.json"));
            } else {
                StubServer.notFound(ex);
            }
        });
        StubServer.route(api, "/streams/", ex -> {
            JsonObject src = findStream(lastSegment(ex));
            if (src == null) {
                StubServer.notFound(ex);
            } else {
                StubServer.sendJson(ex, stream(src));
            }
        });
        StubServer.route(api, "/home", ex -> StubServer.sendJson(ex, home(StubServer.query(ex).get("streams"))));
        StubServer.route(api, "/tree", ex -> StubServer.sendJson(ex, tree()));
        StubServer.route("backend-demo.streamapp.example", "/add-streams-tree", ex -> StubServer.sendJson(ex, tree()));
        StubServer.route(api, "/markets", ex -> StubServer.sendJson(ex, markets()));
        StubServer.route(api, "/search/", ex -> StubServer.sendJson(ex,
                search(lastSegment(ex), StubServer.query(ex).get("q"))));
        StubServer.route(api, "/onboarding", ex -> StubServer.sendJson(ex, StubServer.json("onboarding.json")));
        StubServer.route(api, "/alerts", ex -> StubServer.sendJson(ex, alerts(StubServer.query(ex).get("streams"))));
        StubServer.route(api, "/campaigns", ex -> StubServer.sendJson(ex, campaigns()));
        StubServer.route(api, "/images/", ex -> StubServer.send(ex, 200, "image/png", StubServer.data("placeholder.png")));
        StubServer.route(api, "/video/", ex -> StubServer.send(ex, 200, "video/mp4", new byte[0]));
        StubServer.route(api, "/anonymous_registration", ex -> {
            JsonObject id = new JsonObject();
            id.addProperty("id", UUID.randomUUID().toString());
            StubServer.sendJson(ex, id);
        });
        StubServer.route(api, "/my_streams", ex -> {
            JsonObject mine = new JsonObject();
            mine.addProperty("count", 0);
            mine.add("invalid_stream_ids", new JsonArray());
            mine.add("user_streams", new JsonArray());
            StubServer.sendJson(ex, mine);
        });
        for (String host : new String[]{"quotes.example", "markets.newsportal.example"}) {
            StubServer.route(host, "/services/mobile/quote-multiformat.asp",
                    ex -> StubServer.sendJson(ex, multiQuote(StubServer.query(ex).get("symb"))));
        }
        for (String host : new String[]{"markets.api.example", "markets.newsportal.example"}) {
            StubServer.route(host, "/services/api/mobile/companydetails.asp", ex -> {
                JsonObject details = companyDetails(StubServer.query(ex).get("symb"));
                if (details == null) {
                    StubServer.notFound(ex);
                } else {
                    StubServer.sendJson(ex, details);
                }
            });
        }
        for (String host : new String[]{"markets.money.cynovan.com", "markets.newsportal.example"}) {
            StubServer.route(host, "/Marketsdata/webapi/Charting", ex -> StubServer.sendJson(ex, chart(StubServer.query(ex))));
        }
        StubServer.route("www.newsportal.example", "/", ex -> StubServer.send(ex, 200, "text/html", StubServer.data("page.html")));
    }

    private static String lastSegment(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- streams and cards

    private static JsonObject findStream(String id) throws IOException {
        for (JsonElement e : StubServer.json("streams.json").getAsJsonArray("streams")) {
            if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stream as the app reads it; its cards carry its id. */
    private static JsonObject stream(JsonObject src) throws IOException {
        String id = src.get("id").getAsString();
        JsonObject out = streamHead(src);
        JsonArray cards = new JsonArray();
        for (JsonElement c : src.getAsJsonArray("cards")) {
            cards.add(card(c.getAsJsonObject(), id, c.getAsJsonObject().get("id").getAsString()));
        }
        out.add("cards", cards);
        return out;
    }

    private static JsonObject streamHead(JsonObject src) {
        String id = src.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("url", API + "/streams/" + id);
        out.addProperty("name", src.get("name").getAsString());
        out.addProperty("is_data_only", src.has("is_data_only") && src.get("is_data_only").getAsBoolean());
        out.addProperty("ticker_symbol", src.has("ticker_symbol") ? src.get("ticker_symbol").getAsString() : "");
        out.add("image", images(id, 100, 100, 400, 400));
        if (src.has("sponsored")) {
            out.add("entitlement_image", images(id + "_sponsor", 115, 35));
        }
        out.addProperty("created", "2026-01-05T09:00:00.000000Z");
        out.addProperty("modified", "2026-12-12T09:00:00.000000Z");
        out.addProperty("ad_unit", src.has("ad_unit") ? src.get("ad_unit").getAsString() : "");
        out.addProperty("branding", "");
        return out;
    }

    /** The home stream: the cards of each stream asked for, in that order, attributed to it. */
    private static JsonObject home(String streams) throws IOException {
        List<String> ids = streams == null || streams.trim().isEmpty()
                ? Arrays.asList(DEFAULT_HOME) : Arrays.asList(streams.split(","));
        JsonObject out = new JsonObject();
        out.addProperty("id", "home");
        out.addProperty("url", API + "/home");
        out.addProperty("name", "Home");
        out.addProperty("is_data_only", false);
        out.add("image", new JsonArray());
        JsonArray cards = new JsonArray();
        for (String id : ids) {
            JsonObject src = findStream(id.trim());
            if (src == null) {
                continue;
            }
            for (JsonElement c : src.getAsJsonArray("cards")) {
                JsonObject card = card(c.getAsJsonObject(), "home", "home_" + c.getAsJsonObject().get("id").getAsString());
                JsonObject attribution = new JsonObject();
                attribution.addProperty("stream", src.get("id").getAsString());
                card.add("attribution", attribution);
                cards.add(card);
            }
        }
        out.add("cards", cards);
        return out;
    }

    private static JsonObject card(JsonObject src, String streamId, String cardId) throws IOException {
        JsonObject c = src.deepCopy();
        String type = c.get("card_type").getAsString();
        c.addProperty("id", cardId);
        c.addProperty("stream", streamId);
        c.addProperty("url", API + "/cards/" + cardId);
        c.addProperty("show_published_timestamp", true);
        if (c.has("baselink")) {
            JsonObject bl = c.getAsJsonObject("baselink");
            String contentId = bl.get("id").getAsString();
            String published = bl.has("published") ? bl.get("published").getAsString() : "2026-12-12T09:00:00.000000Z";
            bl.addProperty("card_type", type);
            bl.addProperty("content_url", NEWS + "/news/" + contentId + ".html");
            bl.addProperty("share_url", NEWS + "/news/" + contentId + ".html");
            bl.addProperty("published", published);
            bl.addProperty("created", published);
            bl.addProperty("modified", published);
            bl.addProperty("is_published", true);
            c.addProperty("created", published);
            c.addProperty("modified", published);
            if (type.equals("article") || type.equals("video") || type.equals("stream_promo")) {
                bl.add("image", images(contentId, 800, 450, 800, 987));
            }
            if (bl.has("video")) {
                bl.getAsJsonObject("video").addProperty("url", API + "/video/" + contentId + ".mp4");
            }
        }
        if (c.has("tickers")) {
            JsonArray markets = new JsonArray();
            for (JsonElement t : c.remove("tickers").getAsJsonArray()) {
                JsonObject m = marketItem(t.getAsString());
                if (m != null) {
                    markets.add(m);
                }
            }
            c.add("markets", markets);
        }
        return c;
    }

    private static JsonArray images(String owner, int... sizes) {
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < sizes.length; i += 2) {
            JsonObject img = new JsonObject();
            img.addProperty("url", API + "/images/" + owner + "/" + sizes[i] + "x" + sizes[i + 1] + ".png");
            img.addProperty("width", sizes[i]);
            img.addProperty("height", sizes[i + 1]);
            out.add(img);
        }
        return out;
    }

    // ---- tree, markets, alerts, campaigns

    private static JsonObject tree() throws IOException {
        return treeNode(StubServer.json("tree.json"));
    }

    private static JsonObject treeNode(JsonObject node) throws IOException {
        if ("stream".equals(node.get("type").getAsString())) {
            JsonObject head = streamHead(findStream(node.get("id").getAsString()));
            head.addProperty("type", "stream");
            return head;
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", node.get("id").getAsString());
        out.addProperty("type", "category");
        out.addProperty("name", node.get("name").getAsString());
        JsonArray children = new JsonArray();
        if (node.has("children")) {
            for (JsonElement child : node.getAsJsonArray("children")) {
                children.add(treeNode(child.getAsJsonObject()));
            }
        }
        out.add("children", children);
        return out;
    }

    /** The market sections; each card's quote is looked up by its ticker. */
    private static JsonObject markets() throws IOException {
        JsonObject data = StubServer.json("markets.json");
        for (JsonElement s : data.getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            JsonArray cards = new JsonArray();
            for (JsonElement e : section.getAsJsonArray("cards")) {
                JsonObject card = card(e.getAsJsonObject(), section.get("id").getAsString(),
                        e.getAsJsonObject().get("id").getAsString());
                if (card.has("ticker_symbol")) {
                    JsonArray markets = new JsonArray();
                    JsonObject m = marketItem(card.get("ticker_symbol").getAsString());
                    if (m != null) {
                        markets.add(m);
                    }
                    card.add("markets", markets);
                }
                cards.add(card);
            }
            section.add("cards", cards);
        }
        return data;
    }

    /** The alerts sent to any of the streams asked for, newest first as in the file. */
    private static JsonObject alerts(String streams) throws IOException {
        Set<String> asked = new HashSet<>();
        if (streams != null) {
            for (String s : streams.split(",")) {
                asked.add(s.trim().toLowerCase());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : StubServer.json("alerts.json").getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            JsonArray alertStreams = new JsonArray();
            boolean chosen = false;
            for (JsonElement id : alert.getAsJsonArray("streams")) {
                chosen |= asked.contains(id.getAsString().toLowerCase());
                JsonObject src = findStream(id.getAsString());
                JsonObject st = new JsonObject();
                st.addProperty("id", id.getAsString());
                st.addProperty("name", src != null ? src.get("name").getAsString() : "Home");
                st.add("image", src != null ? images(id.getAsString(), 100, 100, 400, 400) : new JsonArray());
                alertStreams.add(st);
            }
            if (chosen) {
                JsonObject a = new JsonObject();
                String content = alert.get("content_id").getAsString();
                a.addProperty("id", alert.get("id").getAsString());
                a.addProperty("text", alert.get("text").getAsString());
                a.add("streams", alertStreams);
                a.addProperty("sent", alert.get("sent").getAsString());
                a.addProperty("share_url", NEWS + "/news/" + content + ".html");
                a.addProperty("content_url", NEWS + "/news/" + content + ".html");
                out.add(a);
            }
        }
        JsonObject result = new JsonObject();
        result.add("alerts", out);
        return result;
    }

    private static JsonObject campaigns() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : StubServer.json("campaigns.json").getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject head = streamHead(findStream(c.get("stream").getAsString()));
            head.remove("image");
            c.add("stream", head);
            out.add(c);
        }
        JsonObject result = new JsonObject();
        result.add("campaigns", out);
        return result;
    }

    // ---- search

    /**
     * kind "symbols": quotes whose symbol or company name holds every word of the term; "streams":
     * streams whose name holds it; "market": both. Symbols and data-only streams carry "data_only".
     */
    private static JsonObject search(String kind, String term) throws IOException {
        String[] words = (term == null ? "" : term.toLowerCase()).trim().split("\\s+");
        JsonArray hits = new JsonArray();
        if (!kind.equals("streams")) {
            for (Map.Entry<String, JsonElement> q : StubServer.json("quotes.json").entrySet()) {
                String name = q.getValue().getAsJsonObject().get("company_name").getAsString();
                if (matches(words, q.getKey() + " " + name)) {
                    JsonObject fields = new JsonObject();
                    fields.addProperty("symbol", q.getKey());
                    fields.addProperty("stream_name", name);
                    fields.addProperty("url", API + "/streams/" + q.getKey().toLowerCase());
                    fields.addProperty("thumbnail", "");
                    // the app reads a "data_only" key as "a symbol", whatever its value
                    fields.addProperty("data_only", true);
                    hits.add(hit(q.getKey(), fields));
                }
            }
        }
        if (!kind.equals("symbols")) {
            for (JsonElement e : StubServer.json("streams.json").getAsJsonArray("streams")) {
                JsonObject s = e.getAsJsonObject();
                String id = s.get("id").getAsString();
                if (matches(words, s.get("name").getAsString())) {
                    JsonObject fields = new JsonObject();
                    fields.addProperty("stream_name", s.get("name").getAsString());
                    fields.addProperty("symbol", s.has("ticker_symbol") ? s.get("ticker_symbol").getAsString() : "");
                    if (s.has("is_data_only") && s.get("is_data_only").getAsBoolean()) {
                        fields.addProperty("data_only", true);
                    }
                    fields.addProperty("url", API + "/streams/" + id);
                    fields.addProperty("thumbnail", API + "/images/" + id + "/100x100.png");
                    hits.add(hit(id, fields));
                }
            }
        }
        JsonObject hitObj = new JsonObject();
        hitObj.add("hit", hits);
        JsonObject out = new JsonObject();
        out.add("hits", hitObj);
        return out;
    }

    private static boolean matches(String[] words, String text) {
        String t = text.toLowerCase();
        for (String w : words) {
            if (w.isEmpty() || !t.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject hit(String id, JsonObject fields) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", id);
        hit.addProperty("url", fields.get("url").getAsString());
        hit.add("fields", fields);
        return hit;
    }

    // ---- quotes and charts (all from quotes.json)

    private static JsonObject quote(String symbol) throws IOException {
        JsonObject all = StubServer.json("quotes.json");
        for (Map.Entry<String, JsonElement> q : all.entrySet()) {
            if (symbol != null && q.getKey().equalsIgnoreCase(symbol.trim())) {
                return q.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static double num(JsonObject q, String key) {
        return q.get(key).getAsDouble();
    }

    /** A figure as the quote feeds give it: a fall with its "-", a rise bare, since the app signs
     * a rise itself (the stock detail from the percentage, a market card from its direction). */
    private static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** A card's preformatted percentage (change_percent, change_formatted), a rise with its "+". */
    private static String signed(double d) {
        return (d >= 0 ? "+" : "") + fmt(d);
    }

    private static double change(JsonObject q) {
        return num(q, "price") - num(q, "prev_close");
    }

    private static double pct(JsonObject q) {
        return change(q) / num(q, "prev_close") * 100;
    }

    private static double ytdPct(JsonObject q) {
        return (num(q, "price") / num(q, "year_ago") - 1) * 100;
    }

    /** One row of a card's "markets". */
    private static JsonObject marketItem(String symbol) throws IOException {
        JsonObject q = quote(symbol);
        if (q == null) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("ticker_symbol", symbol);
        m.addProperty("label", q.get("company_name").getAsString());
        m.addProperty("subtitle", q.get("exchange").getAsString());
        m.addProperty("value", fmt(num(q, "price")));
        m.addProperty("change_value", fmt(change(q)));
        m.addProperty("change_percent", signed(pct(q)) + "%");
        m.addProperty("change_direction", change(q) > 0 ? "1" : change(q) < 0 ? "-1" : "0");
        m.addProperty("change_formatted", signed(pct(q)));
        m.addProperty("detail", true);
        m.addProperty("in_session", false);
        m.addProperty("last_trade_time", "4:00pm ET");
        return m;
    }

    private static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JsonObject multiQuote(String symbols) throws IOException {
        JsonArray market = new JsonArray();
        for (String s : (symbols == null ? "" : symbols).split("[, ]+")) {
            JsonObject q = quote(s);
            if (q == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("symbol", s.trim().toUpperCase());
            o.addProperty("display_name", s.trim().toUpperCase());
            o.addProperty("company_name", q.get("company_name").getAsString());
            o.addProperty("exchange", q.get("exchange").getAsString());
            o.addProperty("realtime", "1");
            o.addProperty("percent_change", fmt(pct(q)));
            o.addProperty("trdprc_1", fmt(num(q, "price")));
            o.addProperty("change", fmt(change(q)));
            o.addProperty("trd_date", now("MM/dd/yyyy"));
            o.addProperty("yield", q.get("dividend_yield").getAsString());
            o.addProperty("trdtim_1", "16:00");
            o.addProperty("hst_close", fmt(num(q, "prev_close")));
            o.addProperty("actvol_1", q.get("volume").getAsString());
            o.addProperty("high52wk", fmt(num(q, "high52")));
            o.addProperty("low52wk", fmt(num(q, "low52")));
            o.addProperty("pe_ratio", q.get("pe").getAsString());
            o.addProperty("market_cap", q.get("market_cap").getAsString());
            o.addProperty("ytdChangePct", fmt(ytdPct(q)));
            o.addProperty("ytdPrice", fmt(num(q, "year_ago")));
            market.add(o);
        }
        JsonObject keys = new JsonObject();
        keys.addProperty("outputFormat", "json");
        keys.addProperty("generatedTime", now("yyyy-MM-dd HH:mm:ss"));
        keys.addProperty("generatedTimeUTC", now("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        JsonObject marketObj = new JsonObject();
        marketObj.add("market", market);
        JsonArray markets = new JsonArray();
        markets.add(marketObj);
        JsonObject api = new JsonObject();
        api.add("keys", keys);
        api.add("markets", markets);
        JsonObject out = new JsonObject();
        out.add("mobileAPI", api);
        return out;
    }

    private static JsonObject companyDetails(String symbol) throws IOException {
        JsonObject q = quote(symbol);
        if (q == null) {
            return null;
        }
        String t = symbol.trim().toUpperCase();
        String time = now("yyyy-MM-dd'T'HH:mm:ss'Z'");
        JsonObject keys = new JsonObject();
        keys.addProperty("generatedTime", now("yyyy-MM-dd HH:mm:ss"));
        keys.addProperty("generatedTimeUTC", time);
        JsonObject api = new JsonObject();
        api.add("keys", keys);
        api.addProperty("dataType", "INDEX".equals(q.get("exchange").getAsString()) ? "index" : "equity");
        api.addProperty("ticker", t);
        api.addProperty("exchange", q.get("exchange").getAsString());
        api.addProperty("companyName", q.get("company_name").getAsString());
        api.addProperty("wsodIssue", String.valueOf(Math.abs(t.hashCode())));
        api.addProperty("lastTradeTime", "4:00pm ET");
        api.addProperty("lastTradeTimeUTC", time);
        api.addProperty("value", fmt(num(q, "price")));
        api.addProperty("change", fmt(change(q)));
        api.addProperty("pctChange", fmt(pct(q)));
        api.addProperty("high", fmt(num(q, "high")));
        api.addProperty("low", fmt(num(q, "low")));
        api.addProperty("volume", q.get("volume").getAsString());
        api.addProperty("volume90D", q.get("avg_volume").getAsString());
        api.addProperty("ytdChangePct", fmt(ytdPct(q)));
        api.addProperty("yearAgoPrice", fmt(num(q, "year_ago")));
        api.addProperty("inSession", "false");
        api.addProperty("detailChart", "https://markets.money.cynovan.com/Marketsdata/webapi/Charting?symbol[]=" + t + "&NumDays=28");
        api.addProperty("thumbnailChart", "https://markets.money.cynovan.com/Marketsdata/webapi/Charting?symbol[]=" + t + "&Period=1&NumDays=1");
        JsonObject ext = new JsonObject();
        ext.addProperty("label", "After hours");
        ext.addProperty("lastTradeTime", "8:00pm ET");
        ext.addProperty("lastTradeTimeUTC", time);
        ext.addProperty("value", fmt(num(q, "price")));
        ext.addProperty("change", "0.00");
        ext.addProperty("pctChange", "0.00");
        ext.addProperty("inSession", "false");
        api.add("extendedHours", ext);
        JsonObject today = new JsonObject();
        today.addProperty("previousClose", fmt(num(q, "prev_close")));
        today.addProperty("todaysOpen", fmt(num(q, "open")));
        today.addProperty("daysRange", fmt(num(q, "low")) + " - " + fmt(num(q, "high")));
        today.addProperty("volume", q.get("volume").getAsString());
        today.addProperty("averageVolume", q.get("avg_volume").getAsString());
        today.addProperty("marketCap", q.get("market_cap").getAsString());
        today.addProperty("dividendYield", q.get("dividend_yield").getAsString());
        api.add("todaysTrading", today);
        JsonObject growth = new JsonObject();
        growth.addProperty("earningsGrowthPrevYr", "");
        growth.addProperty("earningsGrowthNxtYr", "");
        growth.addProperty("earningsGrowthNxt5Yr", "");
        growth.addProperty("revenueGrowthPrevYr", "");
        growth.addProperty("peRatio", q.get("pe").getAsString());
        growth.addProperty("priceSales", "");
        growth.addProperty("priceBook", "");
        api.add("growthValuation", growth);
        JsonObject out = new JsonObject();
        out.add("Api", api);
        return out;
    }

    /**
     * A price path for each symbol[] over NumDays (one day: a point every "interval" minutes of a
     * 6.5 hour session), from the earlier price towards today's close.
     */
    private static JsonObject chart(Map<String, String> params) throws IOException {
        int days = params.containsKey("NumDays") ? Integer.parseInt(params.get("NumDays")) : 1;
        int interval = params.containsKey("interval") ? Math.max(1, Integer.parseInt(params.get("interval"))) : 5;
        int points = days <= 1 ? 390 / interval + 1 : Math.min(days, 260);
        long stepMs = days <= 1 ? interval * 60000L : days * 86400000L / points;
        JsonObject symbols = new JsonObject();
        JsonArray invalid = new JsonArray();
        String list = params.containsKey("symbol[]") ? params.get("symbol[]") : "";
        for (String s : list.split(",")) {
            JsonObject q = quote(s);
            if (q == null) {
                invalid.add(s);
                continue;
            }
            double end = num(q, "price");
            double start = days <= 1 ? num(q, "prev_close") : end + (num(q, "year_ago") - end) * Math.min(days, 365) / 365.0;
            double wiggle = Math.abs(end - start) * 0.15 + end * 0.002;
            JsonArray values = new JsonArray();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int i = 0; i < points; i++) {
                double f = points == 1 ? 1 : i / (double) (points - 1);
                double v = i == points - 1 ? end : start + (end - start) * f + wiggle * Math.sin(i * 0.7 + s.length());
                v = Math.round(v * 100) / 100.0;
                values.add(v);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.set(Calendar.HOUR_OF_DAY, 14);
            c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            long first = c.getTimeInMillis() - (days <= 1 ? 0 : (points - 1) * stepMs);
            JsonArray dates = new JsonArray();
            for (int i = 0; i < points; i++) {
                dates.add(f.format(new Date(first + i * stepMs)));
            }
            JsonObject series = new JsonObject();
            series.addProperty("elementID", "price");
            series.addProperty("provider", "stand-in");
            series.addProperty("min", min);
            series.addProperty("max", max);
            series.add("values", values);
            series.addProperty("utcOffsetMinutes", -300);
            series.addProperty("currency", "USD");
            JsonArray seriesArr = new JsonArray();
            seriesArr.add(series);
            JsonObject segment = new JsonObject();
            segment.addProperty("flagType", 0);
            segment.addProperty("beginPos", 0);
            segment.add("flagNames", new JsonArray());
            segment.addProperty("localDateTime", f.format(new Date(first - 5 * 3600000L)));
            segment.addProperty("utcDateTime", f.format(new Date(first)));
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonObject sym = new JsonObject();
            sym.add("Series", seriesArr);
            sym.add("Dates", dates);
            sym.add("Segments", segments);
            symbols.add(s.trim(), sym);
        }
        JsonObject out = new JsonObject();
        out.add("Symbols", symbols);
        out.add("InvalidSymbols", invalid);
        return out;
    }
}
