/*
 * Runs ExoPlayerManager under Robolectric against a local HLS playlist written to a temporary
 * folder, and checks what its PlaybackListener reports. Each test starts playback and then
 * advances the main looper, with waitFor or idleFor, before reading events. The inner Recorder
 * turns five listener callbacks into short strings in the shared events list, which waitFor polls
 * and the assertions read. The play, onPause, onStop and onStart calls are made in the order a
 * screen would make them.
 */
package com.valdano.android.videoplayer.exoplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valdano.android.videoplayer.KeyValueItem;
import com.valdano.android.videoplayer.PlaybackListener;
import com.valdano.android.videoplayer.ads.freewheel.FreewheelAdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player manager behind the video cards: a pre-roll request that books no ad, the content
 * that follows it, the position kept across a stop, and a stream that cannot be loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoPlayerManagerTest {

    /**
     * A fresh directory for each test, removed after it; it holds the playlist written in setUp
     * and, for the error test, is the root under which the missing file is named.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by Recorder and cleared mid-test by aStoppedPlayerResumesWhereItWasLeft; entries are
     * "start", "complete", "bufferStart", "bufferComplete" or "error " followed by the URL.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private ExoPlayerManager manager;
    private String url;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        manager = new ExoPlayerManager(activity, frame);
        // Set before any play call, so events from the first load reach the list.
        manager.setPlaybackListener(new Recorder());
        // A 15 s video-on-demand stream in two segments.
        File playlist = folder.newFile("clip.m3u8");
        // Target 10 s with segments of 10.0 and 5.0 s and an end tag, so the stream is on demand
        // and lasts 10 + 5 = 15 s, the 15000 ms the first test expects.
        Files.write(playlist.toPath(), ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n"
                + "#EXTINF:5.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        // A file: URI, so the manager reads the playlist from disk.
        url = playlist.toURI().toString();
    }

    @Test
    public void contentPlaysAfterAnAdRequestWithNoAdsAndRunsToTheEnd() {
        FreewheelAdManager ads = new FreewheelAdManager.Builder().setActivity(activity)
                .setVideoParent(new FrameLayout(activity)).setFwServer("http://ads.example.test")
                .setFwNetwork(1).setFwProfile("profile").setFwSiteSectionId("section").build();
        manager.setPrerollAdManager(ads);

        manager.play(url, "asset-1");
        waitFor("start");

        // Once content has started, the ad manager must report no request made and no ad info.
        assertFalse(ads.isAdRequested());
        assertNull(ads.getAdInfo());
        assertEquals(15000, manager.getMediaPlayerControl().getDuration());
        assertTrue(events.toString(), events.indexOf("bufferStart") < events.indexOf("bufferComplete"));
        assertFalse(events.contains("complete"));

        // Advancing 16 s of looper time passes the 15 s end, so the complete event must now be
        // present, having been absent just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.toString(), events.contains("complete"));
    }

    @Test
    public void aStoppedPlayerResumesWhereItWasLeft() {
        manager.play(url, null);
        waitFor("start");
        // Plays about 4 s so the resumed position can be checked against the 4000 to 5000 ms
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        manager.onPause();
        manager.onStop();
        // Cleared so waitFor sees only the bufferComplete that follows onStart, not the one from
        // the first load.
        events.clear();
        manager.onStart();
        waitFor("bufferComplete");

        int position = manager.getMediaPlayerControl().getCurrentPosition();
        // The lower bound is the 4 s already played; the upper bound allows less than one further
        // second.
        assertTrue("position " + position, position >= 4000 && position < 5000);
    }

    @Test
    public void aStreamThatCannotBeLoadedIsReportedAsAnError() {
        String missing = new File(folder.getRoot(), "missing.m3u8").toURI().toString();
        manager.play(missing, null);
        waitFor("error");

        // The error must be the last event and carry the missing playlist's URI, and the manager
        // must then hold no video URL.
        assertEquals("error " + missing, events.get(events.size() - 1));
        assertNull(manager.getVideoUrl());
    }

    /** Runs the main looper until the event arrives; the stand-in player loads on its own threads. */
    private void waitFor(String event) {
        // At most 250 passes with 20 ms sleeps, so about 5 s of real time before the test fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                // A prefix match, so "error" also matches "error " plus the URL.
                if (e.startsWith(event)) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + event + " in " + events);
    }

    /**
     * Records only the five callbacks the tests check; the others have empty bodies.
     */
    private class Recorder implements PlaybackListener {
        @Override
        public void onContentStart(String url, double streamDuration, boolean hasClosedCaptioning,
                boolean hasClosedCaptionEnabled, int bps, float fps, int videoPixelsX, int videoPixelsY) {
            events.add("start");
        }

        @Override
        public void onContentSeek(String url, long fromTime, long toTime) {
        }

        @Override
        public void onContentPause(String url) {
        }

        @Override
        public void onContentResume(int playerManagerTag) {
        }

        @Override
        public void onContentResume(String url) {
        }

        @Override
        public void onContentStop(String url) {
        }

        @Override
        public void onContentComplete(String url) {
            events.add("complete");
        }

        @Override
        public void onContentBufferStart(String url) {
            events.add("bufferStart");
        }

        @Override
        public void onContentBufferComplete(String url) {
            events.add("bufferComplete");
        }

        @Override
        public void onError(String url, String playerType, String what, String extra) {
            events.add("error " + url);
        }

        @Override
        public void onBitrateChanged(String url, int bitrate) {
        }

        @Override
        public void onTimedMetadata(List<KeyValueItem> metadata) {
        }

        @Override
        public void onDimensionsChange(long videoWidth, long videoHeight, float pixelWidthHeightRatio) {
        }
    }
}
