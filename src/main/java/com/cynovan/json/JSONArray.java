package com.cynovan.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSONArray is an ordered sequence of values. The constructor parses a JSON
 * text or takes the values of a collection; <code>toString</code> produces the
 * JSON text.
 */
public class JSONArray {

	private final List<Object> list = new ArrayList<Object>();

	/**
	 * Used by JSONObject.accumulate, which then fills it with put.
	 */
	JSONArray() {
	}

	/**
	 * Construct a JSONArray from a Collection, keeping its order.
	 */
	public JSONArray(Collection<?> collection) {
		if (collection != null) {
			list.addAll(collection);
		}
	}

	JSONArray(JSONTokener x) throws JSONException {
		if (x.nextClean() != '[') {
			throw x.syntaxError("A JSONArray text must start with '['");
		}
		char c = x.nextClean();
		if (c == ']') {
			return;
		}
		// 0 is the end of the text.
		if (c == 0) {
			throw x.syntaxError("A JSONArray text must end with ']'");
		}
		// Put the first character back so nextValue reads the whole value.
		x.back();
		for (;;) {
			list.add(x.nextValue());
			c = x.nextClean();
			if (c == ']') {
				return;
			}
			// ';' works as a separator like ','. A trailing comma, as in [1,], fails with Missing
			// value.
			if (c != ',' && c != ';') {
				throw x.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	void put(Object value) {
		list.add(value);
	}

	public int length() {
		return list.size();
	}

	public Object get(int index) throws JSONException {
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return list.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
