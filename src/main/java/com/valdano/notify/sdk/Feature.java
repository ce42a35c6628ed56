package com.valdano.notify.sdk;

/**
 * A Notify feature that a device subscribes to: its name and its path (may be empty).
 */
public class Feature {

	private final String name;
	/**
	 * Kept as given: the constructor checks neither value for null or empty.
	 */
	private final String path;

	public Feature(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
