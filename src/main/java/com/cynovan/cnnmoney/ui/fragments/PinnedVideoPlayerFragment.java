/*
 * A video player fragment for the pinned UI state: it installs a pinned gesture detector, reports
 * Pinned as its state, and on a full-screen toggle hands its card to the host activity and closes
 * itself.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.ui.cards.VideoCard;
import com.cynovan.cnnmoney.ui.custom.PinnedVideoPlayerGestureDetector;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;

public class PinnedVideoPlayerFragment extends VideoPlayerFragment {

    public static PinnedVideoPlayerFragment newInstance(VideoCard card, boolean playOnPrepared){

        PinnedVideoPlayerFragment fragment = new PinnedVideoPlayerFragment();
        // getUIState is called on the new instance, so the arguments carry Pinned.
        Bundle arguments = newArguments(card.mCard, playOnPrepared, fragment.getUIState());
        fragment.setArguments(arguments);

        fragment.initializeVariables(card);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mDetector = new GestureDetectorCompat(getContext(), new PinnedVideoPlayerGestureDetector(getContext(), this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public PinnedVideoPlayerFragment(){
        TAG = PinnedVideoPlayerFragment.class.getSimpleName();
    }

    @Override
    public VideoPlayerUIState getUIState() {
        return VideoPlayerUIState.Pinned;
    }

    @Override
    protected void toggleFullScreen() {
        super.toggleFullScreen();
        // Only a host that implements the listener receives the card, and only then does the
        // pinned player close; otherwise just the base toggle runs.
        if (getActivity() instanceof OnFragmentCardInteractionListener) {
            ((OnFragmentCardInteractionListener) getActivity()).onFragmentCardInteraction(getParentBaseCard().mCard);
            close();
        }
    }

    /**
     * Example: 640 by 480 with pixelRatio 1.5 gives 960 / 480 = 2.0. The division is in floating
     * point, so a zero height yields infinity instead of throwing.
     */
    @Override
    public void onDimensionsChange(long videoWidth, long videoHeight, float pixelRatio) {

        // match the frame to the video's reported dimensions
        getVideoFrame().setAspectRatio((videoWidth * pixelRatio) / videoHeight);

        super.onDimensionsChange(videoWidth,videoHeight, pixelRatio);
    }
}
