package com.cynovan.cnnmoney.images;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map that holds at most maxEntries entries: putting one more drops the entry
 * used least recently.
 */
public class CacheLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int maxEntries;

	public CacheLinkedHashMap(int maxEntries) {
		super(maxEntries + 1, 0.75f, true);
		this.maxEntries = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxEntries;
	}
}
