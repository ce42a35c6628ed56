/*
 * Abstract base that ties a concrete media player to optional pre-roll and mid-roll ad managers.
 * play() resets the saved playback state and records the requested URL and ad id. It then either
 * asks the pre-roll manager for an ad and calls prepareAndPlay() when the ad pod ends, or calls
 * prepareAndPlay() at once. Subclasses report player events through the protected content and
 * buffer handlers, which update playbackStatus and forward to the PlaybackListener and the
 * pre-roll manager. Most activity lifecycle calls are passed on to both ad managers, and URL, ad
 * id, resume flag, position, caption index and volume survive instance-state saves.
 */
package com.valdano.android.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.valdano.android.ads.AdInfo;
import com.valdano.android.ads.IAdManager;
import com.valdano.android.util.Logger;

import java.util.List;

public abstract class IPlayerManager {
    /*
        Constants
    */
    public static final int BITRATE_NO_VALUE = 0;

    private static final String TAG = IPlayerManager.class.getName();
    /**
     * Passed as the duration in every pre-roll ad request, which is made before the content player
     * is prepared.
     */
    private static final double DEFAULT_VIDEO_DURATION = 100;

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; both ad managers write into
     * the same Bundle, so their keys must not collide with these.
     */
    private static final String KEY_VIDEO_URL            = "video_url";
    private static final String KEY_PREROLL_AD_METADATA  = "preroll_ad_metadata";
    private static final String KEY_NEEDS_RESUME         = "needs_resume";
    private static final String KEY_SEEK_TO_POS          = "seek_to_pos";
    private static final String KEY_CC_INDEX             = "cc_index";
    private static final String KEY_VOLUME               = "volume";

    
    /*
        Public
    */
    public interface OnTouchListener {
        /**
         * Called when the view is touched.
         */
        void onTouch();
    }

    /**
     * STOPPED at construction, at the start of each play, and on release, error, stop and
     * completion; the content handlers move it to PLAYING, PAUSED or BUFFERING.
     */
    public enum PlaybackStatus {
        STOPPED, PLAYING, BUFFERING, PAUSED
    }


    /*
        Protected
    */
    // Players
    protected ViewGroup container;
    /**
     * May be null; every notification checks it first.
     */
    protected PlaybackListener playbackListener;
    /**
     * Invoked by playerTouchListener on ACTION_DOWN.
     */
    protected OnTouchListener touchListener;

    // Ad Managers
    protected IAdManager prerollAdManager;
    /**
     * Gets lifecycle, click, instance-state and timed-metadata calls, but play() requests ads only
     * from the pre-roll manager.
     */
    protected IAdManager midrollAdManager;

    /*
        Private
    */
    private Context appContext;
    private PlaybackStatus playbackStatus;
    /**
     * Written by onPause from isPlaying() and read by onResume; play and the end of an ad pod set
     * it back to true.
     */
    private boolean shouldResumePlayback;
    private boolean isAudioFocusLost;

    // Video Data
    private String videoUrl;
    /**
     * Ad id passed to play; non-null means a pre-roll was requested, and onResume uses it to
     * restart the ad.
     */
    private String prerollAdMetadata;

    // Stream Settings
    private int maxBitrate;
    private int savedPosition;      // position to restore playback at on restart
    private int savedCcIndex;       // Closed Captioning index to use on restart
    private int savedVolume;        // media player volume

    // tag reported to the playback listener on resume
    private int playerManagerTag = 0;

    /*
        Constructors
    */
    public IPlayerManager(Context context, ViewGroup container) {
        appContext = context;
        playbackStatus = PlaybackStatus.STOPPED;
        // Starts true until onPause records whether the player was playing.
        shouldResumePlayback = true;

        // defaults
        savedCcIndex = -1;
        savedVolume = 100;

        if (container != null) {
            // Runs inside the constructor, so a subclass override of create executes before that
            // subclass's own field initializers.
            this.create(container);
        }
    }

    public IPlayerManager(Context context) {
        this(context, null);
    }


    /*
        Public
    */
    public abstract String getPlayerType();

    public abstract String getPlayerVersion();

    public void setLoggingEnabled(boolean isLoggingEnabled) {
        Logger.setLoggingEnabled(isLoggingEnabled);
    }

    public abstract void setCaptionStyle(float frameLayoutHeight, int playerFrameHeight);

    /**
     * Stores the container and bitrate only; a touch listener set earlier is not attached here.
     */
    public void create(ViewGroup container, int maxBitrate) {
        this.maxBitrate = maxBitrate;
        this.container = container;
    }

    public void create(ViewGroup container) {
        this.create(container, BITRATE_NO_VALUE);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Attaches the shared playerTouchListener only when a container exists, so call create first;
     * passing null detaches it.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
        if (container != null) {
            if (touchListener != null) {
                container.setOnTouchListener(playerTouchListener);
            } else {
                container.setOnTouchListener(null);
            }
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Gives the ad manager a back-reference to this player manager; passing null clears the field
     * without detaching the previous manager.
     */
    public void setPrerollAdManager(IAdManager prerollAdManager) {
        this.prerollAdManager = prerollAdManager;
        if (prerollAdManager != null) {
            prerollAdManager.setPlayerManager(this);
        }
    }

    public void setMidrollAdManager(IAdManager midrollAdManager) {
        this.midrollAdManager = midrollAdManager;
        if (midrollAdManager != null) {
            midrollAdManager.setPlayerManager(this);
        }
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * The pre-roll manager takes the click when it has an ad requested; the mid-roll manager gets
     * it only otherwise.
     */
    public void onAdClick() {
        if ((prerollAdManager != null) && prerollAdManager.isAdRequested()) {
            prerollAdManager.adClicked();
        }
        else if ((midrollAdManager != null) && midrollAdManager.isAdRequested()) {
            midrollAdManager.adClicked();
        }
    }

    public PlaybackStatus getPlaybackStatus() {
        return playbackStatus;
    }

    // resume and restore layout/paused video if necessary
    public void onResume() {
        // Order: show the surface, resume the ad managers, report content resume, then restart the
        // pre-roll ad if its manager asks for it.
        setSurfaceViewVisibility(true);

        if (prerollAdManager != null) {
            prerollAdManager.onResume();
        }
        if (midrollAdManager != null) {
            midrollAdManager.onResume();
        }

        // Content is reported resumed only if it was playing when the screen paused.
        if (shouldResumePlayback) {
            onContentResume();
        }

        // restart ad if necessary
        if (prerollAdManager != null && prerollAdMetadata != null && prerollAdManager.shouldRestartAd()) {
            // The arguments are read before the nested stop() inside play clears videoUrl and
            // prerollAdMetadata, so the same URL and ad id are requested again.
            play(videoUrl, prerollAdMetadata);
        }
    }

    public void onPause() {
        // Needs getMediaPlayerControl() to be non-null here; the result decides whether the next
        // onResume reports a content resume.
        shouldResumePlayback = getMediaPlayerControl().isPlaying();
        if (prerollAdManager != null) {
            prerollAdManager.onPause();
        }
        if (midrollAdManager != null) {
            midrollAdManager.onPause();
        }
    }

    public void onStop() {
        if (prerollAdManager != null) {
            prerollAdManager.onStop();
        }
        if (midrollAdManager != null) {
            midrollAdManager.onStop();
        }
    }

    public void onRestart() {
        if (prerollAdManager != null) {
            prerollAdManager.onRestart();
        }
        if (midrollAdManager != null) {
            midrollAdManager.onRestart();
        }
    }

    public void onStart() {
        if (prerollAdManager != null) {
            prerollAdManager.onStart();
        }
        if (midrollAdManager != null) {
            midrollAdManager.onStart();
        }
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_VIDEO_URL, getVideoUrl());
        outState.putString(KEY_PREROLL_AD_METADATA, prerollAdMetadata);
        outState.putBoolean(KEY_NEEDS_RESUME, shouldResumePlayback());
        outState.putInt(KEY_SEEK_TO_POS, getSavedPosition());
        outState.putInt(KEY_CC_INDEX, getSavedCcIndex());
        outState.putInt(KEY_VOLUME, getSavedVolume());

        //onSaveInstanceState the ad managers
        if (prerollAdManager != null) {
            prerollAdManager.onSaveInstanceState(outState);
        }
        if (midrollAdManager != null) {
            midrollAdManager.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        videoUrl = savedInstanceState.getString(KEY_VIDEO_URL);
        prerollAdMetadata = savedInstanceState.getString(KEY_PREROLL_AD_METADATA);
        // A missing resume key keeps the current value; getString gives null and getInt gives 0
        // for absent keys, so a Bundle without KEY_CC_INDEX restores index 0, not -1.
        shouldResumePlayback = savedInstanceState.getBoolean(KEY_NEEDS_RESUME, shouldResumePlayback);
        savedPosition = savedInstanceState.getInt(KEY_SEEK_TO_POS);
        savedCcIndex = savedInstanceState.getInt(KEY_CC_INDEX);
        savedVolume = savedInstanceState.getInt(KEY_VOLUME);

        //onRestoreInstanceState the ad managers
        if (prerollAdManager != null) {
            prerollAdManager.onRestoreInstanceState(savedInstanceState);
        }
        if (midrollAdManager != null) {
            midrollAdManager.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Marks the pre-roll as requested exactly when adId is non-null; buildPlayer refuses to build
     * while that flag is set.
     */
    public void setRequestedVideoUrl(String videoUrl, String adId) {
        this.videoUrl = videoUrl;
        prerollAdMetadata = adId;

        if (prerollAdManager != null) {
            prerollAdManager.setAdRequested(adId != null);
        }

        Logger.d(TAG, "onPlayRequested()");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoId() {
        return "0";
    }

    public void setVideoId(String id) {
    }

    public String getVideoTitle() {
        return "title";
    }

    public void setVideoTitle(String title) {
    }

    public String getPrerollAdMetadata() {
        return prerollAdMetadata;
    }

    public IAdManager getPrerollAdManager() {
        return prerollAdManager;
    }

    public IAdManager getMidrollAdManager() {
        return midrollAdManager;
    }

    /**
     * Equivalent to play(null, null): reports a content stop if a URL was set, clears URL and ad
     * id, stops the pre-roll manager, and still calls prepareAndPlay, where buildPlayer returns
     * false for the empty URL.
     */
    public void stop() {
        play(null, null);
    }

    /**
     * Any exception from _play, including one thrown by a subclass's prepareAndPlay, becomes
     * onError, which resets the player and clears the requested URL; the message passed on may be
     * null.
     */
    public void play(String url, String adId) {
        try {
            _play(url, adId);
        } catch (Exception e) {
            onError("Handled Exception", e.getMessage());
        }
    }

    private void _play(String url, String adId) {
        // Only a stop request for a loaded URL reports onContentStop here; a new URL reaches the
        // same call through stop() below.
        if (videoUrl != null && url == null) {
            onContentStop();
        }
        if (url != null) {
            // stop() runs play(null, null), whose _play skips this branch, so the nesting goes one
            // level deep at most.
            this.stop();
        }

        shouldResumePlayback = true;
        savedPosition = 0;
        // Read from the current player before the URL changes, so the caption selection carries
        // over to the next video.
        savedCcIndex = getSelectedClosedCaptioningIndex();
        playbackStatus = PlaybackStatus.STOPPED;

        setRequestedVideoUrl(url, adId);

        // With no ad id, any pre-roll still in progress is stopped.
        if (adId == null && prerollAdManager != null) {
            prerollAdManager.stop();
        }

        // request the pre-roll ad; content starts once the ad pod ends
        if (adId != null && prerollAdManager != null) {
            // Pod start hides the surface. Pod end shows it, clears the requested flag through
            // onAdPodCompleted, then calls prepareAndPlay; that order matters because buildPlayer
            // refuses while an ad is requested.
            prerollAdManager.requestAd(adId, DEFAULT_VIDEO_DURATION, new IAdManager.AdPlaybackListener() {
                public void onAdPodStart(AdInfo adInfo) {
                    setSurfaceViewVisibility(false);
                    IPlayerManager.this.onAdPodStarted(adInfo);
                }

                public void onAdStart(AdInfo adInfo) {
                    IPlayerManager.this.onAdStarted(adInfo);

                    // update dimensions
                    if ((playbackListener != null) && (adInfo.getWidth() > 0) && (adInfo.getHeight() > 0)) {
                        playbackListener.onDimensionsChange(adInfo.getWidth(), adInfo.getHeight(), 1f);
                    }
                }

                public void onAdEnd(AdInfo adInfo) {
                    IPlayerManager.this.onAdCompleted(adInfo);
                }

                public void onAdPodEnd(AdInfo adInfo) {
                    setSurfaceViewVisibility(true);
                    IPlayerManager.this.onAdPodCompleted(adInfo);
                    shouldResumePlayback = true;
                    prepareAndPlay();

                }

                public void onAdProgress(AdInfo adInfo) {
                }
            });
        } else {
            prepareAndPlay();
        }
    }


    /*
        Abstract
    */
    protected abstract void prepareAndPlay();

    /**
     * Called with false when an ad pod starts and with true when it ends and on onResume.
     */
    protected abstract void setSurfaceViewVisibility(boolean is_visible);

    protected void onPrepared() {
    }

    /**
     * Subclasses call this after releasing their player so the status returns to STOPPED.
     */
    protected void onReleased() {
        playbackStatus = PlaybackStatus.STOPPED;
    }

    public abstract void updateVideoFrame(ViewGroup container);

    public abstract void returnToDefaultVideoMode();

    /**
     * Must be non-null whenever onPause or onBufferComplete runs, since both call it without a
     * check.
     */
    public abstract MediaController.MediaPlayerControl getMediaPlayerControl();

    public abstract boolean isPrepared();

    public abstract double getContentDuration();

    public abstract int getCurrentBitrate();

    public abstract float getCurrentFps();

    public abstract boolean hasClosedCaptions();

    public abstract List<String> getClosedCaptioningItems();

    public abstract int getSelectedClosedCaptioningIndex();

    public abstract void setSelectedClosedCaptioningIndex(int ccIndex);

    public abstract void enableClosedCaptions(boolean enable);

    public abstract int[] getVideoResolution();

    public abstract void reset();

    public abstract int getVolume();

    public abstract void setVolume(int volume);

    public abstract void playAudioOnly();

    public abstract boolean isAudioOnlyAvailable();

    public abstract int getSelectedAudioTrack();

    public abstract void setSelectedAudioTrack(int index);

    public abstract List<String> getAudioTracks();


    /*
        Protected
    */

	/*
        Ad Manager Handlers
	*/
    protected void onAdPodStarted(AdInfo adInfo) {
        Logger.d(TAG, "onAdPodStarted()");
    }

    protected void onAdStarted(AdInfo adInfo) {
        Logger.d(TAG, "onAdStarted()");
    }

    protected void onAdCompleted(AdInfo adInfo) {
        Logger.d(TAG, "onAdCompleted()");
    }

    /**
     * Clears the requested flag only for pre-roll pods; an override that skips super leaves
     * buildPlayer refusing to build.
     */
    protected void onAdPodCompleted(AdInfo adInfo) {
        Logger.d(TAG, "onAdPodCompleted()");
        if (prerollAdManager != null && adInfo.getAdType() == AdInfo.AdType.preroll) {
            prerollAdManager.setAdRequested(false);
        }
    }

    /**
     * Forwards pre-roll progress to the listener registered on the ad manager itself, if it has
     * one.
     */
    protected void onAdProgress(AdInfo adInfo) {
        Logger.d(TAG, "onAdProgress()");
        if (prerollAdManager != null &&
            prerollAdManager.getAdPlaybackListener() != null &&
            adInfo.getAdType() == AdInfo.AdType.preroll) {
            prerollAdManager.getAdPlaybackListener().onAdProgress(adInfo);
        }
    }

    /*
        Player Handlers
    */
    protected boolean buildPlayer() {
        // True only when no pre-roll is pending and the URL is non-empty; for example, an ad id
        // with a URL returns false until the pod ends.
        boolean can_build_player = false;

        if (prerollAdManager != null && prerollAdManager.isAdRequested()) {
            Logger.d(TAG, "Currently playing ad.");
        } else if (TextUtils.isEmpty(getVideoUrl())) {
            Logger.d(TAG, "No video url set.");
        } else {
            // request garbage collection before building the player
            System.gc();
            can_build_player = true;
        }

        return can_build_player;
    }

    /**
     * Resets first, then reports the URL before clearing it, sets STOPPED and tells the pre-roll
     * manager that the video is complete.
     */
    protected void onError(String what, String extra) {
        Logger.d(TAG, "onError: " + what);
        reset();

        if (playbackListener != null) {
            playbackListener.onError(videoUrl, getPlayerType(), what, extra);
        }

        setRequestedVideoUrl(null, null);

        playbackStatus = PlaybackStatus.STOPPED;

        // notify ad manager
        if (prerollAdManager != null) {
            prerollAdManager.onVideoComplete();
        }
    }

    protected void onContentPlay() {
        isAudioFocusLost = false;

        if (prerollAdManager != null) {
            prerollAdManager.onVideoPlay();
        }

        // Playing after a pause is reported as a resume; for example, PAUSED leads to both
        // onContentResume calls and no onContentStart.
        if (playbackStatus == PlaybackStatus.PAUSED) {
            onContentResume();
        } else {
            Logger.d(TAG, "onContentPlay()");
            playbackStatus = PlaybackStatus.PLAYING;

            if (playbackListener != null) {
                int[] resolution = getVideoResolution();

                // With no resolution, onContentStart is skipped, but the status is already
                // PLAYING.
                if (resolution != null) {
                    // Captions count as available when the item list is non-null, even if empty,
                    // and as enabled only for an index above 0, so index 0 reads as disabled.
                    playbackListener.onContentStart(videoUrl, getContentDuration(),
                            getClosedCaptioningItems() != null, getSelectedClosedCaptioningIndex() > 0,
                            getCurrentBitrate(), getCurrentFps(), resolution[0], resolution[1]);
                }
            }
        }
    }

    protected void onContentPause() {
        Logger.d(TAG, "onContentPause()");
        playbackStatus = PlaybackStatus.PAUSED;

        // notify ad manager
        if (prerollAdManager != null) {
            prerollAdManager.onVideoPause();
        }

        if (playbackListener != null) {
            playbackListener.onContentPause(videoUrl);
        }
    }

    protected void onContentResume() {
        Logger.d(TAG, "onContentResume()");
        isAudioFocusLost = false;
        playbackStatus = PlaybackStatus.PLAYING;

        if (playbackListener != null) {
            // Both overloads are called each time, the tag first.
            playbackListener.onContentResume(playerManagerTag);
            playbackListener.onContentResume(videoUrl);
        }
    }

    protected void onContentSeek(long fromMillis, long toMillis) {
        Logger.d(TAG, "onContentSeek()");

        if (playbackListener != null) {
            playbackListener.onContentSeek(videoUrl, fromMillis, toMillis);
        }
    }

    protected void onContentStop() {
        Logger.d(TAG, "onContentStop()");
        playbackStatus = PlaybackStatus.STOPPED;

        // notify ad manager
        if (prerollAdManager != null) {
            prerollAdManager.onVideoComplete();
        }

        if (playbackListener != null) {
            playbackListener.onContentStop(videoUrl);
        }
    }

    protected void onContentComplete() {
        Logger.d(TAG, "onContentComplete()");
        playbackStatus = PlaybackStatus.STOPPED;

        // notify ad manager
        if (prerollAdManager != null) {
            prerollAdManager.onVideoComplete();
        }

        if (playbackListener != null) {
            playbackListener.onContentComplete(videoUrl);
        }
    }

    protected void onBufferStart() {
        Logger.d(TAG, "onBufferStart()");
        playbackStatus = PlaybackStatus.BUFFERING;

        if (playbackListener != null) {
            playbackListener.onContentBufferStart(videoUrl);
        }
    }

    protected void onBufferComplete() {
        Logger.d(TAG, "onBufferComplete()");
        // After buffering, the status follows the player: PLAYING if it is running, otherwise
        // PAUSED.
        playbackStatus = getMediaPlayerControl().isPlaying() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED;

        if (playbackListener != null) {
            playbackListener.onContentBufferComplete(videoUrl);
        }
    }

    /**
     * The same metadata list goes to the listener and to both ad managers, in that order.
     */
    protected void onTimedMetadata(List<KeyValueItem> metadata) {
        // pass to listeners
        if (playbackListener != null) {
            playbackListener.onTimedMetadata(metadata);
        }

        // pass to ad manager
        if (prerollAdManager != null) {
            prerollAdManager.onTimedMetadata(metadata);
        }
        if (midrollAdManager != null) {
            midrollAdManager.onTimedMetadata(metadata);
        }
    }


    /*
        Private
    */
    private void pauseAll() {
        if (prerollAdManager != null) {
            prerollAdManager.pause();
        }
        if (midrollAdManager != null) {
            midrollAdManager.pause();
        }

        getMediaPlayerControl().pause();
    }

    private void resumeAll() {
        if (prerollAdManager != null) {
            prerollAdManager.resume();
        }
        if (midrollAdManager != null) {
            midrollAdManager.resume();
        }

        getMediaPlayerControl().start();
    }

    /**
     * Returns true for every action, so the container keeps receiving the rest of the gesture;
     * each action other than ACTION_DOWN calls performClick.
     */
    private View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchListener != null) {
                        touchListener.onTouch();
                    }
                    break;
                default:
                    view.performClick();
                    break;
            }

            return true;
        }
    };

    /**
     * Passed to PlaybackListener.onContentResume(int) on every resume.
     */
    public int getPlayerManagerTag() {
        return playerManagerTag;
    }

    public void setPlayerManagerTag(int playerManagerTag) {
        this.playerManagerTag = playerManagerTag;
    }

    protected boolean shouldResumePlayback() {
        return shouldResumePlayback;
    }

    /**
     * Zeroed by each play; subclasses store and read the restart position through these accessors.
     */
    protected int getSavedPosition() {
        return savedPosition;
    }

    protected void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    protected int getSavedCcIndex() {
        return savedCcIndex;
    }

    /**
     * Captured by play from the current player and saved with the instance state.
     */
    protected void setSavedCcIndex(int ccIndex) {
        this.savedCcIndex = ccIndex;
    }

    protected int getSavedVolume() {
        return this.savedVolume;
    }

    protected void setSavedVolume(int volume) {
        this.savedVolume = volume;
    }
}
