package com.cynovan.cnnmoney.ui.fragments;

import android.os.Bundle;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.ui.cards.VideoCard;

public class FullScreenVideoPlayerFragment extends VideoPlayerFragment
{
    /**
     * Gets a new instance of {@link FullScreenVideoPlayerFragment} that will be playing a provided
     * video card
     * @param videoCard video card to play
     * @param shouldAutoPlayVideo if the video should start playing as soon as it can
     * @return A new {@link FullScreenVideoPlayerFragment} instance
     */
    public static FullScreenVideoPlayerFragment newInstance(VideoCard videoCard, boolean shouldAutoPlayVideo)
    {
        FullScreenVideoPlayerFragment fragment = new FullScreenVideoPlayerFragment();
        Bundle arguments = newArguments(videoCard.mCard, shouldAutoPlayVideo, fragment.getUIState());
        fragment.setArguments(arguments);
        fragment.initializeVariables(videoCard);

        return fragment;
    }

    /**
     * Gets a new instance from the extras that startVideoPlayerActivity puts for a video card
     * @param parent view group whose context is the hosting CNNMoneyBaseVideoActivity
     * @param extras the video card's extras
     * @param shouldAutoPlayVideo if the video should start playing as soon as it can
     * @return A new {@link FullScreenVideoPlayerFragment} instance
     */
    public static FullScreenVideoPlayerFragment newInstance(ViewGroup parent, Bundle extras, boolean shouldAutoPlayVideo)
    {
        return newInstance(VideoCard.toVideoCard(parent, extras), shouldAutoPlayVideo);
    }

    public FullScreenVideoPlayerFragment()
    {
        TAG = FullScreenVideoPlayerFragment.class.getSimpleName();
    }

    @Override
    public VideoPlayerUIState getUIState()
    {
        return VideoPlayerUIState.Fullscreen;
    }

    @Override
    public void onContentComplete(String videoUrl)
    {
        // The full screen player stays open at the end of the content; only card players close
        // themselves.
        super.onContentComplete(videoUrl);

        // pause playback once the content has completed
        if (playerManager != null && playerManager.getMediaPlayerControl().canPause())
        {
            playerManager.getMediaPlayerControl().pause();
        }
    }

    @Override
    protected void toggleFullScreen()
    {
        super.toggleFullScreen();
    }

    @Override
    protected boolean isFullScreen()
    {
        // Always true, so parent logic that checks fullscreen treats this player as fullscreen
        // whatever its layout.
        return true;
    }

}
