/*
 * Formats a time five minutes before the utility's current time in the feed's UTC pattern with a
 * fixed zero fraction, parses it back, and expects the relative time "5m".
 */
package com.cynovan.cnnmoney.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card timestamp: a published date from the feed shown as a short relative time. */
@RunWith(RobolectricTestRunner.class)
public class CNNMoneyDateTimeUtilsTest {

    @Test
    public void publishedDateShowsAsShortRelativeTime() {
        // The fraction and Z are quoted literals, so the formatter writes them as fixed text and
        // keeps only whole seconds.
        SimpleDateFormat feed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000000Z'");
        feed.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = CNNMoneyDateTimeUtils.getCurrentTime().getTime();
        // 5 * 60 * 1000 = 300000 ms before now; the long suffix keeps the product in long
        // arithmetic.
        String published = feed.format(new Date(now - 5 * 60 * 1000L));

        long start = CNNMoneyDateTimeUtils.getPublishedDateFromString(published).getTime();

        assertEquals("5m", CNNMoneyDateTimeUtils.getRelativeTime(start, now));
    }
}
