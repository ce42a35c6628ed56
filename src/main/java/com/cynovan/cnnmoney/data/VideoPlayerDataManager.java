/*
 * Process-wide registry that maps a player id to its VideoPlayerData, remembers which id is
 * active, and reports activation changes to registered listeners. Bundles arrive through
 * setVideoPlayerData or setVideoPlayerDataIfNotExists, get a time stamp, and are merged by UI
 * state into the entry for their id. setActiveVideoPlayer then marks the matching UI state active
 * and drops every other player, while clearActiveVideoPlayer drops them all. The class also keeps
 * the mute setting in the default SharedPreferences and sends video start, time-spent, preroll and
 * completion events with fixed context fields to the tracking activity and analytics helpers.
 */
package com.cynovan.cnnmoney.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.analytics.ApptentiveHelper;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.ui.interfaces.OnVideoPlayerActionListener;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.valdano.android.videoplayer.fullscreen.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoPlayerDataManager
{
    private static final String TAG = VideoPlayerDataManager.class.getSimpleName();
    /**
     * Created lazily by whichever getInstance runs first; if that is the no-argument form,
     * mContext and mSharedPreferences stay null for the process, and the mute and device checks
     * return false.
     */
    private static VideoPlayerDataManager mInstance = null;
    /**
     * A concurrent map, so setActiveVideoPlayer and clearActiveVideoPlayer can remove entries
     * while iterating keySet without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, VideoPlayerData> mVideoPlayers;
    public static final String VIDEO_SHARED_PREFS = "video_prefs";
    /**
     * Id passed to the last setActiveVideoPlayer or clearActiveVideoPlayer call; empty until then.
     */
    private String mActiveVideoPlayer;
    /**
     * Iterated directly while notifying, so listeners should not add or remove themselves from
     * inside onVideoPlayerAction.
     */
    private List<OnVideoPlayerActionListener> mlisteners;

    Context mContext;
    SharedPreferences mSharedPreferences;
    private VideoPlayerDataManager()
    {
        mVideoPlayers = new ConcurrentHashMap<String, VideoPlayerData>();
        mActiveVideoPlayer = "";
        mlisteners = new ArrayList<>();
    }

    private VideoPlayerDataManager(Context context)
    {
        mVideoPlayers = new ConcurrentHashMap<String, VideoPlayerData>();
        mActiveVideoPlayer = "";
        mlisteners = new ArrayList<>();
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static VideoPlayerDataManager getInstance()
    {
        if(mInstance == null) mInstance = new VideoPlayerDataManager();
        return mInstance;
    }

    public static VideoPlayerDataManager getInstance(Context context)
    {
        if(mInstance == null) mInstance = new VideoPlayerDataManager(context);
        return mInstance;
    }

    public void addOnVideoPlayerActionListener(OnVideoPlayerActionListener handler)
    {
        mlisteners.add(handler);
    }

    public void removeOnVideoPlayerActionListener(OnVideoPlayerActionListener handler)
    {
        mlisteners.remove(handler);
    }

    /**
     * Sends action, with a null third argument, to each non-null listener in registration order.
     */
    public void notifyOnVideoPlayerActionListenener(String uniqueId, int action)
    {
        for(OnVideoPlayerActionListener listener: mlisteners)
        {
            if(listener != null)
            {
                listener.onVideoPlayerAction(uniqueId, action, null);
            }
        }
    }


    /**
     * With a null or empty id, returns the active player, which may be null; otherwise returns it
     * only when its getVideoUID equals id ignoring case. Example: an active player with UID abc is
     * returned for id ABC, and null comes back for id xyz.
     */
    public VideoPlayerData getActiveVideoPlayer(String id)
    {
        VideoPlayerData videoPlayer = getVideoPlayerData(mActiveVideoPlayer);

        if(id == null || id.isEmpty() || id != null && !id.isEmpty() && videoPlayer != null && videoPlayer.getVideoUID() != null && videoPlayer.getVideoUID().equalsIgnoreCase(id))
        {
            return videoPlayer;
        }

        return null;
    }

    public Bundle getActiveVideoPlayerBundle(String id)
    {
        Bundle bundle = null;
        VideoPlayerData videoPlayerData = getActiveVideoPlayer(id);
        if(videoPlayerData != null)
        {
            bundle = videoPlayerData.getActiveBundle();
        }

        return bundle;
    }


    /**
     * A null or empty uid returns null without touching the map, since ConcurrentHashMap rejects
     * null keys.
     */
    private VideoPlayerData getVideoPlayerData(String uid)
    {
        VideoPlayerData videoPlayerData = null;
        if(uid != null && !uid.isEmpty() && mVideoPlayers.containsKey(uid))
        {
            videoPlayerData = mVideoPlayers.get(uid);
        }

        return videoPlayerData;
    }

    /**
     * Only creates an entry; an existing player for uid is left unchanged, even when bundle holds
     * a different UI state.
     */
    public void setVideoPlayerDataIfNotExists(String uid, Bundle bundle)
    {
        if(uid != null && bundle != null && getVideoPlayerData(uid) == null)
        {
            setVideoPlayerData(uid, bundle);
        }
    }

    /**
     * Stamps last_set onto the caller's Bundle before setBundle clones it, so the caller's Bundle
     * carries the key too. An existing entry merges the Bundle by UI state, otherwise a new
     * VideoPlayerData is made. A null uid does nothing, and a null bundle with a non-null uid is
     * only logged.
     */
    public void setVideoPlayerData(String uid, Bundle bundle)
    {
        if(bundle != null)
        {
            bundle.putLong("last_set", CNNMoneyDateTimeUtils.getCurrentTimeForTMZInMillis());
        }
        if(uid != null)
        {
            VideoPlayerData newVideoPlayerData = getVideoPlayerData(uid);
            if(newVideoPlayerData != null && bundle != null)
            {
                newVideoPlayerData.setBundle(bundle);
                // Puts the same object back under uid; the map already holds it, so its contents
                // do not change.
                setVideoPlayerData(uid, newVideoPlayerData);
            }else if(bundle != null)
            {
                newVideoPlayerData = new VideoPlayerData(bundle);
                setVideoPlayerData(uid, newVideoPlayerData);
            }else if(bundle == null)
            {
                Log.d(TAG, "setVideoPlayerData() bundle is null");
            }
        }
    }

    /**
     * Both branches put, so the net effect is to store any non-null data under uid, replacing a
     * previous entry.
     */
    private void setVideoPlayerData(String uid, VideoPlayerData videoPlayerData)
    {
        Log.d(TAG,"setVideoPlayerData() "+ uid);
        if(!mVideoPlayers.containsKey(uid) && videoPlayerData != null)
        {
            mVideoPlayers.put(uid, videoPlayerData);

        }else if(videoPlayerData != null)
        {
            mVideoPlayers.put(uid, videoPlayerData);
        }
    }

    /**
     * Entries are matched by their getVideoUID, ignoring case, not by map key. Each match gets the
     * given Bundle's UI state marked active, and every other entry is removed, so only the
     * matching players remain. Listeners get ACTION_ACTIVE even when nothing matched.
     */
    public void setActiveVideoPlayer(String uid, Bundle bundle)
    {
        Log.d(TAG,"setActiveVideoPlayer() "+ uid);
        mActiveVideoPlayer = uid;
        VideoPlayerData videoPlayer = null;
        Set<String> keys = mVideoPlayers.keySet();

        for(String key: keys)
        {
            videoPlayer = mVideoPlayers.get(key);
            if(videoPlayer != null)
            {
                if (mActiveVideoPlayer.equalsIgnoreCase(videoPlayer.getVideoUID()))
                {
                    videoPlayer.setActiveBundle(bundle, true);
                } else
                {
                    mVideoPlayers.remove(key);
                }
            }
        }

        notifyOnVideoPlayerActionListenener(uid, OnVideoPlayerActionListener.ACTION_ACTIVE);
    }

    /**
     * Records uid as the active id but removes every entry, so getActiveVideoPlayer returns null
     * until new data is set for that id; listeners get ACTION_INACTIVE.
     */
    public void clearActiveVideoPlayer(String uid)
    {
        Log.d(TAG,"setActiveVideoPlayer() "+ uid);
        mActiveVideoPlayer = uid;
        VideoPlayerData videoPlayer = null;
        Set<String> keys = mVideoPlayers.keySet();

        for(String key: keys)
        {
            videoPlayer = mVideoPlayers.get(key);
            if(videoPlayer != null)
            {
                    mVideoPlayers.remove(key);
            }
        }

        notifyOnVideoPlayerActionListenener(uid, OnVideoPlayerActionListener.ACTION_INACTIVE);
    }

    public void setVolumeMute(boolean mute)
    {
        if(mSharedPreferences != null)
        {
            // apply writes in the background; the mute flag is stored under the volume key.
            mSharedPreferences.edit().putBoolean("volume", mute).apply();
        }
    }

    public boolean isVolumeMute()
    {
        return mSharedPreferences != null ? mSharedPreferences.getBoolean("volume", false) : false;
    }

    public boolean isHandset()
    {
        return mContext != null ? DeviceUtils.isHandset(mContext) : false;
    }

    public boolean isTablet()
    {
        return mContext != null ? DeviceUtils.isTablet(mContext) : false;
    }




    /**
     * Reads the video fields from playerData, which must not be null; a missing field goes into
     * contextData as a null string. Sends a video start event to the activity and then a content
     * view through KochavaManager.
     */
    public void onTrackingContentStart(CNNMoneyBaseTrackingActivity activity, Bundle playerData)
    {
        Log.d(TAG,  "onTrackingContentStart");

        String videoUrl = playerData.getString("video_url");
        String videoID = playerData.getString("video_id");
        String videoTitle = playerData.getString("video_title");
        String contentSource = playerData.getString("content_source");

        Bundle contextData = new Bundle();
        contextData.putString("hierarchy","news|cnn|cnnmoney||video|");
        contextData.putString("sponsoredcontent", "no value set");
        contextData.putString("partnerexiturl", "cnnmoneystream" + ":" + "tap"+":"+"no value set");
        contextData.putString("videotitle", videoTitle);
        contextData.putString("videoid", videoID);
        contextData.putString("contentsource", contentSource);
        contextData.putString("contentview", "native");
        contextData.putString("subsection","no value set");

        activity.handleBaseTrackingEvent("video","no value set", "cnm"+":"+
                        "video"+":"+"no value set"+":"+videoUrl,
                "content","adbp:video start", AnalyticsHelper.EVENT_TYPE.video_start_event, contextData
        );

        KochavaManager.getInstance().videoContentView("cnnmoney video");
    }

    public void onTrackingContentTimeSpent(CNNMoneyBaseTrackingActivity activity, Bundle playerData)
    {

        Log.d(TAG, "onTrackingContentTimeSpent");


        String videoID = playerData.getString("video_id");
        String videoUrl = playerData.getString("video_url");
        String videoTitle = playerData.getString("video_title");
        String contentSource = playerData.getString("content_source");
        // duration falls back to an empty string when it is absent or is not a String.
        String videoTotalTimeInMS = playerData.getString("duration","");


        Bundle contextData = new Bundle();

        contextData.putString("sponsoredcontent", "no value set");
        contextData.putString("partnerexiturl", "cnnmoneystream" + ":" + "tap"+":"+"no value set");
        contextData.putString("videolength",videoTotalTimeInMS);
        contextData.putString("videotitle", videoTitle);
        contextData.putString("videoid", videoID);
        contextData.putString("contentsource", contentSource);
        contextData.putString("contentview", "native");
        contextData.putString("subsection","no value set");
        // The time-spent event type's own key carries the value 60 alongside the context fields.
        contextData.putString(AnalyticsHelper.EVENT_TYPE.video_time_spent_event.getType(), "60");



        activity.handleBaseTrackingEvent("video","no value set", "cnm"+":"+
                        "video"+":"+"no value set"+":"+videoUrl,
                "content","adbp:video time spent", AnalyticsHelper.EVENT_TYPE.video_time_spent_event, contextData
        );

    }

    /**
     * Unlike the content start event, the preroll event adds player type, mode and a
     * user-initiated autostart value to the context.
     */
    public void onTrackingPrerollStart(CNNMoneyBaseTrackingActivity activity, Bundle playerData)
    {
        Log.d(TAG,  "onTrackingPrerollStart");


        String videoID = playerData.getString("video_id");
        String videoUrl = playerData.getString("video_url");
        String videoTitle = playerData.getString("video_title");
        String contentSource = playerData.getString("content_source");
        String videoTotalTimeInMS = playerData.getString("duration", "");

        Bundle contextData = new Bundle();
        contextData.putString("sponsoredcontent", "no value set");
        contextData.putString("partnerexiturl", "cnnmoneystream" + ":" + "tap"+":"+"no value set");
        contextData.putString("videoplayertype", "ngtv:standard");
        contextData.putString("videomode", "standard");
        contextData.putString("videotitle", videoTitle);
        contextData.putString("videoid", videoID);
        contextData.putString("videoautostarttype", "user initiated");
        contextData.putString("contentsource", contentSource);
        contextData.putString("contentview", "native");


        activity.handleBaseTrackingEvent("video","no value set", "cnm"+":"+
                        "video"+":"+"no value set"+":"+videoUrl,
                "content","adbp:video preroll start", AnalyticsHelper.EVENT_TYPE.video_preroll_start_event, contextData
        );
    }

    /**
     * Sends a completion event with the same player fields as the preroll event, then fires
     * video_watched through ApptentiveHelper for the activity.
     */
    public void onTrackingContentComplete(CNNMoneyBaseTrackingActivity activity, Bundle playerData)
    {
        Log.d(TAG, "onTrackingContentComplete");

        String videoID = playerData.getString("video_id");
        String videoUrl = playerData.getString("video_url");
        String videoTitle = playerData.getString("video_title");
        String contentSource = playerData.getString("content_source");
        String videoTotalTimeInMS = playerData.getString("duration", "");


        Bundle contextData = new Bundle();
        contextData.putString("sponsoredcontent", "no value set");
        contextData.putString("partnerexiturl", "cnnmoneystream" + ":" + "tap"+":"+"no value set");
        contextData.putString("videoplayertype", "ngtv:standard");
        contextData.putString("videomode", "standard");
        contextData.putString("videotitle", videoTitle);
        contextData.putString("videoid", videoID);
        contextData.putString("contentsource", contentSource);
        contextData.putString("contentview", "native");

        activity.handleBaseTrackingEvent("video","no value set", "cnm"+":"+
                        "video"+":"+"no value set"+":"+videoUrl,
                "content","adbp:video complete", AnalyticsHelper.EVENT_TYPE.video_complete_event, contextData
        );

        ApptentiveHelper.fireEvent(activity, "video_watched");
    }

}
