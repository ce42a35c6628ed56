/*
 * Manages a single video player fragment for the app's activities. Card and pinned-player events
 * arrive through onVideoPlayerAction, which picks enableVideoCard, disableVideoCard,
 * enablePinnedVideo or disablePinnedVideo. Cards that carry video can instead be sent to a
 * separate full player activity through an intent. The player reference is static, so every
 * activity of this type sees the same fragment. It is released on pause and on back press, and the
 * mEnableVideo flag must be true before any card or action handling does anything.
 */
package com.cynovan.cnnmoney.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.VideoPlayerData;
import com.cynovan.cnnmoney.data.VideoPlayerDataManager;
import com.cynovan.cnnmoney.ui.activities.VideoPlayerActivity;
import com.cynovan.cnnmoney.ui.cards.VideoCard;
import com.cynovan.cnnmoney.ui.fragments.CardVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.PinnedVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.VideoPlayerFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.valdano.android.videoplayer.KeyValueItem;
import com.valdano.android.videoplayer.PlaybackListener;

import java.util.List;

public abstract class CNNMoneyBaseVideoActivity extends CNNMoneyBaseTrackingActivity implements PlaybackListener {

    private static final String TAG = CNNMoneyBaseVideoActivity.class.getSimpleName();
    /**
     * Checked first by onVideoPlayerAction, handleVideoCard, enableVideoCard and disableVideoCard;
     * while false, all four return without effect.
     */
    private boolean mEnableVideo;
    /**
     * Static, so one reference is shared by every instance of every subclass and outlives the
     * activity that set it; closeVideoPlayer and disableVideoCard reset it to null.
     */
    protected static VideoPlayerFragment mVideoPlayerFragment;
    /**
     * Pixel size of the pinned container, written by enablePinnedVideo before it builds the layout
     * params.
     */
    private float layoutContainerHeight;
    private float layoutContainerWidth;

    /**
     * Looks the manager up through the application class on each call instead of caching it in the
     * activity.
     */
    public VideoPlayerDataManager getVideoPlayerDataManager() {
        return CNNMoneyStreamApplication.getVideoPlayerDataManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // video is off by default; subclasses turn it on
        setEnableVideo(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the pinned container size from the current display metrics every time the
        // activity comes back to the foreground.
        enablePinnedVideo(false);
    }

    @Override
    public void onBackPressed() {
        // The pinned fragment is told about the back press and then removed before the default
        // handling runs, so it is not left attached as the activity goes back.
        if (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof PinnedVideoPlayerFragment) {
            mVideoPlayerFragment.onBackClicked();
            closeVideoPlayer();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On pause, a pinned player is removed outright, while a card player goes through
        // disableVideoCard, which destroys it only once it is initialized.
        if (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof PinnedVideoPlayerFragment) {
            closeVideoPlayer();
        }
        else if (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof CardVideoPlayerFragment) {
            disableVideoCard(((CardVideoPlayerFragment)mVideoPlayerFragment).getParentVideoCard());
        }

    }

    public VideoPlayerFragment videoPlayerFragment() {
        return mVideoPlayerFragment;
    }

    public VideoPlayerFragment setVideoPlayerFragment(VideoPlayerFragment newFragment) {
        mVideoPlayerFragment = newFragment;
        // Returns the stored value so callers can assign and use it in one expression.
        return mVideoPlayerFragment;
    }

    protected void setEnableVideo(boolean toTest) {
        mEnableVideo = toTest;
    }
    public boolean enableVideo() {
        return mEnableVideo;
    }

    /**
     * Subclasses may override this to point at another container; enablePinnedVideo and
     * attachVideoPlayer show and hide whatever view it names.
     */
    protected int layoutContainerId() {
        return R.id.pinned_video_layout;
    }

    /**
     * Branches first on the type of obj. For a VideoCard, actionId picks start, resume or fully
     * visible, destroy or lost visibility, or pinned. A PinnedVideoPlayerFragment is acted on only
     * for destroy. Any other type, or any call while video is disabled, does nothing except log.
     */
    public void onVideoPlayerAction(String videoId, int actionId, Object obj)
    {
        if (mEnableVideo) {
            if (obj instanceof VideoCard) {
                if (actionId == OnVideoPlayerActionListener.ACTION_START) {
                    // On a fresh start, a card player still bound to a different video id is torn
                    // down first, so only one card player remains.
                    if  (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof CardVideoPlayerFragment)
                        clearInvalidVideo(videoId, mVideoPlayerFragment);
                    disablePinnedVideo();
                    enableVideoCard((VideoCard) obj, true);
                }
                else if (actionId == OnVideoPlayerActionListener.ACTION_RESUME || actionId == OnVideoPlayerActionListener.ACTION_FULLY_VISIBLE) {
                    getVideoPlayerDataManager().getActiveVideoPlayer(videoId);
                    disablePinnedVideo();
                    // Passing false lets enableVideoCard restore the saved player state when it
                    // belongs to this card's video.
                    enableVideoCard((VideoCard) obj, false);
                }
                else if (actionId == OnVideoPlayerActionListener.ACTION_DESTROY || actionId == OnVideoPlayerActionListener.ACTION_LOST_VISIBLE) {
                    disableVideoCard((VideoCard) obj);
                }
                else if (actionId == OnVideoPlayerActionListener.ACTION_PINNED) {
                    // The card's player is released before the pinned container is set up, so the
                    // two are not active at once.
                    disableVideoCard((VideoCard) obj);
                    enablePinnedVideo(true);
                }
                else {
                    Log.d(TAG,"unaccounted for action");
                }
            }
            else if (obj instanceof PinnedVideoPlayerFragment) {
                // A pinned fragment for a different video id is torn down whatever actionId is.
                if  (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof PinnedVideoPlayerFragment)
                    clearInvalidVideo(videoId, mVideoPlayerFragment);
                if (actionId == OnVideoPlayerActionListener.ACTION_DESTROY) {
                    disablePinnedVideo();
                }
            }
            else {
                // unknown call
                Log.d(TAG, "onVideoPlayerAction() not accouned for");
            }
        }
    }

    protected void handleVideoCard(BaseCard card) {
        // only re-route if video enabled flag is on for activity, and card in in list is of correct type and has a video underneath
        if (mEnableVideo && card != null && card.getVideoDataSet() != null) {
            startVideoPlayerActivity(card);
        }
    }

    /**
     * Copies card fields and video data set fields into intent extras; the keys are plain strings
     * and must match what VideoPlayerActivity reads.
     */
    private void startVideoPlayerActivity(BaseCard card)
    {
        if ((card != null) && (card.getVideoDataSet() != null))
        {
            Intent intent = new Intent(this, VideoPlayerActivity.class);

            intent.putExtra("uid", card.getUid());
            intent.putExtra("shareUrl", card.getShareUrl());
            intent.putExtra("title", "CNN MoneyStream");
            intent.putExtra("title_tag",card.getCardTitle());
            intent.putExtra("subsection","home stream");
            intent.putExtra("stream_id",card.getParentStreamId());
            intent.putExtra("stream_name",card.getParentStreamName());

            // SINGLE_TOP sends the intent to an existing VideoPlayerActivity through onNewIntent
            // when one is already on top, instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("video_parent_id",card.getVideoDataSet().getParentUid());
            intent.putExtra("video_id",card.getVideoDataSet().getVideoUID());
            intent.putExtra("video_title",card.getCardTitle());
            intent.putExtra("content_source",card.getSource());

            intent.putExtra("fw_profile",card.getVideoDataSet().getProfile());
            intent.putExtra("fw_site_section_id",card.getVideoDataSet().getSsid());
            intent.putExtra("fw_video_asset_id",card.getVideoDataSet().getVideoAssetId());
            intent.putExtra("fw_video_duration",card.getVideoDataSet().getDuration());
            intent.putExtra("fw_video_mstream",card.getVideoDataSet().getMstream());
            intent.putExtra("fw_ad_sensitive",card.getVideoDataSet().getIsAdSensitive());

            // The url field may hold several URLs separated by newlines. "a\nb" splits into two
            // and is sent as the video_urls array, while a value with no newline splits into one
            // element and goes out unchanged as video_url.
            String testUrls[] = card.getVideoDataSet().getUrl().split("\n");

            if (testUrls.length > 1) {
                intent.putExtra("video_urls", testUrls);
            }
            else {
                intent.putExtra("video_url",card.getVideoDataSet().getUrl());
            }

            intent.putExtra("max_bitrate",-1);

            intent.putExtra("play_on_prepared",false);

            startActivity(intent);
        }
    }


    /**
     * Ids are compared ignoring case, and mVideoId must be non-null. A fragment whose id matches
     * is left alone; otherwise disableVideoCard or disablePinnedVideo is chosen by its type.
     */
    private void clearInvalidVideo(String videoId, VideoPlayerFragment fragment) {
        // release a player fragment that belongs to a different video
        if  (fragment != null && !(fragment.mVideoId.equalsIgnoreCase(videoId))) {
            Log.d(TAG, "fragment is active");
            if (fragment instanceof CardVideoPlayerFragment) {
                disableVideoCard(((CardVideoPlayerFragment)fragment).getParentVideoCard());
            }
            else if(fragment instanceof PinnedVideoPlayerFragment) {
                disablePinnedVideo();
            }
        }
    }


    protected void enablePinnedVideo(boolean start) {
        boolean isVideoEnabled = false;

        FrameLayout layoutContainer = findViewById(R.id.videoplayer_parent2);
        DisplayMetrics metrics;
        if (layoutContainer != null) {
            // size the container from the smaller screen side
            metrics = getResources().getDisplayMetrics();
            float width = metrics.widthPixels;
            float height = metrics.heightPixels;

            // Example: a 1080x1920 phone gives min 1080, divided by 2 is 540 wide, times 0.75 is
            // 405 high. A 1600x2560 tablet gives 1600/3 = 533.33, which is cast to 533 wide, and a
            // height of 400.
            layoutContainerWidth = Math.min(width,height);
            layoutContainerWidth = layoutContainerWidth / (CNNMoneyBaseTrackingActivity.isTablet(this) ? 3 : 2);
            layoutContainerHeight = layoutContainerWidth * .75f;


            // Zero display metrics would give a zero-size box, so the existing params are kept in
            // that case.
            if (layoutContainerHeight > 0 && layoutContainerWidth > 0) {
                // LayoutParams must match the parent view's type, so this depends on the container
                // sitting inside a LinearLayout.
                layoutContainer.setLayoutParams(new LinearLayout.LayoutParams((int) layoutContainerWidth, (int) layoutContainerHeight));
            }
        }

        if (mEnableVideo) {
        }



        // A layout without the container view is skipped, so subclasses that lack a pinned area
        // still reach the hook below.
        if (findViewById(layoutContainerId()) != null) {
            findViewById(layoutContainerId()).setVisibility(isVideoEnabled ? View.VISIBLE : View.GONE);
        }

        // Hook that is empty here; subclasses override it to react to the pinned player's state.
        pinnedVideoActive(isVideoEnabled);
    }

    /**
     * The incoming fragment is only returned as is when newInstance throws. Otherwise it is
     * replaced by a new pinned fragment whose playback callbacks come back to this activity.
     */
    private VideoPlayerFragment createVideoPlayer(VideoCard card, VideoPlayerFragment fragment) {

        try {
            fragment = PinnedVideoPlayerFragment.newInstance(card, false);
            fragment.setTestPlaybackListener(this);
            attachVideoPlayer(fragment);
        }
        catch(Exception e) {
            Log.d(TAG,"createVideoPlayer() failed" + e.getMessage());
        }
        return fragment;

    }

    private void attachVideoPlayer(VideoPlayerFragment fragment) {
        try {
            if (fragment != null) {
                // commitNow runs the replace synchronously, so the fragment is attached before the
                // container is made visible.
                getSupportFragmentManager().beginTransaction().replace(R.id.videoplayer_parent2, fragment, "video_player").commitNow();
            }
            // Runs even when fragment is null. A missing container view throws here, and the catch
            // below logs it.
            findViewById(layoutContainerId()).setVisibility(View.VISIBLE);
        }
        catch(Exception e) {
            Log.d(TAG,"attachVideoPlayer() failed" + e.getMessage());
        }
    }

    /**
     * With start false and active player data for this card's video, the saved bundle is used to
     * resume playback. Otherwise, for example with start true, playback starts only when no
     * fragment exists, so an existing player is never replaced here.
     */
    protected void enableVideoCard(VideoCard card, boolean start) {
        if (mEnableVideo ) {
            VideoPlayerData playerData = getVideoPlayerDataManager().getActiveVideoPlayer(null);
            if  (!start && playerData != null) {
                // Matches the active player to the card by video UID, ignoring case.
                if (playerData!= null && playerData.getVideoUID().equalsIgnoreCase(card.mCard.getVideoDataSet().getVideoUID())) {
                    Bundle uiState = playerData.getActiveBundle();
                    if (uiState != null) {
                        VideoPlayerFragment.VideoPlayerUIState.fromInt(uiState.getInt("ui_state"));
                        mVideoPlayerFragment = card.resumeVideoPlayback(mVideoPlayerFragment);
                    }
                }
                else if (mVideoPlayerFragment == null) {
                    mVideoPlayerFragment = card.startVideoPlayback(mVideoPlayerFragment);
                }
            }
            else if (mVideoPlayerFragment == null) {
                    mVideoPlayerFragment = card.startVideoPlayback(mVideoPlayerFragment);
            }
        }
    }

    protected void disablePinnedVideo() {
        boolean isVideoEnabled = false;
        if (mEnableVideo) {
        }
        // Reports the pinned player as inactive to the hook, whether or not video is enabled.
        pinnedVideoActive(isVideoEnabled);
    }

    protected void pinnedVideoActive(boolean toEnable) {
    }

    /**
     * Removes the fragment synchronously, then clears its playback listener so no callbacks reach
     * this activity, and only then drops the shared reference.
     */
    public void closeVideoPlayer() {
        if (mVideoPlayerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mVideoPlayerFragment).commitNow();
            mVideoPlayerFragment.setTestPlaybackListener(null);
            mVideoPlayerFragment = null;
        }
    }

    protected void disableVideoCard(VideoCard card) {
        if (mEnableVideo && card != null  && card.getFragment() != null) {
            if (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof CardVideoPlayerFragment) {
                // A card player that is not yet initialized is left attached, and the shared
                // reference is kept.
                if (mVideoPlayerFragment.isInitialized()) {
                    card.destroyVideoPlayer(mVideoPlayerFragment);
                    mVideoPlayerFragment = null;
                }
            }
            else {
                // When the shared fragment is not a card player, the card destroys its own player
                // and the shared reference is left untouched.
                card.destroyVideoPlayer(null);
            }
        }
    }

    /**
     * Finds the card from the current card player fragment, so callers need no card reference.
     */
    public void disableVideoCard() {
        if (videoPlayerFragment() != null && videoPlayerFragment() instanceof CardVideoPlayerFragment) {
            CardVideoPlayerFragment videoPlayer = (CardVideoPlayerFragment)videoPlayerFragment();
            disableVideoCard(videoPlayer.getParentVideoCard());
        }
    }

    /**
     * PlaybackListener callbacks that are deliberately empty; onError is the only one that acts.
     */
    public void onDimensionsChange(long width, long height, float pixelWidthAspectRatio) {}
    public void onTimedMetadata(List<KeyValueItem> metadataItems) {}
    public void onContentStart(String contentId, double collectionLength, boolean cc_available, boolean cc_enabled, int videoStartTime, float volume, int width, int height) {}
    public void onContentPause(String contentId) {}
    public void onContentResume(String contentId) {}
    public void onContentResume(int position) {}
    public void onContentStop(String contentId) {}
    public void onContentComplete(String contentId) {}
    public void onContentSeek(String contentId, long currentTime, long seekTime) {}
    public void onContentBufferStart(String contentId) {}
    public void onContentBufferComplete(String contentId) {}
    public void onBitrateChanged(String contentId, int bitRate) {}

    /**
     * Only a null errorCode on a pinned player acts. It routes ACTION_DESTROY through
     * onVideoPlayerAction, where the ids match so clearInvalidVideo does nothing, and
     * disablePinnedVideo runs. Non-null codes are ignored.
     */
    public void onError(String contentId, String userInfo, String errorCode, String message) {
        if (errorCode == null) {
            if (mVideoPlayerFragment != null && mVideoPlayerFragment instanceof PinnedVideoPlayerFragment)
                onVideoPlayerAction(mVideoPlayerFragment.mVideoId, OnVideoPlayerActionListener.ACTION_DESTROY, mVideoPlayerFragment);
        }
    }

}
