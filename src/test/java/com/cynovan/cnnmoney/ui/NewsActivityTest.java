/*
 * Follows a breaking-news push from the broadcast the app receives through to the news home it
 * opens. The test sends a push intent with an alert text to the app's own package, idles the main
 * looper so the receiver posts its notification, and checks that notification's title and text. It
 * then fires the notification's content intent and builds the started activity from that intent.
 * Once OldUiTestBase.await sees the splash gone, it reads the index, the breaking-news banner and
 * the top-story containers filled from the server.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class NewsActivityTest extends OldUiTestBase {

    @Test
    public void breakingNewsPushOpensTheNewsHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers; the alert extra becomes the
        // notification's text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("alert", "Fed holds rates steady"));
        // Idling runs whatever the broadcast queued on the main looper before the notification is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The notification is looked up under id 1.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Breaking News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fed holds rates steady", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // send() runs the PendingIntent, which Robolectric records as a started activity instead
        // of launching it.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), tapped.getComponent().getClassName());
        // The activity is built from the tapped intent, so it sees whatever extras the
        // notification carried.
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, tapped).setup().get();

        // the splash goes once both the indexes and the top stories are in
        await(() -> news.findViewById(R.id.splash).getVisibility() == View.GONE
                && news.findViewById(R.id.breaking_news).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, news.findViewById(R.id.main_content_news).getVisibility());
        assertEquals("DOW", text(news, R.id.stock_title));
        assertEquals("0.54%", text(news, R.id.stock_percentage));
        // The banner shows the feed's headline, which is longer than the alert text, so this
        // checks the screen's loaded data rather than the push.
        assertEquals("Fed holds rates steady, signals cuts next year", text(news, R.id.breaking_news_text));
        // seven top stories: four in the first container, the rest in the second
        assertEquals(4, ((LinearLayout) news.findViewById(R.id.topstories_container1)).getChildCount());
        assertEquals(3, ((LinearLayout) news.findViewById(R.id.topstories_container2)).getChildCount());
        View lead = ((LinearLayout) news.findViewById(R.id.topstories_container1)).getChildAt(0);
        assertEquals("Stocks rally as tech shares climb", ((TextView) lead.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Reads a TextView's text by id; a missing id gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
