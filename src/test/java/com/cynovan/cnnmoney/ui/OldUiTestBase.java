package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The older screens against the stand-in server: requests run on loopj's threads and answer on the
 * main looper, which the tests idle until the screen shows what they wait for (the first requests
 * of a JVM are slow: Robolectric instruments the HTTP classes as they load).
 */
abstract class OldUiTestBase {

    /**
     * The check await() repeats; tests pass it as a lambda.
     */
    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Each round idles the main looper first, so responses posted there arrive before the check.
     * The 60 s budget covers the slow first requests.
     */
    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // The clock is read after the check, so a condition that holds in the last round still
            // passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Plays the system: builds the activity that from started last, as the intent asks. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so a started screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
