/*
 * Fills the cache to its bound of 15, reads the oldest key so that it counts as recently used,
 * then adds a sixteenth entry, so the one dropped must be chosen by access order and not by
 * insertion order.
 */
package com.cynovan.cnnmoney.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** The image cache of AsyncImageView: 15 entries, the one used least recently goes first. */
public class CacheLinkedHashMapTest {

    @Test
    public void fullCacheDropsLeastRecentlyUsed() {
        HashMap<String, String> cache = new CacheLinkedHashMap<String, String>(15);
        for (int i = 0; i < 15; i++) {
            cache.put("http://img/" + i, "bitmap" + i);
        }
        // Without this read, img/0 would be the eldest entry and would be dropped. After it, img/1
        // is the eldest and goes instead.
        cache.get("http://img/0");
        cache.put("http://img/15", "bitmap15");

        assertEquals(15, cache.size());
        assertTrue(cache.containsKey("http://img/0"));
        assertFalse(cache.containsKey("http://img/1"));
        assertTrue(cache.containsKey("http://img/15"));
    }
}
