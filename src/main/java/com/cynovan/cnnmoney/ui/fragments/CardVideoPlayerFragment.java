package com.cynovan.cnnmoney.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.ui.cards.VideoCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;

/**
 * The fragment managing video within a video card
 */
public class CardVideoPlayerFragment extends VideoPlayerFragment
{
    /**
     * Gets a new instance of {@link CardVideoPlayerFragment} that will be playing a provided
     * video card
     * @param videoCard video card to play
     * @param shouldAutoPlayVideo if the video should start playing as soon as it can
     * @return A new {@link CardVideoPlayerFragment} instance
     */
    public static CardVideoPlayerFragment newInstance(VideoCard videoCard, boolean shouldAutoPlayVideo)
    {
        CardVideoPlayerFragment fragment = new CardVideoPlayerFragment();
        // The UI state comes from this subclass's override, so the arguments always carry
        // VideoCard for this fragment.
        Bundle arguments = newArguments(videoCard.mCard, shouldAutoPlayVideo, fragment.getUIState());
        fragment.setArguments(arguments);
        // Runs after setArguments, so the parent card is set before the fragment is attached.
        fragment.initializeVariables(videoCard);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // we don't want pinned for this component
        mMediaController.setShowPinned(false);

        return rootView;
    }

    public CardVideoPlayerFragment()
    {
        TAG = CardVideoPlayerFragment.class.getSimpleName();
    }

    @Override
    public VideoPlayerUIState getUIState()
    {
        return VideoPlayerUIState.VideoCard;
    }

    @Override
    public void onContentComplete(String videoUrl)
    {
        super.onContentComplete(videoUrl);

        // close this instance when done
        close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // On phones, lock fullscreen when rotated to portrait while playing
        if (!CNNMoneyBaseTrackingActivity.isTablet(getContext()))
        {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if (isPlaying())
                {
                    // A missing "fullscreen_horizontal" argument reads as false, so nothing is
                    // locked.
                    boolean isOkToChangeToFullscreenHorizontal = getArguments().getBoolean("fullscreen_horizontal");

                    if (isOkToChangeToFullscreenHorizontal && isOkToChangeToFullscreenHorizontal)
                    {
                        // Written straight into the arguments bundle, so the lock stays with the
                        // fragment's arguments.
                        getArguments().putBoolean("fullscreen_lock", true);
                    }
                }
            }
        }
    }

    @Override
    protected void toggleFullScreen()
    {
        super.toggleFullScreen();

        if (getActivity() instanceof OnFragmentCardInteractionListener)
        {
            // Notify the parent class of interactions
            OnFragmentCardInteractionListener listener = (OnFragmentCardInteractionListener) getActivity();
            // The activity receives the card and this inline player closes, so fullscreen is
            // handled by the activity rather than by this fragment.
            listener.onFragmentCardInteraction(this.getParentVideoCard().mCard);
            close();
        }
    }

    @Override
    protected void togglePinned()
    {
        super.togglePinned();

        if (getActivity() instanceof OnVideoPlayerActionListener)
        {
            // Notify the parent class of interactions
            OnVideoPlayerActionListener listener = (OnVideoPlayerActionListener) getActivity();
            // The card player closes after handing off, so only one player keeps the video.
            listener.onVideoPlayerAction(mVideoId, OnVideoPlayerActionListener.ACTION_PINNED, getParentVideoCard());
            close();
        }
    }

    @Override
    public void onDimensionsChange(long mediaWidth, long mediaHeight, float pixelWidthAspectRatio)
    {
        // Pixel aspect scales the width, for example 720 wide at 1.0 with 480 high gives a ratio
        // of 1.5.
        float frameWidth = mediaWidth * pixelWidthAspectRatio;
        long frameHeight = mediaHeight;

        // Float divided by long gives a float ratio; a zero height gives infinity or NaN rather
        // than an exception.
        getVideoFrame().setAspectRatio(frameWidth/frameHeight);

        // The frame ratio is set before the parent class sees the new dimensions.
        super.onDimensionsChange(mediaWidth, mediaHeight, pixelWidthAspectRatio);
    }
}
