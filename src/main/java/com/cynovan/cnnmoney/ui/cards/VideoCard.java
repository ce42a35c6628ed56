/*
 * Binds a video card: title, "via" source, a relative timestamp, the main image, a share button
 * and stream attribution. Tapping the image sends action 2 to the OnVideoPlayerActionListener. The
 * listener then calls startVideoPlayback or resumeVideoPlayback. These place a
 * CardVideoPlayerFragment into this card's own FrameLayout through the activity's fragment
 * manager, and swap the image for the player. The container gets a generated id, so each card
 * gives a distinct slot, and getFragment finds it again by that id and by video UID. Detaching,
 * recycling, onVisible(false) and errors without a stack send the pause action 4. Every
 * PlaybackListener event except onContentResume(int) is passed on to the hosting activity if it
 * implements PlaybackListener. toVideoCard builds a holder and card from Bundle keys.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseVideoActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.VideoDataSetObj;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.VideoPlayerData;
import com.cynovan.cnnmoney.ui.fragments.CardVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.VideoPlayerFragment;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.valdano.android.videoplayer.KeyValueItem;
import com.valdano.android.videoplayer.PlaybackListener;

import java.util.List;

/**
 * viewholder for videoDataSet cards
 */

public class VideoCard extends ServerCardViewHolder implements PlaybackListener{
    /**
     * Log tag used by the Log.d and Log.e calls in this class.
     */
    private static final String TAG = VideoCard.class.getSimpleName();
    private TextView nameTxtView,srcTxtview,timeStampTxtView;
    private ImageView mainImage;
    public Toolbar toolbar;
    /**
     * Hosting activity; it supplies the fragment manager and the video player data manager.
     */
    private CNNMoneyBaseVideoActivity mBaseActivity = null;
    private OnVideoPlayerActionListener mListener;
    private int imageWidth,imageHeight;
    private PercentRelativeLayout mMainImageParent;
    private FrameLayout container;

    @IdRes
    static int id = 1;
    /**
     * Before API 17, View.generateViewId does not exist. The loop then moves the counter up until
     * no view inside this card has that id, returns that id and increments the counter. Uniqueness
     * is checked only within itemView. From API 17 on, the platform generator is used.
     */
    private int generateId() {
        int videoCardId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (View v = itemView.findViewById(id); v != null; v = itemView.findViewById(++id)) {}
            videoCardId = id++;
        } else {
            videoCardId = View.generateViewId();
        }
        return videoCardId;
    }

    /**
     * Before the constructor has found the container this returns the layout id
     * videoplayer_parent. After setId it returns the generated id, which every later fragment
     * transaction and lookup uses.
     */
    private int layoutContainerId(){
        return container != null ? container.getId() : R.id.videoplayer_parent;
    }

    public VideoCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());
        // The constructor requires the context to be a CNNMoneyBaseVideoActivity; any other
        // context throws ClassCastException here.
        mBaseActivity = (CNNMoneyBaseVideoActivity)getContext();
        View v = View.inflate(getContext(), R.layout.card_video_stream, null);
        nameTxtView = (TextView) v.findViewById(R.id.name);
        srcTxtview = (TextView) v.findViewById(R.id.card_source);
        timeStampTxtView = (TextView) v.findViewById(R.id.card_timestamp);
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        mMainImageParent = (PercentRelativeLayout)v.findViewById(R.id.image_parent);
        toolbar = (Toolbar) v.findViewById(R.id.card_toolbar);
        // Called while container is still null, so the container is found by its layout id; the
        // next line replaces that id with a unique one.
        container = (FrameLayout) v.findViewById(layoutContainerId());
        container.setId(generateId());

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins((int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin));
        ((CardView) itemView).addView(v);
        itemView.setLayoutParams(linearParams);
        //HACK
        imageWidth = 800;imageHeight = 450;
    }

    @Override
    public void onBindViewHolder(final BaseCard card)
    {
        super.onBindViewHolder(card);
        // Prepares the card's video data set, which the tap handler and getVideoUID depend on.
        card.fetchOrFillVideoDataSet(getContext());
        nameTxtView.setText(card.getCardTitle());
        // Skips a null source and the literal text "null".
        if (null != card.getSource() && !card.getSource().equalsIgnoreCase("null"))
            srcTxtview.setText("via "+card.getSource());

        if (null != card.getPublishedDate() && !card.getPublishedDate().equalsIgnoreCase(""))
        {
            // The relative time runs from the published date to now.
            final long lStartTime = CNNMoneyDateTimeUtils.getPublishedDateFromString(card.getPublishedDate()).getTime();
            final long lEndTime = CNNMoneyDateTimeUtils.getCurrentTime().getTime();
            timeStampTxtView.setText(CNNMoneyDateTimeUtils.getRelativeTime(lStartTime, lEndTime));
        }

        if(card.getShowTimestamp()) {
            timeStampTxtView.setVisibility(View.VISIBLE);
        } else {
            timeStampTxtView.setVisibility(View.GONE);
        }

        if(mCard.getHasMainImage()) {
            // The image is requested at the fixed 800x450 set in the constructor.
            mCard.fetchOrFillMainImage(getContext(), mCard.getContentUid(), imageWidth, imageHeight);
        }

        loadImageWithPlaceholder(getContext(), mCard.getMainUrl(), mainImage, getPlaceholderResource());

        InstrumentationCallbacks.setOnClickListenerCalled(itemView.findViewById(R.id.container), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(mainImage, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A tap only asks for playback when a video data set exists; otherwise it does
                // nothing.
                if(card != null && card.getVideoDataSet() != null) {
                    // tap to play
                    videoPlayerAction(2);
                }
            }
        });

        final Button saveButton = (Button) toolbar.findViewById(R.id.share);
        saveButton.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
        InstrumentationCallbacks.setOnClickListenerCalled(saveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareIntent(getContext(),card.getCardTitle(),card.getShareUrl());
            }
        });

        initializeStreamAttribution(R.id.attr_container, R.id.attr_image, R.id.attr_text, R.drawable.chiclet_placeholder_400x400);
    }

    /**
     * Opens the system share chooser with the title as subject and "title url" as body, then
     * records a share event with Kochava and Segment.
     */
    public static void setShareIntent(Context context, String cardTitle, String shareUrl){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                cardTitle);
        // A title "Markets" with URL "u" gives "Markets u"; a null URL is concatenated as "null".
        String shareBody = cardTitle+" "+shareUrl;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                shareBody);
        Intent.createChooser(sharingIntent, "Choose an app");
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"));

        //analytics
        KochavaManager.getInstance().contentShare("content share");
        SegmentManager.getInstance().eventContentShare(cardTitle, shareUrl);
    }

    public void setOnVideoPlayerActionListener(OnVideoPlayerActionListener handler) {
        mListener = handler;
    }

    /**
     * Does nothing when no listener is set. It passes the video id, the action and this holder to
     * the listener.
     */
    private void notifyOnVideoPlayerActionListenener(String videoid, int action, Object data) {
        if (mListener != null)
        {
            Log.d(TAG,"notifyOnVideoPlayerActionListenener()");
            mListener.onVideoPlayerAction(videoid,action,this);
        }
    }


    /**
     * Always builds a new fragment that starts playing at once, even if a matching one is already
     * attached.
     */
    public VideoPlayerFragment startVideoPlayback(VideoPlayerFragment f){
        return tryCreateVideoPlayer(f,true,true);
    }

    /**
     * Reuses the given fragment when it is a CardVideoPlayerFragment for this card's video, and
     * attaches it without starting playback. Otherwise it creates a new, non-playing one.
     */
    public VideoPlayerFragment resumeVideoPlayback(VideoPlayerFragment f){
        return tryCreateVideoPlayer(f,false,false);
    }

    private VideoPlayerFragment tryCreateVideoPlayer(VideoPlayerFragment f,boolean forceCreate,boolean startPlayback){

        // A CardVideoPlayerFragment for a different video falls to the else branch. It is returned
        // unchanged and is not attached.
        if(forceCreate || f == null || !(f instanceof CardVideoPlayerFragment)) {
            f = createVideoPlayer(f,startPlayback);
        }
        else{
            if(f != null && f instanceof CardVideoPlayerFragment && f.mVideoId != null && f.mVideoId.equalsIgnoreCase(getVideoUID())) {
                //  is it ours?
                attachVideoPlayer(f);
            }
        }
        return f;
    }

    private VideoPlayerFragment createVideoPlayer(VideoPlayerFragment f,boolean startPlayback) {
        try {
            // The fragment is given this holder and also gets it as playback listener, so player
            // events reach the forwarding methods below.
            f = CardVideoPlayerFragment.newInstance(this, startPlayback);
            f.setTestPlaybackListener(this);
            attachVideoPlayer(f);
        }catch(Exception e){
            Log.d(TAG,"createVideoPlayer() failed"+e.getMessage());
        }
        return f;
    }


    private void attachVideoPlayer(final VideoPlayerFragment f) {
        try {
            if (null != f)
                mBaseActivity.getSupportFragmentManager().beginTransaction().replace(layoutContainerId(), f, "video_player").commitNow();
            // INVISIBLE rather than GONE keeps the image's space, so the card does not change size
            // when the player appears.
            mMainImageParent.setVisibility(View.INVISIBLE);
            itemView.findViewById(layoutContainerId()).setVisibility(View.VISIBLE);
        }catch(Exception e){
            Log.d(TAG,"attachVideoPlayer() failed" + e.getMessage());
        }
    }

    private void detachVideoPlayer(final VideoPlayerFragment f) {
        try {
            if (null != f) {
                // commit() is asynchronous, unlike attach; the listener is then cleared so this
                // card stops receiving player events.
                mBaseActivity.getSupportFragmentManager().beginTransaction().remove(f).commit();
                f.setTestPlaybackListener(null);
            }
            // Restores the image and hides the player slot even when f is null.
            mMainImageParent.setVisibility(View.VISIBLE);
            itemView.findViewById(layoutContainerId()).setVisibility(View.INVISIBLE);
        }catch(Exception e){
            Log.d(TAG,"detachVideoPlayer() failed "+e.getMessage());
        }
    }

    /**
     * Returns a fragment only if it sits in this card's container, is a CardVideoPlayerFragment
     * and has a video id equal to this card's UID, ignoring case. A card without a video data set
     * gets null.
     */
    public VideoPlayerFragment getFragment() {
        if (!getVideoUID().isEmpty()) {
            VideoPlayerFragment f = (VideoPlayerFragment) mBaseActivity.getSupportFragmentManager().findFragmentById(layoutContainerId());
            if (f != null && f instanceof CardVideoPlayerFragment) {
                if (f != null && f.mVideoId != null && f.mVideoId.equalsIgnoreCase(getVideoUID())) {
                    return f;
                }
            }
        }
        return null;
    }



    public void destroyVideoPlayer(VideoPlayerFragment f){
        if(f!=null){
            Log.d(TAG,"  destroyVideoPlayer() "+getVideoUID());
             detachVideoPlayer(f);
        }else{
            // With no fragment found, detaching null still resets the image and container
            // visibility.
            detachVideoPlayer(getFragment());
        }
    }

    private String getVideoUID() {
        // The UID is "" when there is no video data set; mCard must be set before this is called.
        return mCard.getVideoDataSet() != null ? mCard.getVideoDataSet().getVideoUID() : "";
    }

    @Override
    public void onViewDetachedFromWindow(){
        // The pause is sent only when this card holds its own player fragment.
        if(getFragment() instanceof CardVideoPlayerFragment) {
            Log.d(TAG,"onViewDetachedFromWindow() "+mCard.getCardTitle());
            onVisible(false,false);
        }
    }
    @Override
    public void onViewRecycled(){
        // TODO
        // is this called before onViewDetachedFromWindow?
        if(getFragment() instanceof CardVideoPlayerFragment) {
            Log.d(TAG,"onRecycle() "+mCard.getCardTitle());
            onVisible(false,false);
        }
    }

    @Override
    public void onVisible(boolean isVisible, boolean requested){
        Log.d(TAG,"onVisible(" + isVisible +") ");
        mBaseActivity.getVideoPlayerDataManager().getActiveVideoPlayerBundle(getVideoUID());
        // Only hiding sends an action (pause 4); becoming visible sends none.
        if(!isVisible) {
            // pause playback
            videoPlayerAction(4);
        }
    }

    public void videoPlayerAction(int action){
        // Does nothing for cards without a video data set.
        if(mCard.getVideoDataSet()!=null){
            VideoPlayerData data = mBaseActivity.getVideoPlayerDataManager().getActiveVideoPlayer(getVideoUID());
            Log.d(TAG,"videoPlayerAction() "+action);
            // 2: tap to play, 3: resume playback, 4: pause playback
            if(action == 2){
                notifyOnVideoPlayerActionListenener(getVideoUID(), action,this);
            }
            else if (action == 3) {
                // Action 3 is handled only when the active player record belongs to this video;
                // otherwise nothing is sent.
                if (data!=null && data.getVideoUID().equalsIgnoreCase(getVideoUID())) {
                    Bundle state = data.getActiveBundle();
                    VideoPlayerFragment f = getFragment();
                    // If the saved UI state says the player lives in a card and this card's
                    // fragment has no player manager, the request is turned into a tap-to-play
                    // (2). If there is no fragment or the state is not a card state, resume (3) is
                    // forwarded as is.
                    if (f != null && VideoPlayerData.getVideoPlayerUIState(state).isVideoCard()) {
                        if (f != null && f.getPlayerManager() == null) {
                            notifyOnVideoPlayerActionListenener(getVideoUID(), 2,this);
                        } else {
                            Log.d(TAG,"why did i try to add this?");
                        }
                    } else {
                        notifyOnVideoPlayerActionListenener(getVideoUID(), action,this);
                    }
                }
            }
            else if(action == 4){
                notifyOnVideoPlayerActionListenener(getVideoUID(), action,this);
            }
            else{
                Log.d(TAG,"unaccounted for action");
                notifyOnVideoPlayerActionListenener(getVideoUID(), action,this);
            }
        }
    }

    @Override
    public void onDimensionsChange(long width, long height, float pixelWidthAspectRatio) {
        // Each listener method below passes the event to the hosting activity only if that
        // activity implements PlaybackListener.
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onDimensionsChange(width,height,pixelWidthAspectRatio);
        }
    }

    @Override
    public void onTimedMetadata(List<KeyValueItem> metadata) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onTimedMetadata(metadata);
        }
    }

    @Override
    public void onContentStart(String videoUrl, double duration, boolean ccAvailable, boolean ccEnabled, int bitrate, float fps, int videoWidth, int videoHeight) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentStart(videoUrl,duration,ccAvailable,ccEnabled,bitrate,fps,videoWidth,videoHeight);
        }
    }

    @Override
    public void onContentPause(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentPause(videoUrl);
        }
    }

    @Override
    public void onContentResume(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentResume(videoUrl);
        }
    }

    /**
     * This overload is neither forwarded nor acted on.
     */
    @Override
    public void onContentResume(int adState) {
    }

    @Override
    public void onContentStop(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentStop(videoUrl);
        }
    }

    @Override
    public void onContentComplete(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentComplete(videoUrl);
        }
    }

    @Override
    public void onContentSeek(String videoUrl, long from, long to) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentSeek(videoUrl,from,to);
        }
    }

    @Override
    public void onContentBufferStart(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentBufferStart(videoUrl);
        }
    }

    @Override
    public void onContentBufferComplete(String videoUrl) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onContentBufferComplete(videoUrl);
        }
    }

    @Override
    public void onBitrateChanged(String videoUrl, int bitrate) {
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onBitrateChanged(videoUrl,bitrate);
        }
    }

    @Override
    public void onError(String videoUrl, String state, String message, String stack) {
        // An error with no stack also pauses playback before the error is forwarded.
        if (null == stack) {
            // pause playback
            videoPlayerAction(4);
        }
        if(getContext() instanceof PlaybackListener){
            ((PlaybackListener)getContext()).onError(videoUrl,state,message,stack);
        }
    }

    /**
     * Builds a holder and attaches a video card made from Bundle keys. If any setter throws, the
     * exception is swallowed and the card keeps the fields set so far; if the constructor throws,
     * the card is null.
     */
    public static VideoCard toVideoCard(ViewGroup viewGroup, Bundle b){
        VideoCard vc  = new VideoCard(viewGroup);

        GenericCard card = null;
        if(viewGroup!=null && b!=null) {
            try {
                card = new GenericCard(b.getString("uid"), CNNMoneyStreamConfiguration.CARD_TYPE.video.name(), "", b.getString("video_title"));
                card.setParentStreamId(b.getString("stream_id"));
                card.setParentStreamName(b.getString("stream_name"));
                card.setContentUid(b.getString("video_parent_id"));
                card.setSource(b.getString("content_source"));
                card.setShareUrl(b.getString("shareUrl"));

                VideoDataSetObj obj = new VideoDataSetObj();
                obj.setVideoUID(b.getString("video_id"));
                obj.setParentUid(b.getString("video_parent_id"));
                obj.setUrl(b.getString("video_url"));
                obj.setProfile(b.getString("fw_profile"));
                obj.setSsid(b.getString("fw_site_section_id"));
                obj.setVideoAssetId(b.getString("fw_video_asset_id"));
                obj.setDuration(b.getString("fw_video_duration"));
                obj.setMstream(b.getString("fw_video_mstream"));
                // getInt returns 0 when the key is absent.
                obj.setIsAdSensitive(b.getInt("fw_ad_sensitive"));
                card.setVideoDataSet(obj);
            } catch (Exception e) {
            }
        }
        // Sets the holder's card directly, without onBindViewHolder, so no views are filled here.
        vc.mCard = card;
        return vc;
    }

    /**
     * The loading image that loadImageWithPlaceholder shows in the main image view while the real
     * image loads.
     */
    public @DrawableRes int getPlaceholderResource(){
        return R.drawable.placeholder_loading_image;
    }
}
