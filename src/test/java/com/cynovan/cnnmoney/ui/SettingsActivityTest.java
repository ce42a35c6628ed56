/*
 * Tests how push registration ids pass between the push service's broadcasts and the Notify device
 * list the server keeps, read through OldNewsApi.breakingNewsDevices. The first test registers an
 * id and turns the push preference off in settings, expecting an unregister service start. It then
 * plays the service's confirmation and waits for the id to leave the list. The second test waits
 * for the app to mark itself registered in the Notify preferences, then checks that a later id is
 * registered too.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.notifications.NotifyDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.OldNewsApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class SettingsActivityTest extends OldUiTestBase {

    @Test
    public void turningPushOffUnregistersFromNotify() {
        final Application app = RuntimeEnvironment.getApplication();
        // the push service hands out an id, which the app registers with Notify
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-settings-1"));
        // Polls the server's device list until the id shows up, or fails after await's
        // sixty-second limit.
        await(() -> OldNewsApi.breakingNewsDevices().contains("device-settings-1"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("push_preference");
        assertTrue(push.isChecked());
        push.setChecked(false);
        // The read defaults to true, so false can only come from the value that setChecked stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_preference", true));

        // The unregister request is started as a service, which Robolectric records rather than
        // runs.
        Intent unregister = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
        // the push service confirms, and the app drops the id from Notify
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
        await(() -> !OldNewsApi.breakingNewsDevices().contains("device-settings-1"));
    }

    @Test
    public void aNewIdFromThePushServiceIsRegisteredWithNotify() {
        final Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-old"));
        // Waiting for the registered flag lets the first id be fully handled before the second
        // arrives, so the second takes the path for an already registered device.
        await(() -> app.getSharedPreferences(NotifyDefaults.PREFS_FILE, 0).getBoolean(NotifyDefaults.DEVICE_REGISTERED, false));
        app.sendBroadcast(c2dm("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-new"));
        // Only the new id is checked; whether device-old stays in the list is not asserted.
        await(() -> OldNewsApi.breakingNewsDevices().contains("device-new"));
    }

    /**
     * Builds a push-service intent addressed to this app's package, the form every broadcast in
     * this file takes.
     */
    static Intent c2dm(String action) {
        return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
