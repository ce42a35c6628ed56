package com.cynovan.cnnmoney.firebase;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Push registration with the notification hub: made when the device has none, made again only
 * when the push token (here) or the tags (ArticleScreensTest, from the start) have changed since.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationIntentServiceTest {

    @Test
    public void registersWhenNoneIsKeptAndAgainOnlyForANewToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Read up front because the service is expected to store exactly this token.
        String token = FirebaseInstanceId.getInstance().getToken();

        register();
        assertNotNull(prefs.getString("registrationID", null));
        assertEquals(token, prefs.getString("FCMtoken", null));

        // same token: the kept registration stands
        prefs.edit().putString("registrationID", "kept").apply();
        register();
        assertEquals("kept", prefs.getString("registrationID", null));

        // a token that changed since: registered again with the current one
        prefs.edit().putString("FCMtoken", "stale").apply();
        register();
        assertNotEquals("kept", prefs.getString("registrationID", null));
        assertEquals(token, prefs.getString("FCMtoken", null));
    }

    private static void register() {
        // handleIntent runs the service's work on the test thread, so prefs are written when this
        // returns.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
    }
}
