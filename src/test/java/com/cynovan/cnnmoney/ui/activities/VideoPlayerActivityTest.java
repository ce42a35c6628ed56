/*
 * Opens the main activity on its Video tab with the stub server's configuration, then drives the
 * first video card through inline playback, the full-screen button, and a full-screen player
 * opened by a card tap. Robolectric records started activities instead of launching them, so
 * openStartedPlayer builds VideoPlayerActivity from the recorded Intent. It keeps the controller
 * in fullScreen for teardown. Playback progresses off the main thread, so waitUntil alternates
 * looper idling and sleeps until a condition holds. tearDown releases the full-screen activity,
 * the inline player and the v501 registry entry.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.StartDriver;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.fragments.CardVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.FullScreenVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.VideoPlayerFragment;
import com.valdano.android.ads.IAdManager;
import com.valdano.android.videoplayer.IPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video from the main screen's Video tab: the card's inline player with its controls, its
 * full-screen button, and the full-screen player that a card tap opens (pre-roll, then content).
 * The server's Video stream starts with "Inside a robot warehouse" (video v501, ads allowed).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static final String TITLE = "Inside a robot warehouse";

    /**
     * Used for settle, which runs pending work after switching tabs; its output goes to
     * System.out.
     */
    private final StartDriver driver = new StartDriver(System.out);
    private CNNMoneyStream main;
    /**
     * Stays null unless openStartedPlayer ran, which is why tearDown checks it before destroying.
     */
    private ActivityController<VideoPlayerActivity> fullScreen;

    @After
    public void tearDown() {
        // the open players (their progress timers) and the player registry are process-wide
        if (fullScreen != null) {
            fullScreen.pause().stop().destroy();
        }
        if (main != null) {
            // Closes any inline card player left open.
            main.closeVideoPlayer();
        }
        // Clears the registry entry for the test video so the next test does not start with an
        // active player for v501.
        CNNMoneyStreamApplication.getVideoPlayerDataManager().clearActiveVideoPlayer("v501");
    }

    @Test
    public void aVideoCardPlaysInlineWithPlayAndPauseControls() throws Exception {
        View card = videoCard();
        final CardVideoPlayerFragment player = playInline(card);

        assertEquals("v501", player.mVideoId);
        // The card's image is hidden while the inline player shows in its place.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.image_parent).getVisibility());

        // Tapping the player root shows the media controller; the button's content description
        // names the action it would take, so Pause while playing.
        player.getView().findViewById(R.id.root).performClick();
        View controls = player.getView().findViewById(R.id.media_controller);
        assertEquals(View.VISIBLE, controls.getVisibility());
        View playPause = controls.findViewById(R.id.player_play_button);
        assertEquals("Pause", playPause.getContentDescription());

        // Pausing is checked at once, while resuming needs waitUntil because the player restarts
        // on its own thread.
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", playPause.getContentDescription());

        playPause.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        });
        assertEquals("Pause", playPause.getContentDescription());
    }

    @Test
    public void theFullScreenButtonOpensThePlayerOnTheSameVideoAndPosition() throws Exception {
        CardVideoPlayerFragment player = playInline(videoCard());
        // Idles 3 seconds of looper time; the check accepts any position from 2000 ms, below the 3
        // seconds idled.
        idle(Duration.ofSeconds(3));
        // This tap shows the controls, which hold the full-screen button.
        player.getView().findViewById(R.id.root).performClick();
        int position = player.getCurrentPosition();
        assertTrue("position " + position, position >= 2000);

        player.getView().findViewById(R.id.player_full_screen_button).performClick();
        // Lets the click's posted work run so the activity start is recorded before
        // openStartedPlayer looks for it.
        idle(Duration.ofMillis(100));
        final VideoPlayerFragment full = openStartedPlayer();

        assertTrue(full instanceof FullScreenVideoPlayerFragment);
        assertEquals("v501", full.mVideoId);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playing(full);
            }
        });
        // The full-screen player resumes at or past the inline position, e.g. 2000 ms inline rules
        // out restarting at 0.
        assertTrue("position " + full.getCurrentPosition(), full.getCurrentPosition() >= position);
        // the card went back to its image
        assertNull(main.getSupportFragmentManager().findFragmentByTag("video_player"));
    }

    @Test
    public void aCardTapOpensTheFullScreenPlayerThatPlaysTheContentAfterAnAdRequestWithNoAds() throws Exception {
        // Tapping the card itself, not its image, opens the full-screen player instead of playing
        // inline.
        videoCard().performClick();
        final VideoPlayerFragment full = openStartedPlayer();
        // A pre-roll ad manager exists, yet the test expects content to play with no ad requested
        // and the advertisement label gone.
        final IAdManager ads = full.getPlayerManager().getPrerollAdManager();
        assertNotNull(ads);

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playing(full);
            }
        });
        assertFalse(ads.isAdRequested());
        assertEquals(View.GONE, full.getView().findViewById(R.id.player_advertisement_label).getVisibility());
    }

    @Test
    public void aPlayerWhoseViewIsMadeAgainShowsInTheNewFrame() throws Exception {
        videoCard().performClick();
        VideoPlayerFragment full = openStartedPlayer();
        IPlayerManager player = full.getPlayerManager();
        // detach then attach with commitNow destroys and recreates the fragment's view
        // synchronously while keeping the same fragment instance.
        fullScreen.get().getSupportFragmentManager().beginTransaction().detach(full).commitNow();
        fullScreen.get().getSupportFragmentManager().beginTransaction().attach(full).commitNow();

        // The same player manager survives the rebuild, and the new video_frame gets a SurfaceView
        // as its first child.
        assertSame(player, full.getPlayerManager());
        assertTrue(((ViewGroup) full.getView().findViewById(R.id.video_frame)).getChildAt(0) instanceof SurfaceView);
    }

    /** Opens the main screen on the Video tab, with the server's config, and finds the first
     * video card. */
    private View videoCard() throws Exception {
        StubServer.start();
        // Writes the video stream URL from config.json and the uid video straight into preferences
        // instead of running the configuration fetch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CNNMoneyStreamConfiguration.CNNMONEYVIDEO_URL_KEY,
                        StubServer.json("config.json").get("cnnmoney_video").getAsString())
                .putString(CNNMoneyStreamConfiguration.CNNMONEYVIDEO_UID, "video")
                .apply();
        main = Robolectric.buildActivity(CNNMoneyStream.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Tab index 3 is the Video tab.
        tabs.getTabAt(3).select();
        driver.settle();
        // Finds the visible title TextView, then climbs parents to the enclosing CardView, which
        // the tests click.
        View v = shownText(main.getWindow().getDecorView(), TITLE);
        assertNotNull(v);
        while (!(v instanceof CardView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the card's image (tap to play) and waits until its player plays. */
    private CardVideoPlayerFragment playInline(View card) throws Exception {
        card.findViewById(R.id.main_image).performClick();
        // The inline player is added to the main activity under the video_player tag.
        final CardVideoPlayerFragment player = (CardVideoPlayerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("video_player");
        assertNotNull(player);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playing(player);
            }
        });
        return player;
    }

    /** Plays the system's part for the activity the app started: builds the started
     * VideoPlayerActivity; returns its player. */
    private VideoPlayerFragment openStartedPlayer() {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next
        // recorded start.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Kept in fullScreen so tearDown can destroy it.
        fullScreen = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        VideoPlayerFragment player = (VideoPlayerFragment) fullScreen.get().getSupportFragmentManager()
                .findFragmentByTag("video_player");
        assertNotNull(player);
        return player;
    }

    /** Playing, and past buffering: the spinner is gone. */
    private static boolean playing(VideoPlayerFragment player) {
        return player.isPlaying()
                && player.getView().findViewById(R.id.video_loading_progress_bar).getVisibility() == View.GONE;
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string. It returns the
     * first match in child order, and a subtree whose root is not shown is skipped entirely.
     */
    private static View shownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper until cond holds; the stand-in player loads on its own thread. */
    private static void waitUntil(Callable<Boolean> cond) throws Exception {
        // 300 rounds of a 50 ms idle and a 20 ms sleep give at most 15 seconds of looper time and
        // 6 seconds of real sleep before timing out.
        for (int i = 0; i < 300; i++) {
            idle(Duration.ofMillis(50));
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
