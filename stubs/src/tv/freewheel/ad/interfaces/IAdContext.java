// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
            String defaultSiteSectionSlotProfile);

    void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom,
            int networkId, int idType, int fallbackId, int durationType);

    void setCapability(String capability, int status);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout videoDisplayBase);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void addKeyValue(String key, String value);

    void submitRequest(double timeoutSeconds);

    void dispose();

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    void setActivityState(int activityState);

    void setVideoState(int videoState);
}
