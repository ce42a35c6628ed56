/*
 * Builds the launcher, moves its intro pager to page 2 without animation, and sends synthetic
 * touch sequences to it. A swipe from x 300 to 100 must start no activity, while a tap at x 300
 * must start CNNMoneyStream. gesture builds a down event, an optional move and an up event at a
 * fixed height.
 */
package com.cynovan.cnnmoney.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.LauncherActivity;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro tour's pager: a tap on its last page starts the app; a swipe does not. */
@RunWith(RobolectricTestRunner.class)
public class IntroTourTest {

    @Test
    public void tapOnTheLastPageStartsTheAppAndASwipeDoesNot() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        CNNMoneyViewPager pager = (CNNMoneyViewPager) activity.findViewById(R.id.pager_introduction);
        // false skips the scroll animation; idling the main looper runs any pending work so page 2
        // is current before the touches.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The swipe comes first, so the null check that follows shows a swipe alone starts
        // nothing.
        gesture(pager, 300, 100);
        assertNull(shadowOf(activity).getNextStartedActivity());

        gesture(pager, 300, 300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CNNMoneyStream.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Events use times t, t+20 and t+40 and y 200; from 300 to 100 it sends a move at x 200. For a
     * tap fromX equals toX, so no move is sent and the pager sees only down and up.
     */
    private static void gesture(CNNMoneyViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        if (fromX != toX) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
