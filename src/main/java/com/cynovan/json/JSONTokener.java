package com.cynovan.json;

/**
 * A JSONTokener takes a source string and extracts characters and tokens from
 * it. It is used by the JSONObject and JSONArray constructors to parse JSON
 * source strings.
 */
class JSONTokener {
	private final String source;
	private int index;

	JSONTokener(String s) {
		this.source = s;
		this.index = 0;
	}

	/** Back up one character, so the last character read is read again. Only after a real one. */
	void back() {
		index--;
	}

	/** The next character, or 0 at the end of the source. */
	char next() {
		// A NUL character in the source also reads as the end.
		return index < source.length() ? source.charAt(index++) : 0;
	}

	/** The next character that is not white space, or 0 at the end. */
	char nextClean() {
		for (;;) {
			char c = next();
			// Every character up to the space, control characters included, counts as white space.
			if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	/** The characters up to the closing quote, with backslash escapes resolved. */
	String nextString(char quote) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = next();
			// A raw line break inside quotes is an error; it must be written as \n.
			if (c == 0 || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case 'b': sb.append('\b'); break;
			case 't': sb.append('\t'); break;
			case 'n': sb.append('\n'); break;
			case 'f': sb.append('\f'); break;
			case 'r': sb.append('\r'); break;
			case 'u':
				if (index + 4 > source.length()) {
					throw syntaxError("Illegal escape.");
				}
				try {
					sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
				} catch (NumberFormatException e) {
					throw syntaxError("Illegal escape.");
				}
				index += 4;
				break;
			case '"': case '\'': case '\\': case '/':
				sb.append(c);
				break;
			default:
				throw syntaxError("Illegal escape.");
			}
		}
	}

	/**
	 * The next value: a JSONObject, a JSONArray, a quoted string, or an unquoted
	 * text that becomes a Boolean, a number, JSONObject.NULL or a String.
	 */
	Object nextValue() throws JSONException {
		char c = nextClean();
		switch (c) {
		case '"': case '\'':
			return nextString(c);
		case '{':
			// Put the bracket back, since the constructors read it themselves.
			back();
			return new JSONObject(this);
		case '[':
			back();
			return new JSONArray(this);
		}
		StringBuilder sb = new StringBuilder();
		// An unquoted value runs up to a delimiter or control character; the stopping character is
		// put back for the caller.
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		if (c != 0) {
			back();
		}
		String s = sb.toString().trim();
		if (s.length() == 0) {
			throw syntaxError("Missing value");
		}
		return XML.stringToValue(s);
	}

	JSONException syntaxError(String message) {
		// index is just past the character that failed.
		return new JSONException(message + " at character " + index);
	}
}
