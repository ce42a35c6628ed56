/*
 * Hosts one video player per fragment instance and ties it to an optional preroll ad manager, an
 * on-screen media controller and a shared video player data manager keyed by video id.
 * newArguments packs a card's data into the argument Bundle. onCreateView reads that Bundle
 * through initializeVariables, merges in the bundle of the currently active player for the same
 * video id, marks itself active, builds the player and ad manager, and then either restores state
 * or starts the first URL. Player and ad callbacks update the loading spinner, ad labels and
 * controls, and drive tracking: start and complete are reported once per play, and a one-second
 * Timer accumulates time spent and reports it each minute. Lifecycle methods write back into the
 * arguments and hand them to the data manager, so the argument Bundle is the state shared between
 * fragments; subclasses pick their mode by overriding getUIState, isFullScreen and togglePinned.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseVideoActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.VideoPlayerData;
import com.cynovan.cnnmoney.data.VideoPlayerDataManager;
import com.cynovan.cnnmoney.ui.cards.VideoCard;
import com.cynovan.cnnmoney.ui.custom.CNNMoneyRendererBuilderFactory;
import com.cynovan.cnnmoney.ui.custom.MediaController;
import com.valdano.android.ads.AdInfo;
import com.valdano.android.ads.IAdManager;
import com.valdano.android.videoplayer.IPlayerManager;
import com.valdano.android.videoplayer.KeyValueItem;
import com.valdano.android.videoplayer.PlaybackListener;
import com.valdano.android.videoplayer.ads.freewheel.FreewheelAdManager;
import com.valdano.android.videoplayer.exoplayer.ExoPlayerManager;
import com.valdano.android.videoplayer.view.AspectRatioFrameLayout;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment hosting the video player, its controls and ad playback.
 */
public class VideoPlayerFragment extends Fragment implements IPlayerManager.OnTouchListener, IAdManager.AdPlaybackListener, PlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaController.MediaControllerListener, MediaController.MediaControllerVisibleCallBack, View.OnTouchListener {
    /**
     * Non-final per-instance tag. It holds the base class's simple name, so subclasses log under
     * that name unless they assign it.
     */
    protected String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * video player fragment view state values
     */
    public enum VideoPlayerUIState {
        /**
         * Each constant carries the int code that toInt writes into the "ui_state" argument and
         * that fromInt reads back.
         */
        Unknown(0),
        VideoCard(1),
        Pinned(2),
        Fullscreen(3);

        private int _value;

        VideoPlayerUIState(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * A code with no matching constant, for example 7, leaves the Unknown default in place.
         */
        public static VideoPlayerUIState fromInt(int val) {
            VideoPlayerUIState result = Unknown;
            for (VideoPlayerUIState e : VideoPlayerUIState.values()) {
                if (e.getValue() == val) {
                    result = e;
                    break;
                }
            }
            return result;
        }

        /**
         * Every constant matches itself in the loop, so only a null argument falls through and
         * returns 0, which fromInt maps back to Unknown.
         */
        public static int toInt(VideoPlayerUIState val) {
            int result = 0;
            for (VideoPlayerUIState e : VideoPlayerUIState.values()) {
                if (e == val) {
                    result = e.getValue();
                    break;
                }
            }
            return result;
        }

        public boolean isFullscreen() {
            return getValue() == Fullscreen.getValue();
        }

        public boolean isPinned() {
            return getValue() == Pinned.getValue();
        }

        public boolean isVideoCard() {
            return getValue() == VideoCard.getValue();
        }

        public boolean isUnknown() {
            return getValue() == Unknown.getValue();
        }

        /**
         * Decided by the fragment's runtime subclass and not by getUIState, so a plain
         * VideoPlayerFragment, or any other subclass, yields Unknown.
         */
        public static VideoPlayerUIState getUIType(VideoPlayerFragment fragment) {
            return (fragment instanceof CardVideoPlayerFragment) ? VideoCard : ((fragment instanceof PinnedVideoPlayerFragment) ? Pinned : ((fragment instanceof FullScreenVideoPlayerFragment) ? Fullscreen : Unknown));
        }
    }

    /**
     * Each timer tick adds DEFAULT_INTERVAL_IN_SECONDS to mTimeSpent. A time-spent report fires
     * once the total reaches TRACKING_INTERVAL_IN_SECONDS, so with 1 and 60 that is every 60
     * ticks.
     */
    private static final int DEFAULT_INTERVAL_IN_SECONDS = 1;
    private static final int TRACKING_INTERVAL_IN_SECONDS = 60;
    /**
     * Created by initVideoProgress and nulled by stopVideoProgress, so null means no tracking is
     * running. Its task runs measureVideoProgress on the Timer's own background thread.
     */
    Timer mVideoTimeSpentTimer;


    private final static String FW_DEMO_ADS_URL = "https://demo.v.fwmrm.net/";
    private final static int FW_DEMO_NETWORK_ID = 42015;
    private final static String FW_DEMO_PROFILE = "fw_tutorial_android";
    private final static String FW_DEMO_VIDEO_ASSET_ID = "fw_simple_tutorial_asset";
    private final static String FW_DEMO_SITE_SECTION_ID = "fw_tutorial_android";

    /**
     * The 9f operand forces float division, which gives about 1.778; 16 / 9 would give the integer
     * 1.
     */
    public static final float ASPECT_16_9 = 16 / 9f;

    /**
     * The track group id is 1, and configurePopupWithTracks also uses it as the item id of the
     * "off" entry. Subtracting ID_OFFSET turns that id into track index -1.
     */
    private static final int MENU_GROUP_TRACKS = 1;
    private static final int ID_OFFSET = 2;

    /**
     * configurePopupWithTracks branches only on TYPE_AUDIO and TYPE_TEXT. TYPE_VIDEO leaves its
     * item list null, so that popup gets no entries.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_TEXT = 2;

    /**
     * initializePlayerManager has a case only for PLAYER_TYPE_EXOPLAYER. Any other stored
     * "player_type" makes it throw IllegalArgumentException.
     */
    private static final int PLAYER_TYPE_EXOPLAYER = 0;
    private static final int PLAYER_TYPE_ADOBE = 1;
    private static final int PLAYER_TYPE_NEXPLAYER = 2;
    private static final int PLAYER_TYPE_EXOPLAYER2 = 3;

    // region [=== field declarations ===]

    private TextView mMessageTextView;
    private ImageView mLiveLoadingImage;
    private TextView mAdTextView;
    private TextView mCountDownTextView;
    private ProgressBar mProgressBar;
    private ImageView mLiveIcon;
    private ImageButton mPlayBtn;
    protected MediaController mMediaController;
    private View mRoot;
    private AspectRatioFrameLayout mVideoFrame;

    /**
     * Index into mVideoUrls of the entry being played. It is saved as "current_video_index" and
     * read back in onRestoreInstanceState.
     */
    private int currentVideoIndex = 0;
    protected IPlayerManager playerManager;
    /**
     * Read from "play_on_prepared". When true, initializeState sets "needs_resume", and
     * onCreateView may auto-start playback after restoring from the arguments.
     */
    protected boolean mPlayOnPrepared = false;
    /**
     * Taken from "needs_resume" in initializeState, defaulting to mPlayOnPrepared when that key is
     * absent.
     */
    protected boolean mPlayOnResume = false;
    private int mMaxBitrate;
    private boolean mWasPlaying = false;
    private boolean mBookmarked = false;
    public String mVideoId;
    public String mVideoTitle;
    public String mShareUrl;
    public String mVideoUrl;
    private boolean inPause = false;
    /**
     * These two flags make start and complete tracking fire once per play. Start is reported only
     * while mOnContentStart is false, complete only while mOnContentComplete is false, and each
     * event resets the other flag.
     */
    private boolean mOnContentStart = false;
    private boolean mOnContentComplete = false;
    /**
     * Seconds counted by the progress timer. It drops by 60 at each time-spent report and is reset
     * to 0 when an ad or ad pod ends.
     */
    private long mTimeSpent = 0;

    /**
     * Stays null whenever initializeAdManager skips ads or fails, and showControls treats null as
     * "no ad requested".
     */
    private IAdManager adManager;
    private boolean adMetadata;
    /**
     * When non-null, onCreateView routes the root view's touches to onTouch(View, MotionEvent)
     * instead of installing this as the player manager's touch listener.
     */
    public GestureDetectorCompat mDetector;
    /**
     * Set when the "fw_ad_sensitive" argument is above 0; initializeAdManager then builds no ad
     * manager.
     */
    private boolean isAdSensitive;

    /**
     * Read with a "" default, so they are never null after initializeVariables, and the isEmpty
     * checks in initializeAdManager and getFWParam can rely on that.
     */
    private String mFwProfile;
    private String mFwVideoAssetId;
    private String mFwSiteSectionId;
    private String mFwNetworkId;
    private String mFwAdsUrl;
    private String mFwDuration;

    private String mFwMStream;
    /**
     * Ordered playlist built by initializeVariables. It may be empty, in which case startPlayVideo
     * requests nothing.
     */
    private List<String> mVideoUrls;
    /**
     * Set only when the host activity is a CNNMoneyBaseVideoActivity. onResume,
     * onSaveInstanceState and getFWParam call it directly, so they expect that host type.
     */
    protected CNNMoneyBaseVideoActivity mBaseActivity;
    private int mPlayerType;
    private boolean isInitialized = false;
    /**
     * Starts as the application-wide manager; onCreateView swaps in the activity's manager when
     * the host is the base video activity.
     */
    protected VideoPlayerDataManager mVideoPlayerDataManager = CNNMoneyStreamApplication.getVideoPlayerDataManager();

    /**
     * Null when the fragment was recreated without a card. eventVideoAction then falls back to
     * argument values.
     */
    protected VideoCard mBaseCard;

    private boolean isLoggingEnabled;
    /**
     * Optional observer. Each PlaybackListener callback here forwards to it when it is non-null.
     */
    private PlaybackListener playbackListener;
    // endregion

    private static VideoPlayerFragment newInstance(VideoCard card, boolean playOnPrepared) {
        // getUIState() on the base class is Unknown, so the stored "ui_state" is 0.
        // initializeVariables then reads back the arguments that were just set and keeps the card.
        VideoPlayerFragment f = new VideoPlayerFragment();
        Bundle args = newArguments(card.mCard, playOnPrepared, f.getUIState());
        f.setArguments(args);
        f.initializeVariables(card);
        return f;
    }

    /**
     * Builds the argument Bundle that serves as this fragment's persistent state. The flags
     * "active", "closing" and "fullscreen_horizontal" start false and are changed later by
     * setActive, onPause, close and initializeState.
     */
    protected static Bundle newArguments(BaseCard videoCard, boolean playOnPrepared, VideoPlayerUIState uiState) {
        Bundle args = new Bundle();
        args.putInt("max_bitrate", -1);
        args.putBoolean("ad_metadata", false);
        args.putInt("player_type", PLAYER_TYPE_EXOPLAYER);
        args.putString("uid", videoCard.getUid());
        args.putString("video_parent_id", videoCard.getVideoDataSet().getParentUid());
        args.putString("video_id", videoCard.getVideoDataSet().getVideoUID());
        args.putString("video_title", videoCard.getCardTitle());
        args.putString("shareUrl", videoCard.getShareUrl());
        args.putString("video_url", videoCard.getVideoDataSet().getUrl());
        args.putString("content_source", videoCard.getSource());
        // Only a multi-line URL string produces "video_urls". For example "u1\nu2" stores two
        // entries, while a single line leaves the key absent and initializeVariables falls back to
        // "video_url".
        if ((videoCard.getVideoDataSet() != null) && (videoCard.getVideoDataSet().getUrl() != null)) {
            String [] videoUrls = videoCard.getVideoDataSet().getUrl().split("\n");
            if ((videoUrls != null) && (videoUrls.length > 1)) {
                args.putStringArray("video_urls", videoUrls);
            }
        }
        args.putBoolean("play_on_prepared", playOnPrepared);
        args.putBoolean("active", false);
        args.putBoolean("closing", false);
        args.putBoolean("fullscreen_horizontal", false);
        args.putInt("ui_state", VideoPlayerUIState.toInt(uiState));

        // The network id and ad server are fixed values. The profile, site section, asset id,
        // duration and mstream come from the card's data set and feed initializeAdManager and
        // getFWParam.
        args.putString("fw_network_id", "00000");
        args.putString("fw_ads_url", "https://bea4.v.fwmrm.net");
        args.putString("fw_profile", videoCard.getVideoDataSet().getProfile());
        args.putString("fw_site_section_id", videoCard.getVideoDataSet().getSsid());
        args.putString("fw_video_asset_id", videoCard.getVideoDataSet().getVideoAssetId());
        args.putString("fw_video_duration", videoCard.getVideoDataSet().getDuration());
        args.putString("fw_video_mstream", videoCard.getVideoDataSet().getMstream());

        // Stored as an int; initializeVariables treats any value above 0 as ad sensitive and
        // anything else, including an absent key, as not.
        args.putInt("fw_ad_sensitive", videoCard.getVideoDataSet().getIsAdSensitive());
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);

        mVideoFrame = (AspectRatioFrameLayout)view.findViewById(R.id.video_frame);

        // Card and pinned ui states use a different resize mode than the other states
        if ((getUIState() == VideoPlayerUIState.VideoCard) || (getUIState() == VideoPlayerUIState.Pinned)) {
            mVideoFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
        else {
            mVideoFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        mVideoFrame.setAspectRatio(ASPECT_16_9);
        mMessageTextView = (TextView) view.findViewById(R.id.video_msg_tv);
        mProgressBar = (ProgressBar) view.findViewById(R.id.video_loading_progress_bar);
        mLiveLoadingImage = (ImageView) view.findViewById(R.id.live_video_loading_background);
        mCountDownTextView = (TextView) view.findViewById(R.id.player_freeview_countdown);
        mAdTextView = (TextView) view.findViewById(R.id.player_advertisement_label);

        // The controller stays hidden until showControls. The fullscreen button is hidden when
        // this fragment is already fullscreen.
        mMediaController = (MediaController) view.findViewById(R.id.media_controller);
        mMediaController.setVisibility(View.GONE);
        mMediaController.setListener(this);
        mMediaController.setFullScreen(isFullScreen());
        mMediaController.setFullScreenButtonVisibility(isFullScreen() ? View.GONE : View.VISIBLE);
        mMediaController.setSaveButtonVisible(false);
        mMediaController.setShowPinned(false);

        mRoot = view.findViewById(R.id.root);
        // Routes clicks on the root to onClick, whose R.id.root case toggles the controls.
        // onAdPodStart clears this listener with null and onAdPodEnd sets it again.
        InstrumentationCallbacks.setOnClickListenerCalled(mRoot, this);

        if (getActivity() instanceof CNNMoneyBaseVideoActivity) {
            mBaseActivity = (CNNMoneyBaseVideoActivity) getActivity();
            mVideoPlayerDataManager = mBaseActivity.getVideoPlayerDataManager();
        }

        // The player is built only once per fragment; a recreated view with an existing player
        // keeps it, moved to the new frame, and skips restore.
        if (container != null && playerManager == null) {
            Log.d(TAG, "onCreateView() null player");

            // Cleared before a new player is built; the playback and ad callbacks set it to true
            // again.
            isInitialized = false;

            // Order matters here. initializeVariables sets mVideoId, which initializeState needs
            // to find the active bundle, and setActive then registers the merged arguments.
            // Passing null keeps any existing card, because setVideoCard ignores null.
            initializeVariables(null);
            initializeState();
            setActive();

            // A false result means the native player could not load and the activity is finishing.
            // The view is returned without a player, and later null checks on playerManager skip
            // player work.
            if (!initializePlayerManager(mPlayerType)) {
                return view;
            }

            playerManager.setLoggingEnabled(false);

            // Must run after the player exists, since it installs the ad manager as the player's
            // preroll manager.
            initializeAdManager();

            playerManager.setPlaybackListener(this);
            if (mDetector != null) {
                view.setOnTouchListener(this);
            } else {
                playerManager.setOnTouchListener(this);
            }

            // A system-saved Bundle wins. Otherwise the arguments are tried, and they hold player
            // keys only if initializeState copied them from an active bundle; without a "volume"
            // key the restore fails and playback starts fresh.
            Bundle bundleArgs = getArguments();
            if (savedInstanceState != null) {
                onRestoreInstanceState(savedInstanceState);
            } else if (!onRestoreInstanceState(bundleArgs)) {
                // fresh start no previous data.
                startPlayVideo();
            } else {
                // restore state from saved bundle.
                final int pos = 50;
                // Auto-start happens only when no "seek_to_pos" was stored or it is below 50. A
                // stored 30 starts playback again, while 5000 leaves the restored player as it
                // was.
                if (mPlayOnPrepared && (!bundleArgs.containsKey("seek_to_pos") || bundleArgs.getInt("seek_to_pos") < pos)) {
                    // Auto begin playing the video from restored saved instance state
                    startPlayVideo();
                }
            }
        } else if (container != null) {
            // Reached when the view is recreated but this fragment instance kept its player; only
            // the frame is swapped.
            playerManager.updateVideoFrame(mVideoFrame);
        } else {
            Log.d(TAG, "onCreateView() invalid container");
        }
        // The controller is bound to the player control every time a player exists, including the
        // reuse path.
        if (playerManager != null) {
            mMediaController.setMediaPlayer(playerManager.getMediaPlayerControl());
            mMediaController.setEnabled(true);
        }
        return view;
    }

    /**
     * Converts milliseconds to a clock string using the default locale. For example 3725000 ms is
     * 3725 s, which gives "1:02:05", while 65000 ms gives "01:05" because the hour part is dropped
     * when zero.
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;

        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void startPlayVideo() {
        // Shows the frame and spinner, then requests the entry at currentVideoIndex. With an empty
        // playlist only the UI changes and the spinner stays until some callback hides it.
        setVideoFrameVisibility(View.VISIBLE);

        // hide player control for now
        mMediaController.hide();

        // show loading status
        showLoading(true);

        if (mVideoUrls != null && mVideoUrls.size() > 0) {
            playerManager.setRequestedVideoUrl(mVideoUrls.get(currentVideoIndex), mFwVideoAssetId);
        }
    }

    /**
     * The spinner follows isShow, and the live loading image ends up hidden in both branches.
     */
    protected void showLoading(boolean isShow) {
        mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            mLiveLoadingImage.setVisibility(View.GONE);
        } else {
            mLiveLoadingImage.setVisibility(View.GONE);
        }
    }


    /**
     * An UnsatisfiedLinkError while constructing the player shows a toast, finishes the activity
     * and returns false. Any other player type throws before a player is created.
     */
    private boolean initializePlayerManager(int playerType) {
        boolean initialized = false;
        switch (playerType) {
            case PLAYER_TYPE_EXOPLAYER:
                try {
                    ExoPlayerManager playerMgr = new ExoPlayerManager(getContext(), getVideoFrame());
                    playerMgr.setAbsAsyncRendererBuilderFactory(new CNNMoneyRendererBuilderFactory());
                    playerManager = playerMgr;
                    initialized = true;
                } catch (UnsatisfiedLinkError ule) {
                    Toast.makeText(getContext(), "Player not supported on this device.", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown player type specified.");
        }

        return initialized;
    }

    /**
     * A preroll ad manager is built only when all of these hold: a player exists, the video is not
     * ad sensitive, the mode is Fullscreen or VideoCard, and all five ad strings are non-empty.
     * The base class reports Unknown, so it never gets ads.
     */
    private void initializeAdManager() {
        adManager = null;
        if ((playerManager != null) && (!isAdSensitive)) {
            // Only check for ad breaks in the fullscreen and video card ui states
            if ((getUIState() == VideoPlayerUIState.Fullscreen) || (getUIState() == VideoPlayerUIState.VideoCard)) {
                try {
                    if (!mFwNetworkId.isEmpty() && !mFwAdsUrl.isEmpty() && !mFwProfile.isEmpty() && !mFwSiteSectionId.isEmpty() && !mFwVideoAssetId.isEmpty()) {
                        // A non-numeric network id throws here, before adManager is assigned. The
                        // catch below then logs it and leaves ads off.
                        int freewheelServerId = Integer.valueOf(mFwNetworkId);
                        adManager = new FreewheelAdManager
                                .Builder()
                                .setActivity(getActivity())
                                .setVideoParent(getVideoFrame())
                                .setFwServer(mFwAdsUrl)
                                .setFwNetwork(freewheelServerId)
                                .setFwProfile(mFwProfile)
                                .setFwSiteSectionId(mFwSiteSectionId)
                                .build();
                        adManager.setCustomRequestValues(getFWParam());
                        adManager.setAdPlaybackListener(this);
                        playerManager.setPrerollAdManager(adManager);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "initializeAdManager() failure");
                }
            }
        }
    }

    /**
     * Builds the custom request values. With no advertising id the result is just {"optout":"1"};
     * with one it carries the id and "optout":"0". "mstream" is added only when non-empty.
     */
    private Map<String, String> getFWParam() {
        Map<String, String> parameters = new HashMap<>();

        String gsfId = mBaseActivity.getAdId();
        if (TextUtils.isEmpty(gsfId)) {
            parameters.put("optout", "1");
        } else {
            parameters.put("_fw_did_google_advertising_id", gsfId);
            parameters.put("optout", "0");
        }

        if (!mFwMStream.isEmpty()) {
            parameters.put("mstream",mFwMStream);
        }

        return parameters;
    }


    /**
     * Ignores null, so calls like initializeVariables(null) keep the card already set.
     */
    public void setVideoCard(VideoCard videoCard) {
        if (videoCard != null) {
            mBaseCard = videoCard;
        }
    }

    /**
     * mBaseCard is declared as VideoCard, so this returns the same value as getParentBaseCard,
     * null when no card is set.
     */
    public VideoCard getParentVideoCard() {
        if (getParentBaseCard() != null && getParentBaseCard() instanceof VideoCard) {
            return (VideoCard)getParentBaseCard();
        }
        return null;
    }

    public VideoCard getParentBaseCard() {
        if (mBaseCard != null) {
            return mBaseCard;
        }
        return null;
    }


    /**
     * Fetch arguments and initialize member variables
     */
    protected void initializeVariables(VideoCard videoCard) {
        // Expects setArguments to have run; every field is refilled from the arguments each time
        // this runs.
        setVideoCard(videoCard);

        Bundle args = getArguments();

        mVideoId = args.getString("video_id");
        mVideoTitle = args.getString("video_title");
        mShareUrl = args.getString("shareUrl");
        mVideoUrl = args.getString("video_url");
        mPlayOnPrepared = args.getBoolean("play_on_prepared");
        adMetadata = args.getBoolean("ad_metadata", false);
        mFwNetworkId = args.getString("fw_network_id", "");
        mFwAdsUrl = args.getString("fw_ads_url", "");
        mFwProfile = args.getString("fw_profile", "");
        mFwSiteSectionId = args.getString("fw_site_section_id", "");
        mFwVideoAssetId = args.getString("fw_video_asset_id", "");
        mFwDuration = args.getString("fw_video_duration", "");
        mFwMStream = args.getString("fw_video_mstream", "");

        String [] videoUrls = args.getStringArray("video_urls");

        mMaxBitrate = args.getInt("max_bitrate", -1);
        mPlayerType = args.getInt("player_type", PLAYER_TYPE_EXOPLAYER);

        isAdSensitive = false;
        // An absent key reads as -1, so the video counts as ad sensitive only when a positive
        // value was stored.
        if (args.getInt("fw_ad_sensitive", -1) > 0) {
            isAdSensitive = true;
        }

        mVideoUrls = new ArrayList<>();
        // A multi-URL array takes priority; otherwise a non-empty single URL makes the playlist
        // hold exactly one entry.
        if (!TextUtils.isEmpty(mVideoUrl) && (videoUrls == null)) {
            mVideoUrls.add(mVideoUrl);
        }
        else {
            if (videoUrls != null) {
                // Entries keep their array order, so index 0, the first line of the original URL
                // string, is played first.
                for(int priority=0; priority < videoUrls.length; priority++) {
                    mVideoUrls.add(videoUrls[priority]);
                }
            }
        }
    }

    /**
     * Set values into the arguments Bundle that are used for state and store them.
     * Values of the active player's bundle are copied over, except blacklisted keys.
     */
    protected void initializeState() {
        // Keys of the active bundle are copied first, so the ui_state, fullscreen_horizontal and
        // play_on_prepared values written afterwards describe this fragment and are not the copied
        // ones. "needs_resume" is only ever set true here, so a copied true survives even when
        // mPlayOnPrepared is false.
        Bundle args = getArguments();
        Bundle activeBundle = mVideoPlayerDataManager.getActiveVideoPlayerBundle(mVideoId);
        if (activeBundle != null) {
            VideoPlayerData.copyKeys(activeBundle, args, VideoPlayerData.copyBlacklist);
        }
        args.putInt("ui_state", VideoPlayerUIState.toInt(getUIState()));
        args.putBoolean("fullscreen_horizontal", getUIState() == VideoPlayerUIState.VideoCard);
        args.putBoolean("play_on_prepared", mPlayOnPrepared);
        if (mPlayOnPrepared) {
            args.putBoolean("needs_resume", mPlayOnPrepared);
        }
        mPlayOnResume = args.getBoolean("needs_resume", mPlayOnPrepared);
        saveVideoPlayerData(args, true);
    }


    protected AspectRatioFrameLayout getVideoFrame() {
        return mVideoFrame;
    }

    /**
     * replace=true always overwrites the entry for mVideoId. replace=false stores only when an
     * active bundle exists for that id, subject to the manager's if-not-exists rule. Every caller
     * in this class passes true.
     */
    private void saveVideoPlayerData(Bundle outState, boolean replace) {
        // Save the most recent instance state.
        if (mVideoPlayerDataManager != null) {
            if (replace) {
                mVideoPlayerDataManager.setVideoPlayerData(mVideoId, outState);
            }
            else {
                if (mVideoPlayerDataManager.getActiveVideoPlayerBundle(mVideoId) != null) {
                    mVideoPlayerDataManager.setVideoPlayerDataIfNotExists(mVideoId, outState);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Each lifecycle hook forwards to the player only when one was built.
        if (playerManager != null) {
            playerManager.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (playerManager != null) {
            playerManager.onResume();
            // In portrait the "fullscreen_lock" argument is cleared on each resume.
            if (mBaseActivity.isOrientationPortrait()) {
                Bundle args = getArguments();
                args.putBoolean("fullscreen_lock", false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Passing the arguments themselves as outState makes the player state merge into them
        // before they are stored. The closing flag is set afterwards, on the arguments.
        if (playerManager != null) {
            playerManager.onPause();
            onSaveInstanceState(getArguments());
        }
        getArguments().putBoolean("closing", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        if (playerManager != null) {
            playerManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped so its background task no longer queries a destroyed player. Any
        // exception during cleanup is swallowed, so the log line still runs.
        try {
            if (playerManager != null) {
                playerManager.onDestroy();
            }
            stopVideoProgress();
        } catch (Exception e) {

        }
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        // Player state goes into its own Bundle first and is overlaid on outState last, so player
        // keys win over argument keys with the same name.
        Bundle playerBundle = new Bundle();
        if (playerManager != null) {
            playerManager.onSaveInstanceState(playerBundle);
        }

        // remember the video at the start of playback
        Bundle args = getArguments();
        args.putInt("current_video_index", currentVideoIndex);
        args.putBoolean("orientation_portrait", mBaseActivity.isOrientationPortrait());

        // A fresh, empty system Bundle receives every argument key first, so a later restore sees
        // the same keys as the arguments. When onPause passes the non-empty arguments themselves,
        // this copy is skipped.
        if (outState.isEmpty()) {
            VideoPlayerData.copyKeys(getArguments(), outState, null);
        }

        VideoPlayerData.copyKeys(playerBundle, outState, null);
        VideoPlayerData.logBundle(TAG,"onSaveInstanceState()", outState);
        saveVideoPlayerData(outState, true);
    }

    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState()");
        boolean restored = false;

        // The playlist index is restored even when no player exists. The return value reports only
        // whether the player itself was restored.
        if (savedInstanceState != null) {
            if (playerManager != null) {
                if (savedInstanceState.containsKey("volume")) {
                    // check if key "volume" exists in bundle, that indicates proper savedinstance
                    playerManager.onRestoreInstanceState(savedInstanceState);
                    VideoPlayerData.logBundle(TAG, "onRestoreInstanceState()", savedInstanceState);
                    restored = true;
                }
            }

            // remember the video at the start of playback
            currentVideoIndex = savedInstanceState.getInt("current_video_index", 0);
        }

        return restored;
    }

    /**
     * Not a Fragment lifecycle callback; it forwards only when the host calls it.
     */
    public void onRestart() {
        Log.d(TAG, "onRestart");
        if (playerManager != null) {
            playerManager.onRestart();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button clears the shared active data only in the pinned mode. The back button
        // closes without clearing it.
        switch (v.getId()) {
            case R.id.player_back_btn:
                close();
                break;
            case R.id.player_full_screen_button:
                toggleFullScreen();
                break;
            case R.id.player_restart_show:
                playNextItem();
                break;
            case R.id.player_close_btn:
                close(getUIState().isPinned());
                break;
            case R.id.root:
                onTouch();
                break;
        }
    }

    public IPlayerManager getPlayerManager() {
        return playerManager;
    }


    // region [=== player manager interface ===]

    public void play(String videoUrl) {
        if (playerManager != null) {
            playerManager.play(videoUrl, mFwVideoAssetId);
        }
    }


    /**
     * In the base class, fullscreen only toggles the controls; subclasses override this.
     */
    protected void toggleFullScreen() {
        toggleControlsVisibility();
    }

    protected void togglePinned() {
        //nothing in the base implementation
    }

    protected void close() {
        close(false);
    }

    /**
     * Needs a player, since it reads the player type. It reports the close through onError with
     * null message and code, so updateVideoPlayerState runs and any test listener hears about it.
     */
    protected void close(boolean clearData) {
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("closing", true);
        }
        if (clearData) {
            clearActive();
        }
        onError(mVideoUrl, playerManager.getPlayerType(), null, null);
    }


    public void playPreviousItem() {
        // At index 0 the first entry is simply played again.
        if (currentVideoIndex > 0) currentVideoIndex--;
        play(currentVideoIndex);
    }

    public void playNextItem() {
        // Advances and plays while entries remain. For example, with three URLs at index 2 the
        // index goes back to 0 and the current media seeks to its start, without loading the first
        // URL.
        if (currentVideoIndex < (mVideoUrls.size() - 1)) {
            currentVideoIndex++;
            play(currentVideoIndex);
        }
        else {
            currentVideoIndex = 0;
            playerManager.getMediaPlayerControl().seekTo(0);
        }
    }

    public void play(int index) {
        // No bounds check: index must be in 0..mVideoUrls.size()-1, or List.get throws.
        playerManager.play(mVideoUrls.get(index), mFwVideoAssetId);
    }

    public void setTestPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    // endregion

    // region [=== track selection ===]

    public void showVideoPopup(View v) {
        // Each popup is built fresh from the player's current track lists.
        PopupMenu popup = new PopupMenu(getContext(), v);
        configurePopupWithTracks(popup, null, TYPE_VIDEO);
        popup.show();
    }

    public void showAudioPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        configurePopupWithTracks(popup, null, TYPE_AUDIO);
        popup.show();
    }

    public void showTextPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        configurePopupWithTracks(popup, null, TYPE_TEXT);
        popup.show();
    }

    /**
     * Item ids 0 and 1 form one single-choice group. Choosing id 1 turns on the messages sent
     * through log().
     */
    public void showVerboseLogPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        Menu menu = popup.getMenu();
        menu.add(0, 0, 0, R.string.logging_normal);
        menu.add(0, 1, 0, R.string.logging_verbose);
        menu.setGroupCheckable(0, true, true);
        menu.findItem(isLoggingEnabled ? 1 : 0).setChecked(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setLoggingEnabled(item.getItemId() != 0);
                return true;
            }
        });
        popup.show();
    }

    private void configurePopupWithTracks(PopupMenu popup,
                                          final PopupMenu.OnMenuItemClickListener customActionClickListener,
                                          final int trackType) {
        // Both lists come from the player; when the list is null or empty the popup gets no
        // listener and no items.
        List<String> trackItems = null;
        int selectedTrack = 0;

        if (trackType == TYPE_AUDIO) {
            trackItems = playerManager.getAudioTracks();
            selectedTrack = playerManager.getSelectedAudioTrack();
        }
        else if (trackType == TYPE_TEXT) {
            trackItems = playerManager.getClosedCaptioningItems();
            selectedTrack = playerManager.getSelectedClosedCaptioningIndex();
        }

        if (trackItems != null && trackItems.size() != 0) {
            PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A custom listener gets the click first; only if it is absent or returns
                    // false does onTrackItemClick handle it.
                    return (customActionClickListener != null
                            && customActionClickListener.onMenuItemClick(item))
                            || VideoPlayerFragment.this.onTrackItemClick(item, trackType);
                }
            };
            popup.setOnMenuItemClickListener(listener);
            Menu menu = popup.getMenu();
            // Track item ids are the track index plus ID_OFFSET, so "off" (index -1) gets id 1
            menu.add(MENU_GROUP_TRACKS, MENU_GROUP_TRACKS, Menu.NONE, R.string.off);
            for (int i = 0; i < trackItems.size(); i++) {
                menu.add(MENU_GROUP_TRACKS, i + ID_OFFSET, Menu.NONE, trackItems.get(i));
            }
            menu.setGroupCheckable(MENU_GROUP_TRACKS, true, true);
            // A selected index of -1 checks the "off" entry, since -1 + ID_OFFSET is its id 1.
            menu.findItem(selectedTrack + ID_OFFSET).setChecked(true);
        }
    }

    /**
     * Clicks are ignored and return false until the player is prepared. The chosen id minus
     * ID_OFFSET is the track index passed to the player, and "off" gives -1.
     */
    private boolean onTrackItemClick(MenuItem item, int type) {
        boolean result = false;
        if (playerManager.isPrepared()) {
            result = true;
            if (item.getGroupId() == MENU_GROUP_TRACKS) {
                if (type == TYPE_AUDIO) {
                    playerManager.setSelectedAudioTrack(item.getItemId() - ID_OFFSET);
                } else if (type == TYPE_TEXT) {
                    playerManager.setSelectedClosedCaptioningIndex(item.getItemId() - ID_OFFSET);
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    // endregion

    private void toggleControlsVisibility() {
        // Uses the controller's own visibility as the toggle state.
        if (mMediaController.isShowing()) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void hideControls() {
        mMediaController.hide();
    }

    public void showControls() {
        // do not show controls while an ad is requested
        if (adManager == null || !adManager.isAdRequested()) {
            mMediaController.show();
        }
    }

    /**
     * True when a player exists and any of these holds: it is not STOPPED, it is prepared, or a
     * playback or ad callback has set the flag.
     */
    public boolean isInitialized() {
        return ((playerManager != null) &&
                ((playerManager.getPlaybackStatus() != IPlayerManager.PlaybackStatus.STOPPED) ||
                        playerManager.isPrepared() || isInitialized));
    }

    public boolean isPlaying() {
        return (playerManager != null) && playerManager.getMediaPlayerControl().isPlaying();
    }

    /**
     * Reports 0 while no player exists, which onTrackingContentStart treats as the start of a
     * video.
     */
    public int getCurrentPosition() {
        return (playerManager != null) ? playerManager.getMediaPlayerControl().getCurrentPosition() : 0;
    }

    private void setLoggingEnabled(boolean loggingEnabled) {
        isLoggingEnabled = loggingEnabled;
    }

    /**
     * Messages are dropped unless verbose logging was chosen in the log popup.
     */
    private void log(String message) {
        if (isLoggingEnabled) {
            Log.d(TAG, message);
        }
    }


    // region [=== IPlaybackListener ===]

    @Override
    public void onContentStart(String videoUrl,
                               double duration,
                               boolean containsCCs,
                               boolean isCCEnabled,
                               int selectedCC,
                               float downloadSpeed,
                               int videoWidth, int videoHeight) {
        // onTrackingContentStart runs before mOnContentStart is set, so the first start of each
        // play can be reported. Later starts are skipped until a completion clears the flag.
        Log.d(TAG, "onContentStart()");
        updateVideoPlayerState();


        if (playbackListener != null) {
            playbackListener.onContentStart(videoUrl, duration, containsCCs, isCCEnabled, selectedCC, downloadSpeed, videoWidth, videoHeight);
        }

        onTrackingContentStart();

        mOnContentStart = true;
        mOnContentComplete = false;
    }

    @Override
    public void onContentPause(String url) {
        Log.d(TAG, "onContentPause()");
        // Stopping the timer pauses time-spent counting; onContentResume restarts it through
        // onTrackingContentStart.
        updateVideoPlayerState();
        inPause = true;
        stopVideoProgress();
    }

    @Override
    public void onContentResume(String url) {
        Log.d(TAG, "onContentResume()");
        updateVideoPlayerState();

        if (playbackListener != null) {
            playbackListener.onContentResume(url);
        }

        if (inPause) {
            inPause = false;
        }

        // This restarts the progress timer. A start event is not reported again while
        // mOnContentStart is still true from the earlier start.
        onTrackingContentStart();

        mOnContentStart = true;
        mOnContentComplete = false;
    }

    @Override
    public void onContentResume(int intTag) {
        Log.d(TAG, "onContentResume2()");
    }



    @Override
    public void onContentStop(String url) {
        // Only the state flag and the test listener are updated; the progress timer keeps running.
        updateVideoPlayerState();
        if (playbackListener != null) {
            playbackListener.onContentStop(url);
        }

    }

    @Override
    public void onContentComplete(String videoUrl) {
        Log.d(TAG, "onContentComplete()");
        // The next playlist entry is requested before the complete event is tracked. The timer is
        // stopped last, after eventVideoAction has read mTimeSpent.
        updateVideoPlayerState();


        if (playerManager != null) {
            // automatically load next video
            playNextItem();
        }

        if (playbackListener != null) {
            playbackListener.onContentComplete(videoUrl);
        }

        // track complete
        if (!mOnContentComplete) {
            mVideoPlayerDataManager.onTrackingContentComplete(mBaseActivity, getArguments());
            eventVideoAction("complete");

            mOnContentStart = false;
            mOnContentComplete = true;
        }

        stopVideoProgress();
    }

    @Override
    public void onContentSeek(String url, long from, long to) {
        if (playbackListener != null) {
            playbackListener.onContentSeek(url, from, to);
        }
    }

    @Override
    public void onContentBufferStart(String url) {
        // The shared mute setting is applied again at each buffer start, so a newly loaded item
        // keeps the user's mute choice.
        setMuteControl(mVideoPlayerDataManager.isVolumeMute());
        log("onBufferStart");
        showLoading(true);
        // Calls showControls again while the controls are visible, which re-applies its ad check.
        if (mMediaController.isShowing()) {
            showControls();
        }

        if (playbackListener != null) {
            playbackListener.onContentBufferStart(url);
        }
    }

    @Override
    public void onContentBufferComplete(String url) {
        log("onBufferComplete");
        showLoading(false);
        if (mMediaController.isShowing()) {
            showControls();
        }

        if (playbackListener != null) {
            playbackListener.onContentBufferComplete(url);
        }
    }

    @Override
    public void onBitrateChanged(String url, int bitrate) {
        if (playbackListener != null) {
            playbackListener.onBitrateChanged(url, bitrate);
        }
    }

    @Override
    public void onError(String url, String errorType, String message, String errorCode) {
        Log.d(TAG, "onError(" + url + ", " + message + ", " + errorCode + ")");
        // A null error code, as sent by close(), also marks the player initialized; coded errors
        // only log and forward.
        if (errorCode == null) {
            updateVideoPlayerState();
        }

        if (playbackListener != null) {
            playbackListener.onError(url, errorType, message, errorCode);
        }
    }

    @Override
    public void onTimedMetadata(List<KeyValueItem> metadataList) {
        // Expects a non-null list. Entries are logged only when verbose logging is on, but always
        // forwarded.
        for (int i=0; i<metadataList.size(); i++) {
            log(String.format(Locale.US, "ID3 i=%d id=%s value=%s", i, metadataList.get(i).key, metadataList.get(i).value));
        }
        if (playbackListener != null) {
            playbackListener.onTimedMetadata(metadataList);
        }
    }

    @Override
    public void onDimensionsChange(long width, long height,
                                   float ratioWidth) {
        // The frame ratio is width times the pixel ratio over height; for example 1280, 720 and
        // 1.0 give about 1.778.
        mVideoFrame.setAspectRatio((width * ratioWidth) / height);

        if (playbackListener != null) {
            playbackListener.onDimensionsChange(width, height, ratioWidth);
        }
    }


    // endregion

    // region [=== IOnTouchListener ===]

    @Override
    public void onTouch() {
        // Player-level taps toggle the controls; onAdPodStart detaches this during ads.
        toggleControlsVisibility();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every event, so on the root view the click listener does not
        // fire and the gesture detector handles the touch.
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }

        return true;
    }
    // endregion

    // region [=== SeekBar.OnSeekBarChangeListener ===]

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags made by the user change volume; programmatic progress updates are ignored.
        if (playerManager != null) {
            if (fromUser) {
                playerManager.setVolume(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // endregion

    // region [ === AdListener ===]
    @Override
    public void onAdPodEnd(AdInfo adInfo) {
        // Reverses onAdPodStart by restoring touch and root clicks, hiding the countdown and ad
        // label, and resetting the time-spent counter.
        playerManager.setOnTouchListener(this);
        InstrumentationCallbacks.setOnClickListenerCalled(mRoot, this);

        mCountDownTextView.setVisibility(View.GONE);
        mCountDownTextView.setText(null);
        mAdTextView.setVisibility(View.GONE);

        mTimeSpent = 0;
        isInitialized = true;
    }

    @Override
    public void onAdPodStart(AdInfo adInfo) {
        // During an ad pod the controls and spinner are hidden and both tap paths are cleared, so
        // the controls cannot be toggled over the ad.
        hideControls();
        showLoading(false);

        // disable full screen toggle
        playerManager.setOnTouchListener(null);
        InstrumentationCallbacks.setOnClickListenerCalled(mRoot, null);

        mCountDownTextView.setVisibility(View.VISIBLE);

        // advertising
        mAdTextView.setVisibility(View.VISIBLE);

        isInitialized = true;
    }

    @Override
    public void onAdProgress(AdInfo adInfo) {
        isInitialized = true;
    }

    @Override
    public void onAdEnd(AdInfo adInfo) {
        mTimeSpent = 0;

        isInitialized = true;
    }

    @Override
    public void onAdStart(AdInfo adInfo) {
        // mFwSiteSectionId is never null after initializeVariables, so in practice the duration
        // decides. For example 15 is tracked and 5 is not, because the test is strictly greater
        // than 5.
        long duration = adInfo.getDuration();
        if (!(mFwSiteSectionId == null) && (duration > 5)) {
            Log.d(TAG, "duration " + duration);
            mVideoPlayerDataManager.onTrackingPrerollStart(mBaseActivity, getArguments());

            KochavaManager.getInstance().videoAdView("cnnmoney video", mFwSiteSectionId);
            eventVideoAction("preroll start");
        }

        isInitialized = true;
    }

    // endregion


    public VideoPlayerUIState getUIState() {
        // The base class reports Unknown. Subclasses return their own mode, which selects the
        // resize mode, whether ads are built and the fullscreen_horizontal flag.
        return VideoPlayerUIState.Unknown;
    }

    public void setActive() {
        // Marks this player active and registers its arguments under mVideoId. A later fragment
        // for the same id copies them in initializeState.
        Log.d(TAG, "setActive(true) " + mVideoId);

        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("active", true);
            mVideoPlayerDataManager.setVideoPlayerData(mVideoId, args);
            mVideoPlayerDataManager.setActiveVideoPlayer(mVideoId, args);
        } else {
            Log.d(TAG, "setActive() - getArguments() is null");

        }
    }

    public void clearActive() {
        // Stores the arguments with active=false and removes this id's active registration, so
        // later fragments for it start without copied state.
        Log.d(TAG, "clearActive() " + mVideoId);

        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("active", false);
            mVideoPlayerDataManager.setVideoPlayerData(mVideoId, args);
            mVideoPlayerDataManager.clearActiveVideoPlayer(mVideoId);
        } else {
            Log.d(TAG, "clearActive() - getArguments() is null");
        }
    }

    public String playbackStatusToString(IPlayerManager.PlaybackStatus status) {
        // PLAYING, PAUSED, STOPPED and BUFFERING have names; any other status, or null, gives
        // "unknown".
        return (status == IPlayerManager.PlaybackStatus.PLAYING) ? "playing"
                : ((status == IPlayerManager.PlaybackStatus.PAUSED) ? "paused"
                : ((status == IPlayerManager.PlaybackStatus.STOPPED) ? "stopped"
                : ((status == IPlayerManager.PlaybackStatus.BUFFERING) ? "buffering"
                : "unknown")));
    }

    private void updateVideoPlayerState() {
        isInitialized = true;
    }

    /**
     * Base answer false, which keeps the controller's fullscreen button visible.
     */
    protected boolean isFullScreen() {
        return false;
    }


    @Override
    public void onBackClicked() {
        close();
    }

    @Override
    public void onGoBackRewindClicked() {
        showControls();
    }

    @Override
    public void onVolumeControllerClicked() {
        // Flips the mute flag kept in the data manager, so the choice carries over to other
        // players using that manager, then applies it.
        boolean isMute =  mVideoPlayerDataManager.isVolumeMute();
        isMute = isMute ? false : true;
        mVideoPlayerDataManager.setVolumeMute(isMute);
        setMuteControl(isMute);
        showControls();
    }

    private void  setMuteControl(boolean mute) {
        // Mute means volume 0 and unmute means 100. The call does nothing until both the
        // controller and the player exist.
        if (mMediaController != null && playerManager != null) {
            if (mute) {
                playerManager.setVolume(0);
            } else {
                playerManager.setVolume(100);
            }
            mMediaController.setVolumeButton(mute);
        }
    }

    @Override
    public void onMoreClicked() {
        showControls();
    }

    @Override
    public void onCastClicked() {
    }

    @Override
    public void onFullScreenClicked() {
            toggleFullScreen();
    }

    @Override
    public void onCaptionClicked() {
    }

    @Override
    public void onSaveClicked() {
        // The bookmark flag is local to this fragment and only changes the controller's button
        // state.
        mBookmarked = !mBookmarked;
        setIsBookmarked(mBookmarked);
    }


    @Override
    public void onShareClicked() {
        // the player is paused before the share intent is shown
        if (getParentBaseCard() != null) {
            // Playback is paused only if it is running. Title and share URL come from the
            // arguments read in initializeVariables.
            pauseIfPlaying();
            getParentBaseCard();
            VideoCard.setShareIntent(getContext(), mVideoTitle, mShareUrl);
        }
    }

    protected void pauseIfPlaying() {
        if ((playerManager != null) && (playerManager.getMediaPlayerControl() != null) && playerManager.getMediaPlayerControl().isPlaying()) {
            playerManager.getMediaPlayerControl().pause();
        }
    }

    @Override
    public void onRestartShowClicked() {
        if (playerManager != null) {
            // Seeks the current item to its start, keeping the playlist index unchanged.
            playerManager.getMediaPlayerControl().seekTo(0);
            hideControls();
        }
    }

    @Override
    public void onRewindClicked() {
        if (playerManager != null) {
            // Steps back 15 seconds and stops at 0. For example 40000 ms becomes 25000, and 10000
            // becomes 0.
            int pos = playerManager.getMediaPlayerControl().getCurrentPosition();
            pos -= 15000; // milliseconds
            if (pos < 0) pos = 0;
            playerManager.getMediaPlayerControl().seekTo(pos);
            hideControls();
        }
    }

    @Override
    public void onPinnedClicked() {
        togglePinned();
    }


    public void setVideoFrameVisibility(int visibility) {
        if (mVideoFrame != null) {
            mVideoFrame.setVisibility(visibility);
        }
    }

    private void setIsBookmarked(boolean isBookmarked) {
        mMediaController.setBookmarkState(isBookmarked);
    }

    @Override
    public void onShow() {
        // Called when the controller appears or disappears. INVISIBLE keeps the frame's layout
        // space, unlike GONE.
        setVideoFrameVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        setVideoFrameVisibility(View.INVISIBLE);
    }

    void initVideoProgress() {
        playerManager.getMediaPlayerControl().getDuration();
        // Only one timer exists at a time, so repeated starts and resumes do not stack tasks. The
        // first tick comes one interval after scheduling.
        if (mVideoTimeSpentTimer == null) {
            mVideoTimeSpentTimer = new Timer();
            mVideoTimeSpentTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    measureVideoProgress();
                }}, DEFAULT_INTERVAL_IN_SECONDS * 1000, DEFAULT_INTERVAL_IN_SECONDS * 1000);
        }
    }

    void measureVideoProgress() {
        // Runs on the timer thread. The current position is stored as "current_time" on each tick,
        // but time is counted only once the duration is known (above 0).
        int durationInMS = playerManager.getMediaPlayerControl().getDuration();
        int currentInMS = getCurrentPosition();
        Bundle args = getArguments();
        args.putString("current_time", stringForTime(currentInMS));

        if (durationInMS > 0) {
            // For example, after 60 ticks mTimeSpent reaches 60, one report is sent and the
            // counter drops back to 0. The 60 is subtracted even when no report could be sent.
            mTimeSpent+= DEFAULT_INTERVAL_IN_SECONDS;
            if (currentInMS < durationInMS) {
                // report once per minute
                if (mTimeSpent >= TRACKING_INTERVAL_IN_SECONDS) {
                    if ((mVideoPlayerDataManager != null) && (mBaseActivity != null)) {
                        mVideoPlayerDataManager.onTrackingContentTimeSpent(mBaseActivity, getArguments());
                        eventVideoAction("time spent");
                    }
                    mTimeSpent -= TRACKING_INTERVAL_IN_SECONDS;
                }
            } else {
                // video completed
                stopVideoProgress();
            }
        }
    }

    void stopVideoProgress() {
        // A cancelled Timer cannot schedule again, so it is discarded and initVideoProgress will
        // build a new one.
        if (mVideoTimeSpentTimer != null) {
            mVideoTimeSpentTimer.cancel();
            mVideoTimeSpentTimer.purge();
            mVideoTimeSpentTimer = null;
        }
    }

    /**
     * Sends a video action to Segment. After the fragment manager recreates this fragment it has no
     * card, and the arguments give the values.
     */
    private void eventVideoAction(String action) {
        if (mBaseCard != null) {
            // Parent stream id and name are known only through the card; the fallback call sends
            // null for both.
            BaseCard card = mBaseCard.mCard;
            SegmentManager.getInstance().eventVideoAction(card.getParentStreamId(), card.getParentStreamName(), action, card.getCardTitle(), card.getSource(), card.getVideoDataSet().getUrl(), mTimeSpent);
        } else {
            SegmentManager.getInstance().eventVideoAction(null, null, action, mVideoTitle, getArguments().getString("content_source"), mVideoUrl, mTimeSpent);
        }
    }

    private void onTrackingContentStart() {
        // The timer is always (re)started. A start event is reported only near the beginning, a
        // position under 100, and only once per play: resuming at 30000 reports nothing.
        initVideoProgress();
        if (getCurrentPosition() < 100 && !mOnContentStart) {
            mVideoPlayerDataManager.onTrackingContentStart(mBaseActivity, getArguments());
            eventVideoAction("start");
        }
    }
}
