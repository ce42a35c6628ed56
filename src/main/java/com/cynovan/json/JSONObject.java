package com.cynovan.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSONObject is an unordered collection of name/value pairs. The constructor
 * parses a JSON text; the <code>get</code> methods return the value with the
 * type asked for and throw a JSONException when it is missing or of another
 * kind; <code>toString</code> produces the JSON text.
 */
public class JSONObject {

	/**
	 * The value of a JSON <code>null</code>, since Java's null means "no such key".
	 */
	public static final Object NULL = new Object() {
		@Override
		public String toString() {
			return "null";
		}
	};

	/**
	 * Insertion order is kept, so toString writes keys in the order they were parsed or added.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Construct a JSONObject from a source JSON text string.
	 * 
	 * @param source
	 *            A string beginning with <code>{</code> and ending with <code>}</code>.
	 * @throws JSONException
	 *             If there is a syntax error in the source string.
	 */
	public JSONObject(String source) throws JSONException {
		this(new JSONTokener(source));
	}

	JSONObject(JSONTokener x) throws JSONException {
		if (x.nextClean() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		for (;;) {
			char c = x.nextClean();
			if (c == 0) {
				throw x.syntaxError("A JSONObject text must end with '}'");
			}
			if (c == '}') {
				return;
			}
			x.back();
			// The key is read as any value and turned into text, so unquoted keys such as a or 1
			// work.
			String key = x.nextValue().toString();
			if (x.nextClean() != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			// A repeated key replaces the earlier value here, unlike accumulate.
			map.put(key, x.nextValue());
			c = x.nextClean();
			if (c == '}') {
				return;
			}
			// ';' is accepted as a separator like ','.
			if (c != ',' && c != ';') {
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	/**
	 * Put a value under a key; when the key already holds a value, the values
	 * are gathered into a JSONArray.
	 */
	void accumulate(String key, Object value) {
		Object o = map.get(key);
		if (o == null) {
			map.put(key, value);
		} else if (o instanceof JSONArray) {
			((JSONArray) o).put(value);
		} else {
			JSONArray a = new JSONArray();
			a.put(o);
			a.put(value);
			map.put(key, a);
		}
	}

	int length() {
		return map.size();
	}

	public Object get(String key) throws JSONException {
		Object o = map.get(key);
		// A missing key throws; a JSON null is stored as NULL and returned.
		if (o == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return o;
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object o = get(key);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	public String getString(String key) throws JSONException {
		// A JSON null gives "null"; numbers give their Java form, such as 2.5.
		return get(key).toString();
	}

	public double getDouble(String key) throws JSONException {
		Object o = get(key);
		try {
			// Strings are parsed too: "3.5" gives 3.5.
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a number.", e);
		}
	}

	public int getInt(String key) throws JSONException {
		Object o = get(key);
		// Fractions are cut toward zero: 3.9 and "3.9" both give 3.
		return o instanceof Number ? ((Number) o).intValue() : (int) getDouble(key);
	}

	/**
	 * The value under the key as a string, or "" when there is none.
	 */
	public String optString(String key) {
		Object o = map.get(key);
		// A JSON null gives "null", not "".
		return o == null ? "" : o.toString();
	}

	/**
	 * Make a JSON text of this JSONObject, without added white space.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}

	/**
	 * Make the JSON text of a value: JSONString's own text, numbers without
	 * trailing zeros, and any other object as a quoted string.
	 */
	static String valueToString(Object value) {
		if (value == null || value == NULL) {
			return "null";
		}
		if (value instanceof JSONString) {
			return ((JSONString) value).toJSONString();
		}
		if (value instanceof Number) {
			String s = value.toString();
			// Only plain decimals lose trailing zeros: 2.0 gives 2 and a BigDecimal 1.50 gives
			// 1.5, while 1.0E10 is left as it is.
			if (s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
				while (s.endsWith("0")) {
					s = s.substring(0, s.length() - 1);
				}
				if (s.endsWith(".")) {
					s = s.substring(0, s.length() - 1);
				}
			}
			return s;
		}
		if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
			return value.toString();
		}
		return quote(value.toString());
	}

	/**
	 * Produce a string in double quotes with backslash sequences in all the
	 * right places; "&lt;/" becomes "&lt;\/" so the text can sit in HTML.
	 */
	public static String quote(String string) {
		StringBuilder sb = new StringBuilder(string.length() + 2).append('"');
		char b = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '\\': case '"': sb.append('\\').append(c); break;
			case '/':
				// b is the previous character, so only a '/' right after '<' is escaped: </a>
				// becomes <\/a>.
				if (b == '<') {
					sb.append('\\');
				}
				sb.append(c);
				break;
			case '\b': sb.append("\\b"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\f': sb.append("\\f"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			b = c;
		}
		return sb.append('"').toString();
	}
}
