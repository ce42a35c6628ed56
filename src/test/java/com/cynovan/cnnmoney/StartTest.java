package com.cynovan.cnnmoney;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.ui.NewsActivity;

import com.cynovan.cnnmoney.ui.activities.CoachMarkFeatureActivity;
import com.cynovan.cnnmoney.ui.activities.OnboardNestedStreamActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start through the README's driver: splash, onboarding on the first run, then the main
 * screen with the server's home cards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets its own driver.
     */
    private final StartDriver driver = new StartDriver(System.out);

    @After
    public void closeScreens() {
        // the older screens' analytics service stays bound to the news screen until it closes
        driver.close();
    }

    @Test
    public void firstRunOnboardsThenShowsHomeCards() {
        driver.start();
        assertEquals(OnboardNestedStreamActivity.class, driver.top().getClass());

        // Onboarding has three pages: two Next taps, then Finish on the last one.
        driver.step("tap Next").step("tap Next").step("tap Finish");
        // the one-time coach mark over the add button comes first
        assertEquals(CoachMarkFeatureActivity.class, driver.top().getClass());
        driver.step("tap Got it");
        assertEquals(CNNMoneyStream.class, driver.top().getClass());
        // the first card of the home stream the server composes from the followed streams
        assertTrue(driver.screen().toString(), driver.screen().toString().contains("How to build an emergency fund"));
    }

    @Test
    public void secondStartGoesStraightToTheMainScreen() {
        // This first start is left on onboarding without finishing it. The second start still
        // skips onboarding, but the coach mark still shows and has to be dismissed.
        driver.start();
        driver.start().step("tap Got it");
        assertEquals(CNNMoneyStream.class, driver.top().getClass());
    }

    @Test
    public void aBreakingNewsPushOpensTheNewsHomeWhichAsksOnceForNotifications() {
        // The step delivers a push after the splash, with the headline as its text.
        driver.start().step("c2dm Fed holds rates steady");
        assertEquals(NewsActivity.class, driver.top().getClass());
        assertTrue(driver.screen().toString(), driver.screen().contains("Do you want to receive Breaking News notifications?"));

        driver.step("tap No");
        assertEquals(NewsActivity.class, driver.top().getClass());
        assertFalse(driver.screen().contains("Do you want to receive Breaking News notifications?"));
        // The defaults are the opposite of the expected values, so a key that was never written
        // fails the assertions.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getBoolean("asked_for_push", false));
        assertFalse(prefs.getBoolean("push_preference", true));
    }

    @Test
    public void offlineTheSplashStillCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline. The splash must still move on to
        // onboarding.
        shadowOf(cm).setActiveNetworkInfo(null);
        driver.start();
        assertEquals(OnboardNestedStreamActivity.class, driver.top().getClass());
    }
}
