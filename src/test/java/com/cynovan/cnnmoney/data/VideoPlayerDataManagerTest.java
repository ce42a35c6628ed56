package com.cynovan.cnnmoney.data;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a video's next player (the card's player going full screen, or back) takes over from the
 * last one: its position and volume, not its own identity; and the mute choice kept for all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerDataManagerTest {

    @Test
    public void theNextPlayerOfAVideoResumesFromTheKeptPositionAndMute() {
        // A second getInstance call further down still sees the mute flag, so mute is held by the
        // one shared manager.
        VideoPlayerDataManager manager = VideoPlayerDataManager.getInstance(RuntimeEnvironment.getApplication());

        // The card player of video v1 stops at 42 s, muted, and is the active player.
        Bundle card = new Bundle();
        card.putString("video_id", "v1");
        card.putString("video_url", "http://example.test/v1.m3u8");
        card.putInt("ui_state", 1);
        card.putInt("seek_to_pos", 42000);
        card.putInt("volume", 0);
        card.putBoolean("active", true);
        manager.setVideoPlayerData("v1", card);
        manager.setActiveVideoPlayer("v1", card);
        manager.setVolumeMute(true);

        // The full-screen player of v1 copies the kept state into its own arguments.
        Bundle fullScreen = new Bundle();
        fullScreen.putString("video_url", "http://example.test/v1-hd.m3u8");
        fullScreen.putInt("ui_state", 3);
        // Keys on copyBlacklist stay as the full-screen player set them: its own URL and ui_state.
        // Position and volume come from the kept bundle.
        VideoPlayerData.copyKeys(manager.getActiveVideoPlayerBundle("v1"), fullScreen, VideoPlayerData.copyBlacklist);

        assertEquals(42000, fullScreen.getInt("seek_to_pos"));
        assertEquals(0, fullScreen.getInt("volume"));
        assertEquals("http://example.test/v1-hd.m3u8", fullScreen.getString("video_url"));
        assertEquals(3, fullScreen.getInt("ui_state"));
        assertTrue(VideoPlayerDataManager.getInstance(RuntimeEnvironment.getApplication()).isVolumeMute());

        // Another video starts from the beginning.
        assertNull(manager.getActiveVideoPlayerBundle("v2"));

        // Mute lives in the shared manager, so it is turned back off here and checked.
        manager.setVolumeMute(false);
        assertFalse(manager.isVolumeMute());
    }
}
