package com.cynovan.json;

import java.io.IOException;
import java.io.Writer;

/**
 * JSONWriter provides a quick and convenient way of producing JSON text. The
 * text is added to a Writer by calls to <code>array</code>,
 * <code>object</code>, <code>key</code>, <code>value</code>,
 * <code>endArray</code> and <code>endObject</code>, e.g.
 * <code>new JSONStringer().object().key("JSON").value("Hello, World!").endObject()</code>.
 * A value that implements JSONString writes its own text.
 * 
 * The mode is 'i' (initial), 'o' (in an object, expecting a key), 'k' (a key
 * was written, expecting its value), 'a' (in an array) or 'd' (done).
 */
public class JSONWriter {
	/**
	 * At most 20 objects and arrays can be open at once.
	 */
	private static final int MAXDEPTH = 20;

	/** Whether a comma is needed before the next value or key. */
	private boolean comma;

	/** The current mode. */
	protected char mode;

	/** The modes of the enclosing objects and arrays. */
	private final char[] stack = new char[MAXDEPTH];

	private int top;

	/** The writer that receives the output. */
	protected Writer writer;

	public JSONWriter(Writer w) {
		this.comma = false;
		this.mode = 'i';
		this.top = 0;
		this.writer = w;
	}

	private JSONWriter append(String s) throws JSONException {
		if (mode == 'o') {
			throw new JSONException("Missing key.");
		}
		if (mode == 'd') {
			throw new JSONException("Value out of sequence.");
		}
		try {
			// Inside objects the comma goes before the key and is written by key.
			if (comma && mode == 'a') {
				writer.write(',');
			}
			writer.write(s);
		} catch (IOException e) {
			throw new JSONException("Write failed.", e);
		}
		if (mode == 'k') {
			mode = 'o';
		} else if (mode == 'i') {
			mode = 'd';
		}
		comma = true;
		return this;
	}

	public JSONWriter array() throws JSONException {
		return begin('a', "[");
	}

	public JSONWriter object() throws JSONException {
		return begin('o', "{");
	}

	private JSONWriter begin(char m, String s) throws JSONException {
		if (top >= MAXDEPTH) {
			throw new JSONException("Nesting too deep.");
		}
		// The bracket is written under the enclosing mode, so it gets its comma or completes a
		// key. The mode saved is the one after that: 'o' after a key, or 'd' at the top level.
		append(s);
		stack[top++] = mode;
		mode = m;
		comma = false;
		return this;
	}

	public JSONWriter endArray() throws JSONException {
		return end('a', ']');
	}

	public JSONWriter endObject() throws JSONException {
		return end('o', '}');
	}

	private JSONWriter end(char m, char c) throws JSONException {
		if (mode != m || top == 0) {
			throw new JSONException(m == 'o' ? "Misplaced endObject." : "Misplaced endArray.");
		}
		try {
			writer.write(c);
		} catch (IOException e) {
			throw new JSONException("Write failed.", e);
		}
		mode = stack[--top];
		// The closed object or array counts as a value, so its next sibling gets a comma.
		comma = true;
		return this;
	}

	public JSONWriter key(String s) throws JSONException {
		if (s == null) {
			throw new JSONException("Null key.");
		}
		if (mode != 'o') {
			throw new JSONException("Misplaced key.");
		}
		try {
			if (comma) {
				writer.write(',');
			}
			writer.write(JSONObject.quote(s));
			writer.write(':');
		} catch (IOException e) {
			throw new JSONException("Write failed.", e);
		}
		// No comma goes between the key's colon and its value.
		comma = false;
		mode = 'k';
		return this;
	}

	/**
	 * Append a value: a JSONObject, JSONArray, JSONString, Number, Boolean,
	 * null, or any other object as its quoted string.
	 */
	public JSONWriter value(Object o) throws JSONException {
		return append(JSONObject.valueToString(o));
	}
}
