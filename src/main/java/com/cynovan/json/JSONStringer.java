package com.cynovan.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter that produces a string. JSONObject and
 * JSONArray objects can require a toString method to produce their JSONText. If
 * a more ambitious wrapping is required (for example JSONML.toString), the
 * JSONStringer class can be used to produce a JSONText. Call
 * <code>object.write(new JSONStringer())</code> to write JSONText to a
 * JSONStringer.
 * 
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer. It can be used to build one JSONText.
	 */
	public JSONStringer() {
		super(new StringWriter());
	}

	/**
	 * Return the text, or null if the JSONText is not yet complete.
	 * 
	 * @return The JSONText.
	 */
	public String toString() {
		// Only mode 'd' marks a finished top-level value; until then the partial text is hidden
		// and null is returned.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
