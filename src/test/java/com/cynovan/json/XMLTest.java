/*
 * Tests the package's XML-to-JSON conversion and its JSON parsing and writing. adimages converts
 * an ad response, passes it through text and walks down to ad_img. The tests check that repeated
 * elements become arrays while a single one stays an object, and that attributes sit beside a
 * "content" key. They also check that JSON text with whitespace and escapes parses and writes
 * back, and that malformed JSON or mismatched XML tags throw JSONException.
 */
package com.cynovan.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The ad server's and the quote feed's XML read as JSON, and JSON text parsed and written. */
public class XMLTest {

    /**
     * %s takes one or more adimage elements; the XML declaration and comment before the root must
     * be skipped by the converter.
     */
    private static final String AD = "<?xml version=\"1.0\"?><!-- served -->"
            + "<requestresponse><zoneresponse><ad_img>%s</ad_img></zoneresponse></requestresponse>";
    /**
     * The two %d fill width and height; the &amp; in the click URL must come out as a plain &.
     */
    private static final String IMAGE = "<adimage><type>JPG</type><width>%d</width><height>%d</height>"
            + "<path>http://img/a.jpg</path><click>http://c?a=1&amp;b=2</click><imp>http://i</imp></adimage>";

    /** Reads the way AdView.onSuccess does: through text, then down to adimage. */
    private static JSONObject adimages(String xml) throws Exception {
        // Converting to text and parsing again means the values read are those a parser produces
        // from that text.
        JSONObject wrapper = new JSONObject(XML.toJSONObject(xml).toString());
        return wrapper.getJSONObject("requestresponse").getJSONObject("zoneresponse").getJSONObject("ad_img");
    }

    @Test
    public void adServerImagesComeAsArrayOrSingleObject() throws Exception {
        // Two adimage siblings in one ad_img become an array of length 2; index 1 is the 320 by 50
        // image.
        JSONObject several = adimages(String.format(AD, String.format(IMAGE, 300, 250) + String.format(IMAGE, 320, 50)));
        JSONArray array = several.getJSONArray("adimage");
        assertEquals(2, array.length());
        JSONObject second = (JSONObject) array.get(1);
        assertEquals("JPG", second.getString("type"));
        assertEquals(320, second.getInt("width"));
        assertEquals(50, second.getInt("height"));
        assertEquals("http://c?a=1&b=2", second.getString("click"));
        // optString on an absent key returns "" instead of throwing.
        assertEquals("", second.optString("threeppath"));

        // With a single adimage the key holds an object, so getJSONArray throws and getJSONObject
        // must be used.
        JSONObject one = adimages(String.format(AD, String.format(IMAGE, 480, 75)));
        try {
            one.getJSONArray("adimage");
            fail("a single adimage is not an array");
        } catch (JSONException expected) {
        }
        assertEquals(75, one.getJSONObject("adimage").getInt("height"));
    }

    @Test
    public void quoteFeedKeepsAttributesBesideContent() throws Exception {
        String xml = "<markets><marketType><market><symbol>F</symbol>"
                + "<value label=\"TRDPRC_1\">1,234.50</value><value label=\"PERCENT_CHANGE\">-0.25</value>"
                + "<name type=\"short\">Ford</name><name type=\"long\">Ford Motor Co</name>"
                + "</market></marketType></markets>";
        JSONObject market = new JSONObject(XML.toJSONObject(xml).toString())
                .getJSONObject("markets").getJSONObject("marketType").getJSONObject("market");

        // Repeated value elements become an array; each keeps its label attribute and puts its
        // text under "content".
        JSONArray values = market.getJSONArray("value");
        JSONObject last = (JSONObject) values.get(0);
        assertEquals("TRDPRC_1", last.getString("label"));
        try {
            // "1,234.50" is not a number, so getDouble throws and the text is kept as is, while
            // "-0.25" converts to a double.
            last.getDouble("content");
            fail("a number with a comma stays text");
        } catch (JSONException expected) {
        }
        assertEquals("1,234.50", last.getString("content"));
        assertEquals(-0.25, ((JSONObject) values.get(1)).getDouble("content"), 0);
        // Index 1 of the repeated name elements is the one with type long.
        assertEquals("Ford Motor Co", ((JSONObject) market.getJSONArray("name").get(1)).getString("content"));
        assertEquals("F", market.getString("symbol"));
    }

    @Test
    public void jsonTextParsesAndWritesBack() throws Exception {
        String text = "{\"title\":\"A \\\"quoted\\\" line\\n\\u00e9\",\"n\":[1,2.5,-3,true,null],\"o\":{\"k\":\"</b>\"}}";
        // Padding around every comma and both ends checks that whitespace between tokens is
        // skipped.
        JSONObject parsed = new JSONObject(" " + text.replace(",", " , ") + " ");
        assertEquals("A \"quoted\" line\n\u00e9", parsed.getString("title"));
        assertEquals(2.5, ((Number) parsed.getJSONArray("n").get(1)).doubleValue(), 0);
        // On output é stays unescaped, the quote and newline are escaped again, and a slash after
        // "<" is written as "<\/".
        assertEquals("{\"title\":\"A \\\"quoted\\\" line\\n\u00e9\",\"n\":[1,2.5,-3,true,null],\"o\":{\"k\":\"<\\/b>\"}}",
                parsed.toString());

        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(new JSONObject("{\"s\":\"AAPL\"}"));
        // A JSONArray built from a List holds each element as a JSONObject and prints it as nested
        // JSON.
        assertEquals("[{\"s\":\"AAPL\"}]", new JSONArray(list).toString());

        JSONStringer stringer = new JSONStringer();
        stringer.object().key("a").value(new JSONString() {
            public String toJSONString() {
                return "[7]";
            }
        });
        // toString returns null until the outer object is ended; a JSONString value is written
        // raw, so "[7]" appears unquoted, and 1.50 is written as 1.5.
        assertNull(stringer.toString());
        stringer.key("b").value(1.50).endObject();
        assertEquals("{\"a\":[7],\"b\":1.5}", stringer.toString());
    }

    @Test
    public void malformedTextIsRefused() {
        // These fail for four reasons: an array is not an object, a closing brace is missing, a
        // colon is missing, and an array is closed by a brace.
        for (String json : new String[] { "[1]", "{\"a\":1", "{\"a\" 1}", "{\"a\":[1}" }) {
            try {
                new JSONObject(json);
                fail(json);
            } catch (JSONException expected) {
            }
        }
        try {
            // b is never closed before a ends, so the converter throws JSONException.
            XML.toJSONObject("<a><b>x</a>");
            fail("mismatched tags");
        } catch (JSONException expected) {
        }
    }
}
