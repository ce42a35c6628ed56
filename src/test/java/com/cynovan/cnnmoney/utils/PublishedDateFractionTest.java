/*
 * Performs the same round trip with a nonzero six-digit fraction on a date 330 s old; parsing the
 * fraction must not move the age out of the five-minute bucket.
 */
package com.cynovan.cnnmoney.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S6: the feed's six fraction digits are microseconds, not milliseconds. */
@RunWith(RobolectricTestRunner.class)
public class PublishedDateFractionTest {

    @Test
    public void microsecondFractionDoesNotShiftTheCardAge() {
        SimpleDateFormat feed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.987654Z'");
        feed.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = CNNMoneyDateTimeUtils.getCurrentTime().getTime();
        // 330 s is 5.5 minutes and still shows as "5m"; reading .987654 as milliseconds would move
        // the parsed time by 987654 ms, over 16 minutes.
        String published = feed.format(new Date(now - 330 * 1000L));

        long start = CNNMoneyDateTimeUtils.getPublishedDateFromString(published).getTime();

        assertEquals("5m", CNNMoneyDateTimeUtils.getRelativeTime(start, now));
    }
}
