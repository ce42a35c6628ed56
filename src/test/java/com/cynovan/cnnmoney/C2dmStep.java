package com.cynovan.cnnmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import stubserver.OldNewsApi;

/**
 * The driver's "c2dm MESSAGE" step: plays the C2DM push service. It hands the app a registration
 * id (the app registers it with the Notify stand-in server for Breaking News), sends MESSAGE to
 * the devices that Notify holds for Breaking News, and taps the notification the app posts, which
 * opens the older news screens.
 */
public class C2dmStep implements StartDriver.Step {

    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void run(StartDriver driver, String message) {
        Application app = RuntimeEnvironment.getApplication();
        // A registration id from an earlier run is reused only while Notify still holds it for
        // Breaking News; otherwise a fresh id is issued.
        String id = app.getSharedPreferences("notify-data", 0).getString("registrationId", null);
        if (id == null || !OldNewsApi.breakingNewsDevices().contains(id)) {
            id = "c2dm-" + UUID.randomUUID();
            // setPackage keeps the broadcast to this app's own receivers.
            app.sendBroadcast(new Intent(REGISTRATION).setPackage(app.getPackageName()).putExtra("registration_id", id));
            // Settling lets the app handle REGISTRATION and register the id with the server before
            // the check below.
            driver.settle();
        }
        if (!OldNewsApi.breakingNewsDevices().contains(id)) {
            throw new IllegalStateException("the app did not register " + id + " with Notify");
        }
        app.sendBroadcast(new Intent(RECEIVE).setPackage(app.getPackageName()).putExtra("alert", message));
        driver.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The step expects the app to post the C2DM alert under notification id 1.
        Notification posted = shadowOf(nm).getNotification(1);
        if (posted == null) {
            throw new IllegalStateException("no notification was posted");
        }
        System.out.println("  (notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
        try {
            // The activity this starts is picked up by the settle that follows every step.
            posted.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
