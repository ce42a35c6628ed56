package com.valdano.android.videoplayer.ads.freewheel;

import android.app.Activity;
import android.widget.FrameLayout;

import com.valdano.android.ads.AdInfo;
import com.valdano.android.ads.IAdManager;
import com.valdano.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.IRendererController;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Implementation of the IAdManager class, responsible for requesting and playing
 * FreeWheel ads.
 */
public class FreewheelAdManager extends IAdManager {
    /**
     * Class tag.
     */
    private static final String TAG = FreewheelAdManager.class.getName();
    /**
     * Reference to the client Activity.
     */
    WeakReference<Activity> activityRef;
    /**
     * The video asset container.
     */
    FrameLayout videoParent;
    /**
     * The FreeWheel ad manager singleton.
     */
    private tv.freewheel.ad.interfaces.IAdManager adManager;
    /**
     * The AdContext object associated with a particular ad request call and the
     * resulting response.
     */
    IAdContext fwContext;
    /**
     * The AdManager.Constants static object reference.
     */
    IConstants fwConstants;
    /**
     * The latest ad instance, representing the ads being played in the current
     * ad pod.
     */
    IAdInstance fwAdInstance;
    /**
     * Contains the queue of preroll slots returned by the Response. The slots
     * are played in the order they appear in this list.
     */
    List<ISlot> fwPrerollSlots;
    /**
     * The slot being played.
     */
    ISlot fwCurrentSlot;
    /**
     * The FreeWheel profile and site section.
     */
    String fwProfile, fwSiteSectionId;
    /**
     * The current ad information.
     */
    AdInfo adInfo;

    /**
     * Sets the required FreeWheel configuration parameters.
     *
     * @param fwServer        - The server domain name. (Ex:
     *                        demo.v.fwmrm.net)
     * @param fwNetwork       - FreeWheel network ID.
     * @param fwProfile       - FreeWheel video player profile.
     * @param fwSiteSectionId - FreeWheel site-section ID.
     * @param activity        - A reference to the current activity.
     * @param videoParent     - The layout in the client video player that hosts the
     *                        video.
     */
    public void initialize(String fwServer, int fwNetwork, String fwProfile, String fwSiteSectionId, Activity activity, FrameLayout videoParent) {
        this.activityRef = new WeakReference<>(activity);
        this.videoParent = videoParent;
        // The FreeWheel manager is obtained with the application context, so it does not hold the
        // activity itself; only the weak reference below points at the activity.
        this.adManager = AdManager.getInstance(activity.getApplicationContext());
        this.adManager.setServer(fwServer);
        this.adManager.setNetwork(fwNetwork);
        this.fwProfile = fwProfile;
        this.fwSiteSectionId = fwSiteSectionId;
    }

    /**
     * Swaps the video frame.
     *
     * @param videoFrame - The new layout that hosts the video.
     */
    public void updateVideoFrame(FrameLayout videoFrame) {
        this.videoParent = videoFrame;
        // Requires a prior requestAd(); before that fwContext is null. The new frame is registered
        // with the current context only.
        this.fwContext.registerVideoDisplayBase(videoParent);
    }

    /**
     * Gets the most recent ad event information.
     *
     * @return the current ad information, or null if no ad request is active.
     */
    @Override
    public AdInfo getAdInfo() {
        if (adInfo != null) {
            if (fwCurrentSlot != null) {
                // Playhead and duration come from the slot as doubles and are rounded to whole
                // values, e.g. 12.6 becomes 13.
                adInfo.setPosition(Math.round(fwCurrentSlot.getPlayheadTime()));
                adInfo.setDuration(Math.round(fwCurrentSlot.getTotalDuration()));
                adInfo.setWidth(fwCurrentSlot.getWidth());
                adInfo.setHeight(fwCurrentSlot.getHeight());
                // The ad count is left unchanged when the slot reports no ad instances.
                if (fwCurrentSlot.getAdInstances() != null) {
                    adInfo.setAdCount(fwCurrentSlot.getAdInstances().size());
                }
            } else {
                // Without a current slot, position and duration are reset to 0 while the other
                // fields keep their last values.
                adInfo.setPosition(0);
                adInfo.setDuration(0);
            }
        }
        return adInfo;
    }

    /**
     * Pause the ad, does not pause the video.
     */
    @Override
    public void pause() {
        if (fwCurrentSlot != null)
            fwCurrentSlot.pause();
    }

    /**
     * Resume a previously paused ad. Does not resume the video.
     */
    @Override
    public void resume() {
        if (fwCurrentSlot != null)
            fwCurrentSlot.resume();
    }

    /**
     * Stop an ad that is playing.
     */
    @Override
    public void stop() {
        // Disposing the context ends the pod through onAdsComplete with no request listener, so
        // only the listener from getAdPlaybackListener() is told. fwContext itself is not cleared.
        if (fwContext != null) {
            fwContext.dispose();
            onAdsComplete(null);
        }
    }

    /**
     * Report when an ad has been clicked.
     */
    @Override
    public void adClicked() {
        if (fwAdInstance != null) {
            IRendererController rendererController = fwAdInstance.getRendererController();
            // The click is sent to the renderer of the most recent ad instance; nothing happens
            // before the first impression.
            rendererController.processEvent(fwConstants.EVENT_AD_CLICK());
        }
    }

    /**
     * Makes an ad request.
     *
     * @param id           - The video id.
     * @param duration     - The length of the video content.
     * @param adPbListener - Callback for ad events during playback.
     */
    @Override
    public void requestAd(String id, double duration, AdPlaybackListener adPbListener) {
        // A fresh AdInfo per request; every request is treated as a preroll.
        adInfo = new AdInfo();
        adInfo.setAdType(AdInfo.AdType.preroll);
        // The activity is held only weakly; if it has already been collected no request is made
        // and the pod ends at once, so the listener still gets onAdPodEnd.
        if (activityRef.get() == null) {
            onAdsComplete(adPbListener);
            return;
        }
        fwContext = adManager.newContext();
        fwConstants = fwContext.getConstants();
        fwContext.setProfile(fwProfile, null, null, null);
        // Each call draws a new random value, so the site section and the video asset below get
        // independent values.
        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);
        fwContext.setVideoAsset(id, duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());
        fwContext.setCapability(fwConstants.CAPABILITY_CHECK_COMPANION(), fwConstants.CAPABILITY_STATUS_OFF());
        fwContext.setCapability(fwConstants.CAPABILITY_CHECK_TARGETING(), fwConstants.CAPABILITY_STATUS_OFF());
        fwContext.setActivity(activityRef.get());
        fwContext.registerVideoDisplayBase(videoParent);
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
            @Override
            public void run(IEvent e) {
                String eType = e.getType();
                // The success flag arrives in the event data as an object and is read through its
                // string form; Boolean.valueOf gives true only for "true", ignoring case, so any
                // other text, or a missing flag, is treated as a failure.
                String eSuccess = String.valueOf(e.getData().get(fwConstants.INFO_KEY_SUCCESS()));
                if (fwConstants != null) {
                    if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
                        Logger.d(TAG, "Request completed successfully");
                        Logger.d(TAG, "Ads booked in placement " + "307877" + " are expected to return.");
                        // On success the slots are fetched and playback starts; on failure the pod
                        // is ended so main content can play.
                        onAdManagerRequestComplete(adPbListener);
                    } else {
                        Logger.d(TAG, "Request failed. Playing main content.");
                        onAdsComplete(adPbListener);
                    }
                }
            }
        });
        /* Set key-values if any */
        if (getCustomRequestValues() != null) {
            for (String key : getCustomRequestValues().keySet()) {
                fwContext.addKeyValue(key, getCustomRequestValues().get(key));
            }
        }

        // The argument is a timeout handed to FreeWheel; the outcome arrives later through the
        // EVENT_REQUEST_COMPLETE listener registered above, so every listener must be added before
        // this call.
        fwContext.submitRequest(3);
    }

    /**
     * Clears the slot state and reports the end of the ad pod.
     *
     * @param adPbListener - A callback for ad events.
     */
    private void onAdsComplete(AdPlaybackListener adPbListener) {
        // Clearing the slot fields first makes the getAdInfo() passed to onAdPodEnd report
        // position 0 and duration 0.
        fwCurrentSlot = null;
        fwAdInstance = null;
        // With the queue null, a later call to playNextPreroll() goes straight to completion
        // rather than playing a slot.
        fwPrerollSlots = null;

        if (adPbListener != null) {
            adPbListener.onAdPodEnd(getAdInfo());
        }
        if (getAdPlaybackListener() != null) {
            getAdPlaybackListener().onAdPodEnd(getAdInfo());
        }
        // adInfo is cleared only after both listeners have received the final values, so callers
        // of getAdInfo() see null once the pod has ended.
        adInfo = null;
    }

    /**
     * Add FreeWheel ad event listeners and process preroll slots.
     *
     * @param adPbListener - A callback for ad events.
     */
    private void onAdManagerRequestComplete(final AdPlaybackListener adPbListener) {
        Logger.d(TAG, "Playing preroll slots");
        fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());

        fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), new IEventListener() {
            @Override
            public void run(IEvent e) {
                // Kept so adClicked() can forward a click to this instance's renderer controller.
                fwAdInstance = (IAdInstance) e.getData().get(fwConstants.INFO_KEY_ADINSTANCE());

                if (adPbListener != null) {
                    adPbListener.onAdStart(getAdInfo());
                }
                if (getAdPlaybackListener() != null) {
                    getAdPlaybackListener().onAdStart(getAdInfo());
                }
            }
        });

        /* Register for slot started events. */
        fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), new IEventListener() {
            @Override
            public void run(IEvent e) {
                String currentSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
                // The current slot is looked up by its custom id from the event data; getAdInfo()
                // reads position, duration and size from it, so this must be set before the
                // listeners are told the pod started.
                fwCurrentSlot = fwContext.getSlotByCustomId(currentSlotID);

                if (adPbListener != null) {
                    adPbListener.onAdPodStart(getAdInfo());
                }
                if (getAdPlaybackListener() != null) {
                    getAdPlaybackListener().onAdPodStart(getAdInfo());
                }
            }
        });

        /* Register for slot ended events. */
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), new IEventListener() {
            @Override
            public void run(IEvent e) {
                String completedSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
                ISlot completedSlot = fwContext.getSlotByCustomId(completedSlotID);
                Logger.d(TAG, "Completed playing slot: " + completedSlotID);
                if (adPbListener != null) {
                    adPbListener.onAdEnd(getAdInfo());
                }
                if (getAdPlaybackListener() != null) {
                    getAdPlaybackListener().onAdEnd(getAdInfo());
                }
                /* Check if the slot was a preroll and if so, play the next preroll. */
                if (completedSlot != null && completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
                    playNextPreroll(adPbListener);
                }
            }
        });

        /* Play the first preroll. */
        playNextPreroll(adPbListener);
    }

    /**
     * Plays the next queued preroll slot, or completes the ad pod when none remain.
     *
     * @param adPbListener - A callback for ad events.
     */
    private void playNextPreroll(final AdPlaybackListener adPbListener) {
        if (fwPrerollSlots != null) {
            if (fwPrerollSlots.size() > 0) {
                ISlot nextSlot;
                // Removing the head makes the list a consuming queue: each slot-ended callback for
                // a preroll pops the next one, and an empty list is what ends the pod. Slots play
                // in the order FreeWheel returned them.
                nextSlot = fwPrerollSlots.remove(0);
                // Click detection is set per slot before play, taking its value from
                // shouldHandleAdClicks() at that moment.
                nextSlot.setParameter(fwConstants.PARAMETER_CLICK_DETECTION(), String.valueOf(shouldHandleAdClicks()));
                Logger.d(TAG, "Playing preroll slot: " + nextSlot.getCustomId());
                nextSlot.play();
            } else {
                Logger.d(TAG, "Finished all prerolls. Starting main content.");
                onAdsComplete(adPbListener);
            }
        } else {
            onAdsComplete(adPbListener);
        }
    }

    private int random() {
        // Gives a value from 0 up to but not including Integer.MAX_VALUE, never negative.
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onPause() {
        // Lifecycle calls are forwarded only while a context exists; before the first request they
        // are dropped.
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onResume() {
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onStart() {
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onStop() {
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onRestart() {
        if (fwContext != null)
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onVideoPause() {
        if (fwContext != null)
            fwContext.setVideoState(fwConstants.VIDEO_STATE_PAUSED());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onVideoPlay() {
        if (fwContext != null)
            fwContext.setVideoState(fwConstants.VIDEO_STATE_PLAYING());
    }

    /**
     * Implements the FreeWheel lifecycle method.
     */
    @Override
    public void onVideoComplete() {
        if (fwContext != null)
            fwContext.setVideoState(fwConstants.VIDEO_STATE_COMPLETED());
    }

    /**
     * FreeWheelAdManager Builder class. This builder can be used by the client
     * applications to create a configured FreewheelAdManager.
     */
    public static class Builder implements IAdManager.Builder {
        /**
         * Required property.
         */
        Activity activity;
        /**
         * Optional property.
         */
        FrameLayout videoParent;
        /**
         * Required property.
         */
        String fwServer, fwProfile, fwSiteSectionId;
        /**
         * Required property.
         */
        int fwNetwork;

        public Builder setFwServer(String fwServer) {
            this.fwServer = fwServer;
            return this;
        }

        public Builder setFwNetwork(int fwNetwork) {
            this.fwNetwork = fwNetwork;
            return this;
        }

        public Builder setFwProfile(String fwProfile) {
            this.fwProfile = fwProfile;
            return this;
        }

        public Builder setFwSiteSectionId(String fwSiteSectionId) {
            this.fwSiteSectionId = fwSiteSectionId;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setVideoParent(FrameLayout videoParent) {
            this.videoParent = videoParent;
            return this;
        }

        @Override
        public FreewheelAdManager build() {
            FreewheelAdManager adManager = new FreewheelAdManager();
            // initialize() calls activity.getApplicationContext(), so build() needs setActivity()
            // to have been called first.
            adManager.initialize(fwServer, fwNetwork, fwProfile, fwSiteSectionId, activity, videoParent);
            // The builder drops its own activity reference after building, so it does not keep the
            // activity alive; the manager holds it only weakly.
            activity = null;
            return adManager;
        }
    }
}
