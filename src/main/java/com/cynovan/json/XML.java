package com.cynovan.json;

/**
 * This provides static methods to convert an XML text into a JSONObject.
 */
public class XML {

	private XML() {
	}

	/**
	 * Convert a well-formed (but not necessarily valid) XML string into a
	 * JSONObject. Attributes and child elements become keys; the text of an
	 * element with attributes or children is kept under "content"; an element
	 * with text only becomes that text. Siblings with the same name become a
	 * JSONArray, a single one stays as it is. Text that looks like a number or
	 * a boolean becomes one. Comments, prologs and DOCTYPEs are skipped.
	 * 
	 * @param string
	 *            The source string.
	 * @return A JSONObject containing the structured data from the XML string.
	 * @throws JSONException
	 *             If the text is not well formed.
	 */
	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject jo = new JSONObject();
		// A null name reads to the end; a closing tag at the top level throws.
		new Parser(string).parse(jo, null);
		return jo;
	}

	/**
	 * Try to convert a string into a number, boolean, or null. If the string
	 * can't be converted, return the string. Numbers with leading zeros stay
	 * strings.
	 */
	static Object stringToValue(String string) {
		if ("".equals(string)) {
			return string;
		}
		if ("true".equalsIgnoreCase(string)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(string)) {
			return Boolean.FALSE;
		}
		if ("null".equalsIgnoreCase(string)) {
			return JSONObject.NULL;
		}
		// "007" and "-" stay strings, "0.5" becomes a Double, "-12" an Integer, 3000000000 a Long,
		// and 1e5 a Double.
		char initial = string.charAt(0);
		boolean negative = initial == '-';
		String digits = negative ? string.substring(1) : string;
		if (digits.length() == 0 || digits.charAt(0) < '0' || digits.charAt(0) > '9'
				|| (digits.length() > 1 && digits.charAt(0) == '0' && digits.charAt(1) != '.')) {
			return string;
		}
		try {
			if (string.indexOf('.') >= 0 || string.indexOf('e') >= 0 || string.indexOf('E') >= 0) {
				return Double.valueOf(string);
			}
			long l = Long.parseLong(string);
			if (l == (int) l) {
				return Integer.valueOf((int) l);
			}
			return Long.valueOf(l);
		} catch (NumberFormatException ignore) {
			// Text such as 1abc starts with a digit but stays a string.
			return string;
		}
	}

	private static class Parser {
		private final String s;
		private int i;

		Parser(String s) {
			this.s = s;
		}

		/**
		 * Read the content of an element into context up to the closing tag of
		 * name (or to the end of the text when name is null).
		 */
		void parse(JSONObject context, String name) throws JSONException {
			for (;;) {
				int lt = s.indexOf('<', i);
				// Each run of text between tags is trimmed and, if not empty, added as content;
				// several runs become an array.
				String text = (lt < 0 ? s.substring(i) : s.substring(i, lt)).trim();
				if (text.length() > 0) {
					context.accumulate("content", stringToValue(unescape(text)));
				}
				if (lt < 0) {
					if (name != null) {
						throw new JSONException("Unclosed tag " + name);
					}
					return;
				}
				i = lt;
				if (s.startsWith("<!--", i)) {
					i = skipPast("-->");
				} else if (s.startsWith("<![CDATA[", i)) {
					int end = s.indexOf("]]>", i);
					if (end < 0) {
						throw new JSONException("Unclosed CDATA");
					}
					// CDATA text is kept as it is: not trimmed, unescaped or turned into a number.
					context.accumulate("content", s.substring(i + 9, end));
					i = end + 3;
				} else if (s.startsWith("<?", i)) {
					i = skipPast("?>");
				} else if (s.startsWith("<!", i)) {
					i = skipPast(">");
				} else if (s.startsWith("</", i)) {
					int gt = skipPast(">");
					String close = s.substring(i + 2, gt - 1).trim();
					i = gt;
					// A closing tag must match the innermost open element.
					if (!close.equals(name)) {
						throw new JSONException("Mismatched " + name + " and " + close);
					}
					return;
				} else {
					i++;
					element(context);
				}
			}
		}

		/** Read one element, just past its '<', and add it to context. */
		private void element(JSONObject context) throws JSONException {
			String tag = name();
			if (tag.length() == 0) {
				throw new JSONException("Misshaped element at " + i);
			}
			JSONObject jo = new JSONObject();
			for (;;) {
				skipSpace();
				if (i >= s.length()) {
					throw new JSONException("Misshaped tag " + tag);
				}
				char c = s.charAt(i);
				if (c == '/') {
					if (!s.startsWith("/>", i)) {
						throw new JSONException("Misshaped tag " + tag);
					}
					i += 2;
					// A self-closing element becomes its attributes, or "" when it has none.
					context.accumulate(tag, jo.length() > 0 ? jo : "");
					return;
				}
				if (c == '>') {
					i++;
					parse(jo, tag);
					if (jo.length() == 0) {
						context.accumulate(tag, "");
					} else if (jo.length() == 1 && !"".equals(jo.optString("content"))) {
						context.accumulate(tag, jo.get("content"));
					} else {
						context.accumulate(tag, jo);
					}
					return;
				}
				String attribute = name();
				if (attribute.length() == 0) {
					throw new JSONException("Misshaped tag " + tag);
				}
				skipSpace();
				Object value = "";
				if (i < s.length() && s.charAt(i) == '=') {
					i++;
					skipSpace();
					value = stringToValue(unescape(attributeValue()));
				}
				// An attribute without a value is ""; repeated attributes become an array.
				jo.accumulate(attribute, value);
			}
		}

		private String attributeValue() throws JSONException {
			if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
				// A quoted value ends at the same quote character and takes no escapes apart from
				// entities.
				int end = s.indexOf(s.charAt(i), i + 1);
				if (end < 0) {
					throw new JSONException("Unterminated string");
				}
				String v = s.substring(i + 1, end);
				i = end + 1;
				return v;
			}
			return name();
		}

		private String name() {
			int start = i;
			while (i < s.length()) {
				char c = s.charAt(i);
				// Names stop at white space, control characters or any of < > / = " '.
				if (c <= ' ' || "<>/=\"'".indexOf(c) >= 0) {
					break;
				}
				i++;
			}
			return s.substring(start, i);
		}

		private void skipSpace() {
			while (i < s.length() && s.charAt(i) <= ' ') {
				i++;
			}
		}

		private int skipPast(String end) throws JSONException {
			int at = s.indexOf(end, i);
			if (at < 0) {
				throw new JSONException("Expected " + end);
			}
			// The index just past end: from 0 in <!--x--> this gives 8.
			return at + end.length();
		}
	}

	/**
	 * Replace the XML entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot;
	 * &amp;apos; and numeric ones); any other '&amp;' is kept as it is.
	 */
	private static String unescape(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// Entity names must be 1 to 9 characters between '&' and ';'.
			if (semi > i + 1 && semi - i <= 10) {
				String entity = text.substring(i + 1, semi);
				String r = null;
				if ("amp".equals(entity)) {
					r = "&";
				} else if ("lt".equals(entity)) {
					r = "<";
				} else if ("gt".equals(entity)) {
					r = ">";
				} else if ("quot".equals(entity)) {
					r = "\"";
				} else if ("apos".equals(entity)) {
					r = "'";
				} else if (entity.startsWith("#")) {
					try {
						int cp = entity.startsWith("#x") || entity.startsWith("#X")
								? Integer.parseInt(entity.substring(2), 16)
								: Integer.parseInt(entity.substring(1));
						// &#65; and &#x41; both give A; a bad or out-of-range number leaves the
						// text as it is.
						r = new String(Character.toChars(cp));
					} catch (RuntimeException e) {
						r = null;
					}
				}
				if (r != null) {
					sb.append(r);
					i = semi + 1;
					continue;
				}
			}
			// Anything that is not a known entity, such as &foo; or a lone '&', is copied one
			// character at a time.
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
