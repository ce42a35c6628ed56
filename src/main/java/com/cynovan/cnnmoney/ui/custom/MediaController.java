/*
 * Custom video controller that maps its layout's views onto the base controller's resource-id
 * hooks and relays each button tap to one MediaControllerListener through a single id switch in
 * onClick. It keeps three mutually exclusive panels: the main controls, a "more" panel and a
 * go-back panel. Tapping More or go-back swaps the main panel out, and every hide of the
 * controller queues a message that restores the main panel 350 ms later. Caption, save, live and
 * bookmark flags are cached in fields and reapplied to the row icons when the More panel opens.
 * Minimizing hides leaf views and remembers their old visibility so that restoreFullSize can put
 * each one back.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valdano.android.videoplayer.AbsMediaController;
import com.valdano.android.videoplayer.fullscreen.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MediaController extends AbsMediaController implements View.OnClickListener {

    public static final String TAG = MediaController.class.getSimpleName();

    private ImageButton mBackButton;
    private ImageButton mPinnedButton;
    private ImageButton mCCButton;
    private ImageButton mSaveButton;
    private FrameLayout mMainControllerLayout;
    private LinearLayout mMoreControllerLayout;
    private LinearLayout mGoBackControllerLayout;
    private TextView mTextCaptionState;
    private ViewGroup mShareLayout;
    private MediaControllerListener mListener;
    private boolean mIsShowCastButton;
    private boolean mIsSaved = false;
    /**
     * Posts the delayed panel reset. It holds the controller only weakly; see MyHandler.
     */
    private final Handler mHandler = new MyHandler(this);
    /**
     * Whether captions are available. This is reapplied to the caption row each time the More
     * panel opens, not only when showCaptionButton or hideCaptionButton runs.
     */
    private boolean mIsVideoHasCaption;
    private boolean isMinimizeState;
    /**
     * Leaf views hidden by setMinimize, mapped to the visibility they had before. This lets
     * restoreFullSize return each one to VISIBLE or INVISIBLE rather than always VISIBLE. Entries
     * are removed as they are restored.
     */
    private final Map<View, Integer> mMinimizedViews = new HashMap<>();
    /**
     * Read by setSaveButtonState, where it overrides the saved flag when choosing the save icon.
     */
    private boolean mIsLiveVideo;
    private MediaControllerVisibleCallBack mVisibleCallBack;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs right after super(), so these lookups rely on the superclass having put the
        // controller layout in place. An id missing from that layout would make the listener calls
        // below throw.
        initButtonControllers();
        mIsVideoHasCaption = false;
        isMinimizeState = false;
        mIsLiveVideo = false;
    }

    /**
     * init state for controller buttons
     */
    private void initButtonControllers() {
        mBackButton = (ImageButton) findViewById(R.id.player_back_btn);
        mPinnedButton = (ImageButton) findViewById(R.id.player_pinned_btn);
        mCCButton = (ImageButton) findViewById(R.id.player_caption);
        mSaveButton = (ImageButton) findViewById(R.id.player_save);
        mMainControllerLayout = (FrameLayout) findViewById(R.id.main_controller_layout);
        mMoreControllerLayout = (LinearLayout) findViewById(R.id.more_controller_layout);
        mGoBackControllerLayout = (LinearLayout) findViewById(R.id.goback_controller_layout);
        mTextCaptionState = (TextView) findViewById(R.id.player_cc_text);
        mShareLayout = (ViewGroup)findViewById(R.id.player_share_layout);

        //setting listeners
        mBackButton.setOnClickListener(this);
        // Every tappable view shares this object as its listener, and onClick tells them apart by
        // view id. A new control therefore needs both a registration here and a case there.
        mPinnedButton.setOnClickListener(this);
        findViewById(R.id.player_volume_btn).setOnClickListener(this);
        findViewById(R.id.player_more_btn).setOnClickListener(this);
        findViewById(R.id.player_go_back_video_btn).setOnClickListener(this);
        findViewById(R.id.player_full_screen_button).setOnClickListener(this);
        findViewById(R.id.player_caption_layout).setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        findViewById(R.id.player_save_layout).setOnClickListener(this);
        findViewById(R.id.player_restart_show_layout).setOnClickListener(this);
        findViewById(R.id.player_rewind_layout).setOnClickListener(this);

        setOnHideListener(new OnHideListener() {
            @Override
            public void onHide() {
                // Each hide queues what = 1 for 350 ms later. MyHandler then calls
                // resetLayoutController, so the next show starts on the main panel instead of a
                // More or go-back panel left open.
                Message msg = mHandler.obtainMessage(1);
                mHandler.sendMessageDelayed(msg, 350);
            }
        });
    }

    public void setFullScreenButtonVisibility(int visibility) {
        // Looks the view up on every call and does nothing when the layout has no view with this
        // id.
        ImageView fullScreenImageView = (ImageView) findViewById(R.id.player_full_screen_button);
        if (fullScreenImageView != null) {
            fullScreenImageView.setVisibility(visibility);
        }
    }

    /**
     * set state for Layout
     */
    private void resetLayoutController() {
        // Returns to the main panel by showing it and hiding both secondary panels. It is run only
        // from the delayed hide message.
        mMainControllerLayout.setVisibility(VISIBLE);
        mGoBackControllerLayout.setVisibility(GONE);
        mMoreControllerLayout.setVisibility(GONE);
    }

    /**
     * set CC state
     *
     * @param isOnCC CC State
     */
    private void setUpCaptionButton(boolean isOnCC) {
        // Changes only the label and icon. The on/off state itself is kept by whoever calls
        // setCaptionButtonOn or setCaptionButtonOff.
        mTextCaptionState.setText(isOnCC ? R.string.player_cc_on : R.string.player_cc_off);
        mCCButton.setImageResource(isOnCC ? R.drawable.cnn_ic_more_cc_handset_portrait : R.drawable.cnn_ic_more_cc_disabled_handset_portrait);
    }

    private void showHideCaptionButton(boolean show) {
        if (mIsVideoHasCaption != show) {
            // Stores the flag as well as applying it, because the More case in onClick reapplies
            // mIsVideoHasCaption each time it opens the panel.
            mIsVideoHasCaption = show;
        }
        findViewById(R.id.player_caption_layout).setVisibility(show ? VISIBLE : GONE);
    }

    public void setCaptionButtonOn() {
        setUpCaptionButton(true);
    }

    public void setCaptionButtonOff() {
        setUpCaptionButton(false);
    }

    public void showCaptionButton() {
        showHideCaptionButton(true);
    }

    public void hideCaptionButton() {
        showHideCaptionButton(false);
    }

    /**
     * set volume button image
     *
     * @param isMute mute or not
     */
    public void setVolumeButton(boolean isMute) {
        // Looked up on every call. true shows the muted icon and false the volume-up icon.
        ImageButton volumeButton = (ImageButton) findViewById(R.id.player_volume_btn);
        if (isMute) {
            volumeButton.setImageResource(R.drawable.ic_volume_off_white_24dp);
        } else {
            volumeButton.setImageResource(R.drawable.ic_volume_up_white_24dp);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_media_controls;
    }

    @Override
    public int getPauseButtonResId() {
        // This id is also the one leaf that setMinimizeState leaves untouched and the one control
        // that setLiveVideo hides.
        return R.id.player_play_button;
    }

    @Override
    public int getFastForwardButtonResId() {
        // Returns -1 in place of a view id. The rewind, next, previous and total-time getters do
        // the same, while pause, seek bar, elapsed text and remaining text map to ids in this
        // layout.
        return -1;
    }

    @Override
    public int getRewindButtonResId() {
        return -1;
    }

    @Override
    public int getNextButtonResId() {
        return -1;
    }

    @Override
    public int getPreviousButtonResId() {
        return -1;
    }

    @Override
    public int getProgressBarResId() {
        return R.id.player_seekbar;
    }

    @Override
    public int getTimeTextViewResId() {
        return -1;
    }

    @Override
    public int getCurrentTimeTextViewResId() {
        return R.id.player_time_elapsed_text;
    }

    @Override
    public int getRemainingTimeTextViewResId() {
        return R.id.player_time_remaining_text;
    }

    @Override
    public int getPlayIconResId() {
        return R.drawable.cnn_ic_video_player_play_handset_portrait;
    }

    @Override
    public int getPauseIconResId() {
        return R.drawable.cnn_ic_video_player_pause_handset_portrait;
    }

    /**
     * set Media Controller Listener
     *
     * @param listener Media Controller Listener
     */
    public void setListener(MediaControllerListener listener) {
        // Single receiver for all button callbacks. When it is null, More and go-back taps still
        // switch panels but nothing is reported.
        mListener = listener;
    }

    public void setVisibleCallBack(MediaControllerVisibleCallBack callBack){
        mVisibleCallBack = callBack;
    }

    /**
     * onClick EventListener
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.player_save_layout: {
                if (mListener != null) {
                    mListener.onSaveClicked();
                }
                break;
            }

            case R.id.player_rewind_layout: {
                if (mListener != null) {
                    mListener.onRewindClicked();
                }
                break;
            }

            case R.id.player_restart_show_layout: {
                if (mListener != null) {
                    mListener.onRestartShowClicked();
                }
                break;
            }
            case R.id.player_share_layout: {
                if (mListener != null)
                    mListener.onShareClicked();
                break;
            }
            case R.id.player_more_btn: {
                // Refreshes the save icon and caption row from the cached flags before the More
                // panel appears. setLiveVideo and showCaptionButton change those flags without
                // redrawing the icons here.
                setSaveButtonState();
                showHideCaptionButton(mIsVideoHasCaption);
                mMoreControllerLayout.setVisibility(VISIBLE);
                mMainControllerLayout.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onMoreClicked();
                }
                break;
            }
            case R.id.player_back_btn: {
                if (mListener != null) {
                    mListener.onBackClicked();
                }
                break;
            }

            case R.id.player_caption_layout: {
                if (mListener != null) {
                    mListener.onCaptionClicked();
                }
                break;
            }

            case R.id.player_pinned_btn: {
                if (mListener != null) {
                    mListener.onPinnedClicked();
                }
                break;
            }

            case R.id.player_volume_btn: {
                if (mListener != null) {
                    mListener.onVolumeControllerClicked();
                }
                break;
            }
            case R.id.player_go_back_video_btn: {
                // Swaps the main panel for the go-back panel. Like the More case, this is undone
                // by resetLayoutController after the next hide.
                mGoBackControllerLayout.setVisibility(VISIBLE);
                mMainControllerLayout.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onGoBackRewindClicked();
                }
                break;
            }
            case R.id.player_full_screen_button: {
                if (mListener != null) {
                    mListener.onFullScreenClicked();
                }
                break;
            }
            default:
                // Reached only by a clicked view whose id has no case above.
                Log.e(TAG, "Wrong action clicked!!");//Never expect to be here
        }
    }

    public void setFullScreen(final boolean isFullScreen) {
        // The back button is visible only in full screen.
        if (isFullScreen) {
            mBackButton.setVisibility(VISIBLE);
        } else {
            mBackButton.setVisibility(GONE);
        }
    }

    public void setChromeCastButtonShow(boolean isShow) {
        mIsShowCastButton = isShow;
    }

    public void setLiveVideo(boolean isLiveVideo){
        // Live video hides the scrubber bar and pause button and disables the save row. The save
        // icon itself changes only on the next setSaveButtonState call, which happens when More
        // opens or setBookmarkState runs.
        findViewById(R.id.scrubber_bar_layout).setVisibility(isLiveVideo ? GONE : VISIBLE);
        findViewById(getPauseButtonResId()).setVisibility(isLiveVideo ? GONE : VISIBLE);
        mIsLiveVideo = isLiveVideo;
        findViewById(R.id.player_save_layout).setEnabled(!isLiveVideo);
    }

    public void setShareVisible(boolean isVisible){
        mShareLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public boolean isShowingExpanedFeatures(){
        // True while the More or go-back panel replaces the main one. Minimizing does not change
        // this, because it hides only leaf views and the main panel is a FrameLayout.
        return mMainControllerLayout.getVisibility() == GONE;
    }

    public void setShowPinned(boolean isVisible){
        mPinnedButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void setSaveButtonState(){
        // Chooses the save icon in priority order. Live video gives the disabled icon and disabled
        // text colour; otherwise the saved flag picks the on or off icon with white text. Tablet
        // and handset have separate drawables. Example: with both live and saved set to true, the
        // disabled icon is shown.
        int resId;
        int saveButtonColor = android.R.color.white;
        boolean isTablet = isTablet(getContext());
        if(mIsLiveVideo){
            resId = isTablet ? R.drawable.cnn_ic_more_save_disabled : R.drawable.cnn_ic_more_save_handset_disabled;
            saveButtonColor = R.color.disabled_color;
        }else if(mIsSaved){
            resId = isTablet ? R.drawable.cnn_ic_more_save_on : R.drawable.cnn_ic_more_save_on_handset_portrait;
        }else{
            resId = isTablet ? R.drawable.cnn_ic_more_save_off : R.drawable.cnn_ic_more_save_off_handset_portrait;
        }
        ((TextView)findViewById(R.id.player_save_text)).setTextColor(ContextCompat.getColor(getContext(), saveButtonColor));
        mSaveButton.setImageResource(resId);
    }

    private boolean isPlayServicesEnable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.d(TAG, "Need activity instance here.");
            } else {
                Log.d(TAG, "Unable to resolve Google Play Services issue.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void setSaveButtonVisible(boolean isVisible) {
        // Shows or hides the whole save row, icon and text together.
        findViewById(R.id.player_save_layout).setVisibility(isVisible ? VISIBLE : GONE);
    }

    private boolean isTablet(Context context){
        return DeviceUtils.isTablet(context);
    }

    public void setMinimize() {
        // The flag makes repeated calls no-ops until restoreFullSize, so the recorded visibilities
        // are not walked over twice.
        if (!isMinimizeState) {
            isMinimizeState = true;
            setMinimizeState(this, true);
        }
    }

    public void restoreFullSize() {
        if (isMinimizeState) {
            isMinimizeState = false;
            setMinimizeState(this, false);
        }
    }

    /**
     * Walks the view tree depth first and changes only non-group views, so containers and their
     * click listeners stay in place while their content disappears; the pause button is skipped.
     * Minimizing records each VISIBLE or INVISIBLE leaf before setting it GONE. Restoring puts
     * back only recorded leaves, so leaves that were already GONE stay GONE. Example: an INVISIBLE
     * leaf is stored as INVISIBLE and comes back INVISIBLE. Any change made to a recorded leaf
     * while minimized, such as through setShowPinned, is overwritten on restore.
     */
    private void setMinimizeState(ViewGroup view, boolean isMinimize) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMinimizeState((ViewGroup) child, isMinimize);
            } else {
                if (child.getId() != getPauseButtonResId()) {
                    if (isMinimize) {
                        if (child.getVisibility() != GONE) {
                            mMinimizedViews.put(child, child.getVisibility());
                            child.setVisibility(GONE);
                        }
                    } else {
                        Integer previous = mMinimizedViews.remove(child);
                        if (previous != null) {
                            child.setVisibility(previous);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Android calls this when this view or one of its ancestors changes visibility. VISIBLE
        // maps to onShow, and both INVISIBLE and GONE map to onHide.
        super.onVisibilityChanged(changedView, visibility);
        if(mVisibleCallBack != null){
            if(visibility == VISIBLE){
                mVisibleCallBack.onShow();
            }else{
                mVisibleCallBack.onHide();
            }
        }
    }

    public void setBookmarkState(boolean isSaved) {
        // Stores the bookmark flag and refreshes the save icon at once. A live video still takes
        // priority over it.
        mIsSaved = isSaved;
        setSaveButtonState();
    }

    /**
     * Holds the controller through a WeakReference, so a queued delayed message does not keep a
     * discarded controller alive. If the controller has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MediaController> mRef;

        MyHandler(MediaController mediaController) {
            mRef = new WeakReference<>(mediaController);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRef == null) {
                return;
            }
            final MediaController mediaController = mRef.get();
            if (mediaController == null) {
                return;
            }

            // Only what = 1, queued by the hide listener, is acted on. Other codes fall through
            // with no effect.
            switch (msg.what) {
                case 1:
                    mediaController.resetLayoutController();
                    break;
            }
        }
    }

    /**
     * MediaControllerListener
     */
    public interface MediaControllerListener {
        void onMoreClicked();

        void onBackClicked();

        void onCaptionClicked();

        void onPinnedClicked();

        void onVolumeControllerClicked();

        void onCastClicked();

        void onGoBackRewindClicked();

        void onSaveClicked();

        void onRewindClicked();

        void onRestartShowClicked();

        void onShareClicked();

        void onFullScreenClicked();
    }

    /**
     * Receives onShow for VISIBLE and onHide for any other visibility, both from
     * onVisibilityChanged.
     */
    public interface MediaControllerVisibleCallBack{
        void onShow();
        void onHide();
    }
}
