/*
 * Opens a video section from its feed URL, waits for its rows and taps the row at index 1, then
 * checks the title and section extras of the intent that the tap started. It builds the player
 * activity by hand from that intent. Robolectric's ShadowVideoView then shows that setup set the
 * video path and started playback, and that pausing the activity stops it.
 */
package com.cynovan.cnnmoney.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.cynovan.cnnmoney.CNNMoneyApplication;
import com.cynovan.cnnmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = CNNMoneyApplication.class)
public class VideoPlayerActivityTest extends OldUiTestBase {

    @Test
    public void videoSectionPlaysTheChosenVideo() {
        // The type, url and rollup extras pick the section screen's content; the title expected
        // below comes from the feed this URL names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class)
                .putExtra("type", "VIDEO").putExtra("url", "http://money.cynovan.com/mobile/json/video_homepage.json")
                .putExtra("rollup", "business_news");
        final SectionActivity section = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        final LinearLayout rows = (LinearLayout) section.findViewById(R.id.section1_container);
        // Index 1 is clicked next, so at least two children must exist first.
        await(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();

        // getNextStartedActivity pops the intent the click recorded; no activity is really
        // launched, so the player is built from this intent below.
        Intent play = shadowOf(section).getNextStartedActivity();
        assertEquals("Market wrap: tech leads the rally", play.getStringExtra("title"));
        assertEquals("Markets", play.getStringExtra("section"));
        // setup() runs create, start and resume, so by the next line the shadow already reports
        // START.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.video_view));
        assertEquals("http://ht3.cdn.valdano.com/money/big/markets/2026/12/11/m-market-wrap_ios_440.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // pause() drives onPause on the player, after which the video state must be STOP.
        player.pause();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
