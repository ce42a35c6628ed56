/*
 * Feeds an ad context's slot and ad playback events into per-ad video trackers. init stores the
 * context, maps the context's event names to MoatAdEventType values and registers both listeners,
 * so it must run before any event arrives; stop removes the listeners and then clears the maps. A
 * slot start records the slot's base view and starts a tracker for the slot's first ad. Mapped ad
 * events go to the tracker stored under the slot custom id and ad id, and an impression for an ad
 * with no tracker creates one. A slot end sends a stopped event to each of the slot's trackers and
 * removes them, while the trackers map and slotView are shared by both listeners.
 */
package com.ixdenor.analytics.mobile.trn;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.extension.IExtension;

class FreeWheelTrackerManager implements IExtension {
    /**
     * Set in init and used both to look up slots by custom id and to add or remove listeners.
     */
    private IAdContext context;
    /**
     * Live trackers keyed by makeKey, such as "pre:7"; an entry lasts from startTracker until its
     * slot ends.
     */
    private HashMap<String, ReactiveVideoTracker> trackers;
    /**
     * FreeWheel event name to tracker event type; its key set is also the exact list of events
     * adListener is added for and removed from.
     */
    private HashMap<String, MoatAdEventType> eventTypeMap;
    private IConstants constants;
    /**
     * Held weakly so the manager does not keep the slot's view alive; replaced on slot start and
     * whenever onAdEvent sees a different base view.
     */
    private WeakReference<ViewGroup> slotView;
    /**
     * One listener object serves both slot events, so the same instance can be passed to
     * removeEventListener.
     */
    private final IEventListener slotListener = new IEventListener() {
        @Override
        public void run(IEvent iEvent) {
            onSlotEvent(iEvent);
        }
    };
    private final IEventListener adListener = new IEventListener() {
        @Override
        public void run(IEvent iEvent) {
            onAdEvent(iEvent);
        }
    };

    /**
     * Locale.ROOT keeps the digits ASCII on any device locale; customId "pre" with adId 7 gives
     * "pre:7", and every store and lookup must build keys this same way.
     */
    private String makeKey(String customId, int adId) {
        return String.format(Locale.ROOT, "%s:%d", customId, adId);
    }

    private String makeAdKey(String customId, IAdInstance adInstance) {
        return makeKey(customId, adInstance.getAdId());
    }

    /**
     * Reads the ad's "moat" parameter, splits it on ';' and assigns fields by position; a missing
     * parameter behaves like an empty list.
     */
    private HashMap<String, String> parseMoatParameters(IAdInstance adInstance) {
        String[] params;
        String moatParameter = (String) adInstance.getParameter("moat");
        if (moatParameter != null) {
            params = moatParameter.split(";");
        } else {
            params = new String[0];
        }
        HashMap<String, String> result = new HashMap<String, String>();
        // With nine items "a;b;c;d;e;f;g;h;i", zMoatFWNID is a, level1 to level4 are b to e,
        // zMoatSEID is f, zMoatASID is g, and the slicers are h and i.
        if (params.length >= 9) {
            // A full moat string has at least 9 items
            result.put("level1", params[1]);
            result.put("level2", params[2]);
            result.put("level3", params[3]);
            result.put("level4", params[4]);
            result.put("slicer1", params[7]);
            result.put("slicer2", params[8]);
            result.put("zMoatFWNID", params[0]);
            result.put("zMoatSEID", params[5]);
            result.put("zMoatASID", params[6]);
            result.put("moatParam", moatParameter);
            result.put("method", "creativeXML");
        } else if (params.length >= 7) {
            result.put("level1", params[1]);
            result.put("level2", params[2]);
            result.put("level3", params[3]);
            result.put("level4", params[4]);
            result.put("slicer1", params[5]);
            result.put("slicer2", params[6]);
            result.put("zMoatFWNID", params[0]);
            result.put("moatParam", moatParameter);
            result.put("method", "creativeXML");
        } else {
            result.put("level1", "-");
            result.put("level2", "-");
            result.put("level3", "-");
            result.put("level4", "-");
            result.put("slicer1", "-");
            result.put("slicer2", "-");
            result.put("zMoatFWNID", "-");
            result.put("moatParam", "-");
            result.put("method", "-");
        }
        // Added whichever branch ran above.
        result.put("fwVersion", "6.12.0-996a18bb-201611152151");
        return result;
    }

    /**
     * Called from stop only after both unregister methods, because unregisterAdListeners still
     * iterates eventTypeMap.
     */
    private void resetTrackers() {
        trackers = null;
        eventTypeMap = null;
    }

    /**
     * The tracker is stored under slotId and ad id, then started with the view held by slotView,
     * so a slot start must already have set that reference.
     */
    private void startTracker(IAdInstance adInstance, String slotId) {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, String.format("Creating tracker for ad %s", adInstance.getAdId()));
        String key = makeAdKey(slotId, adInstance);
        ReactiveVideoTracker tracker = new FreeWheelVideoTracker("YOUR_MOAT_PARTNER_CODE");
        trackers.put(key, tracker);
        HashMap<String, String> moatParams = parseMoatParameters(adInstance);
        // Duration in seconds becomes whole milliseconds by truncation: 15.5 gives 15500, and
        // 2.0005 gives 2000.
        tracker.trackVideoAd(moatParams,
                (int)(1000 * adInstance.getDuration()),
                slotView.get());
    }

    private void onSlotEvent(IEvent event) {
        String type = event.getType();
        // Both slot events carry the slot's custom id, which is used to fetch the slot and its ad
        // list.
        String slotId = (String) event.getData().get(constants.INFO_KEY_CUSTOM_ID());
        ISlot slot = context.getSlotByCustomId(slotId);
        ArrayList<IAdInstance> adInstances = slot.getAdInstances();
        if (type.equals(constants.EVENT_SLOT_STARTED())) {
            Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Received slot started event for slotId " + slotId);
            // Stored before startTracker runs, since the tracker reads its target view from here.
            slotView = new WeakReference<ViewGroup>(slot.getBase());
            // Only the first ad gets a tracker at slot start; later ads get one from their
            // impression event in onAdEvent.
            if (!adInstances.isEmpty()) {
                IAdInstance adInstance = adInstances.get(0);
                startTracker(adInstance, slotId);
            }
        } else if (type.equals(constants.EVENT_SLOT_ENDED())) {
            Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Received slot ended event for slotId " + slotId);
            // Trackers get a stopped event to close their tracking session, then are dropped from the map.
            for (IAdInstance adInstance: adInstances) {
                String adKey = makeAdKey(slotId, adInstance);
                ReactiveVideoTracker tracker = trackers.get(adKey);
                if (tracker != null) {
                    tracker.dispatchEvent(new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, MoatAdEvent.TIME_UNAVAILABLE));
                    trackers.remove(adKey);
                }
            }
        }
    }

    private void registerSlotListeners() {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW slot events");
        context.addEventListener(constants.EVENT_SLOT_STARTED(), slotListener);
        context.addEventListener(constants.EVENT_SLOT_ENDED(), slotListener);
    }

    private void onAdEvent(IEvent event) {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Received playback event of type " + event.getType());
        // Event types missing from the map yield null and are ignored below.
        MoatAdEventType moatEventType = eventTypeMap.get(event.getType());
        if (moatEventType == null) {
            // We received an event that we don't know, we just ignore it.
        } else {
            Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Mapped to Moat event of type " + moatEventType.toString());
            HashMap<String, Object> data = event.getData();
            String slotId = (String) data.get(constants.INFO_KEY_CUSTOM_ID());
            Integer adId = (Integer) data.get(constants.INFO_KEY_AD_ID());
            String adKey = makeKey(slotId, adId);
            ReactiveVideoTracker tracker = trackers.get(adKey);
            if (tracker != null) {
                ISlot slot = context.getSlotByCustomId(slotId);
                ViewGroup view = slot.getBase();
                ViewGroup savedView = slotView.get();
                // Compared by reference: if the slot now reports another base view, both slotView
                // and the tracker's target are switched before the event is sent.
                if (view != savedView) {
                    Logger2.log(Log.DEBUG, "FWTrackerManager", this, "View has changed. Updating to new view reference.");
                    slotView = new WeakReference<ViewGroup>(view);
                    tracker.changeTargetView(view);
                }
                Logger2.log(Log.DEBUG, "FWTrackerManager", this, String.format(Locale.ROOT,
                        "Dispatching playback event to tracker for slotId %s / adId %d",
                        slotId, adId));
                tracker.dispatchEvent(new MoatAdEvent(moatEventType, MoatAdEvent.TIME_UNAVAILABLE));
            } else if (moatEventType == MoatAdEventType.AD_EVT_START) {
                startTracker((IAdInstance) data.get("adInstance"), slotId);
                trackers.get(adKey).dispatchEvent(new MoatAdEvent(moatEventType, MoatAdEvent.TIME_UNAVAILABLE));
            } else {
                // No tracker for this ad, the event is only logged.
                Logger2.log(Log.DEBUG, "FWTrackerManager", this, String.format(Locale.ROOT,
                        "No tracker for slotId %s / adId %d", slotId, adId));
            }
        }
    }

    private void unregisterSlotListeners() {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW slot event listeners");
        context.removeEventListener(constants.EVENT_SLOT_STARTED(), slotListener);
        context.removeEventListener(constants.EVENT_SLOT_ENDED(), slotListener);
    }

    private void registerAdListeners() {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW ad events");
        // The same listener is added once per mapped event type.
        for (String eventType: eventTypeMap.keySet()) {
            context.addEventListener(eventType, adListener);
        }
    }

    private void unregisterAdListeners() {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW ad event listeners");
        for (String eventType: eventTypeMap.keySet()) {
            context.removeEventListener(eventType, adListener);
        }
    }

    /**
     * The maps are built before the listeners are registered because registerAdListeners walks
     * eventTypeMap's keys.
     */
    @Override public void init(IAdContext context) {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Initializing with context " + context.toString());
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "FreeWheel version is 6.12.0-996a18bb-201611152151");
        Logger2.logPrefixed("[SUCCESS] ", "Moat FreeWheel extension loaded");
        this.context = context;
        this.constants = context.getConstants();
        trackers = new HashMap<String, ReactiveVideoTracker>();
        eventTypeMap = new HashMap<String, MoatAdEventType>();
        eventTypeMap.put(constants.EVENT_AD_IMPRESSION(), MoatAdEventType.AD_EVT_START);
        eventTypeMap.put(constants.EVENT_AD_FIRST_QUARTILE(), MoatAdEventType.AD_EVT_FIRST_QUARTILE);
        eventTypeMap.put(constants.EVENT_AD_MIDPOINT(), MoatAdEventType.AD_EVT_MID_POINT);
        eventTypeMap.put(constants.EVENT_AD_THIRD_QUARTILE(), MoatAdEventType.AD_EVT_THIRD_QUARTILE);
        eventTypeMap.put(constants.EVENT_AD_COMPLETE(), MoatAdEventType.AD_EVT_COMPLETE);
        eventTypeMap.put(constants.EVENT_AD_PAUSE(), MoatAdEventType.AD_EVT_PAUSED);
        eventTypeMap.put(constants.EVENT_AD_RESUME(), MoatAdEventType.AD_EVT_PLAYING);
        // An error event is reported to the tracker as a stop.
        eventTypeMap.put(constants.EVENT_ERROR(), MoatAdEventType.AD_EVT_STOPPED);
        registerSlotListeners();
        registerAdListeners();
    }

    /**
     * Listeners are removed before resetTrackers clears eventTypeMap, whose keys
     * unregisterAdListeners needs.
     */
    @Override public void stop() {
        Logger2.log(Log.DEBUG, "FWTrackerManager", this, "Stopping");
        unregisterSlotListeners();
        unregisterAdListeners();
        resetTrackers();
    }
}
