// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * One ad request. The stand-in's ad server books nothing: submitRequest answers, on the main
 * looper, with a request-complete event whose success flag is "false", and there are no slots.
 */
final class AdContext implements IAdContext {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private final Map<String, String> keyValues = new HashMap<String, String>();

    @Override
    public IConstants getConstants() {
        return Constants.INSTANCE;
    }

    /**
     * Empty body, like the three setters after it: the values are dropped here, while FreeWheel's
     * context sends them with the ad request.
     */
    @Override
    public void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
            String defaultSiteSectionSlotProfile) {
    }

    @Override
    public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId) {
    }

    @Override
    public void setVideoAsset(String customId, double duration, String location, int autoPlayType,
            int videoPlayRandom, int networkId, int idType, int fallbackId, int durationType) {
    }

    @Override
    public void setCapability(String capability, int status) {
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout videoDisplayBase) {
    }

    @Override
    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<IEventListener>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void addKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    /**
     * The timeout is ignored and nothing goes to an ad server, unlike FreeWheel; request-complete
     * listeners always get success "false", on a later main-looper turn and never inside this
     * call.
     */
    @Override
    public void submitRequest(double timeoutSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put(Constants.INSTANCE.INFO_KEY_SUCCESS(), "false");
                dispatch(new Event(Constants.INSTANCE.EVENT_REQUEST_COMPLETE(), data));
            }
        });
    }

    private void dispatch(IEvent event) {
        List<IEventListener> targets;
        synchronized (this) {
            List<IEventListener> list = listeners.get(event.getType());
            targets = list == null ? new ArrayList<IEventListener>() : new ArrayList<IEventListener>(list);
        }
        for (IEventListener listener : targets) {
            listener.run(event);
        }
    }

    @Override
    public synchronized void dispose() {
        listeners.clear();
    }

    /**
     * This always returns null because no slot is ever booked, while FreeWheel returns the booked
     * slot with that custom id.
     */
    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        return new ArrayList<ISlot>();
    }

    @Override
    public void setActivityState(int activityState) {
    }

    @Override
    public void setVideoState(int videoState) {
    }

    private static final class Event implements IEvent {
        private final String type;
        private final HashMap<String, Object> data;

        Event(String type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public HashMap<String, Object> getData() {
            return data;
        }
    }
}
