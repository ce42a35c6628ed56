package com.cynovan.cnnmoney.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The start that the screen tests share, and lookups into the screens it reaches. */
final class Screens {

    /**
     * Only the latest driver is kept; main() replaces it without closing the previous one, so each
     * test starts one.
     */
    private static StartDriver last;

    private Screens() {
    }

    /** Closes the screens of the test's run (call it @After). */
    static void close() {
        if (last != null) {
            last.close();
            last = null;
        }
    }

    /** The main screen after a first run that followed the onboarding topics given. */
    static StartDriver main(String... topics) {
        // Cleared before the driver starts; otherwise streams followed in an earlier test would
        // show on this one's screens.
        freshProcess();
        StartDriver d = new StartDriver(System.out);
        last = d;
        d.start();
        // Past the intro, then the topics picked, then through to the end of onboarding.
        d.step("tap Next");
        for (String topic : topics) {
            d.step("tap " + topic);
        }
        d.step("tap Next").step("tap Finish");
        // The coach mark is shown only on some runs, so it is dismissed only when the main screen
        // is not on top.
        if (!(d.top() instanceof CNNMoneyStream)) {
            // the one-time coach mark over the add button
            d.step("back");
        }
        assertEquals(CNNMoneyStream.class, d.top().getClass());
        return d;
    }

    /**
     * Each test is a first run on a new device, but the JVM keeps the app's static My Streams map
     * between tests, where a new app process would start with it empty.
     */
    private static void freshProcess() {
        try {
            // A private static field, read with a null target; a renamed field fails every test
            // here with IllegalStateException.
            Field f = MyStreamsHelper.class.getDeclaredField("myStreams");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the main screen's tab (0 Home, 1 My topics, 2 My markets, 3 Video) at once. */
    static StartDriver tab(StartDriver d, int index) {
        ViewPager pager = pager(d.top().getWindow().getDecorView());
        // false skips the smooth scroll, so the page is current at once; settle() then lets it lay
        // out.
        pager.setCurrentItem(index, false);
        d.settle();
        return d;
    }

    /**
     * Depth first in child order; the first ViewPager found wins, null if there is none.
     */
    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first added fragment of the given class in the activity, nested ones included. */
    static <T> T fragment(Activity a, Class<T> cls) {
        return find(((FragmentActivity) a).getSupportFragmentManager(), cls);
    }

    private static <T> T find(FragmentManager fm, Class<T> cls) {
        // Entries of the support library's fragment list can be null, so they are skipped.
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            // Depth first through child fragment managers, so nested fragments are found too.
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Clicks the view with the given id in the row that shows text (e.g. a row's follow toggle). */
    static void tapIn(StartDriver d, String text, int id) {
        View v = withText(d.top().getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + ": " + d.screen(), v);
        // Climbs from the text to the nearest ancestor holding the id, so the control in that row
        // is hit, not one in another row.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        // pressed, as under a finger: some controls act only on a pressed click
        View target = v.findViewById(id);
        target.setPressed(true);
        target.performClick();
        target.setPressed(false);
        d.settle();
    }

    /** Taps the clickable view around the text shown exactly so (case counts, unlike "tap"). */
    static StartDriver tapText(StartDriver d, String text) {
        View v = withText(d.top().getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + ": " + d.screen(), v);
        // Climbs to the nearest clickable ancestor, or stops at the text itself if it is
        // clickable.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        d.settle();
        return d;
    }

    static View withText(View v, String text) {
        // Hidden subtrees, INVISIBLE as well as GONE, never match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly, case included; the first match in depth-first order
        // wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(StartDriver d, String text) {
        // A substring check against the driver's screen dump, looser than withText().
        return d.screen().toString().contains(text);
    }
}
