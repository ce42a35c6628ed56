package com.cynovan.json;

/**
 * The JSONException is thrown by the JSON classes when things are amiss.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying IOException or NumberFormatException as the cause.
	 */
	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
