// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

final class Constants implements IConstants {
    static final Constants INSTANCE = new Constants();

    private Constants() {
    }

    @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    @Override public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }
    @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    @Override public String EVENT_AD_CLICK() { return "defaultClick"; }
    @Override public String EVENT_AD_FIRST_QUARTILE() { return "firstQuartile"; }
    @Override public String EVENT_AD_MIDPOINT() { return "midPoint"; }
    @Override public String EVENT_AD_THIRD_QUARTILE() { return "thirdQuartile"; }
    @Override public String EVENT_AD_COMPLETE() { return "complete"; }
    @Override public String EVENT_AD_PAUSE() { return "_pause"; }
    @Override public String EVENT_AD_RESUME() { return "_resume"; }
    @Override public String EVENT_ERROR() { return "_e_unknown"; }
    @Override public String INFO_KEY_SUCCESS() { return "success"; }
    @Override public String INFO_KEY_ADINSTANCE() { return "adInstance"; }
    @Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }
    @Override public String INFO_KEY_AD_ID() { return "adId"; }
    @Override public String PARAMETER_CLICK_DETECTION() { return "renderer.video.clickDetection"; }
    @Override public String CAPABILITY_CHECK_COMPANION() { return "checkCompanion"; }
    @Override public String CAPABILITY_CHECK_TARGETING() { return "checkTargeting"; }
    @Override public int TIME_POSITION_CLASS_PREROLL() { return 1; }
    @Override public int ID_TYPE_CUSTOM() { return 0; }
    @Override public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
    @Override public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 0; }
    @Override public int CAPABILITY_STATUS_OFF() { return 0; }
    @Override public int ACTIVITY_STATE_PAUSE() { return 2; }
    @Override public int ACTIVITY_STATE_RESUME() { return 3; }
    @Override public int ACTIVITY_STATE_START() { return 1; }
    @Override public int ACTIVITY_STATE_STOP() { return 4; }
    @Override public int ACTIVITY_STATE_RESTART() { return 5; }
    @Override public int VIDEO_STATE_PAUSED() { return 2; }
    @Override public int VIDEO_STATE_PLAYING() { return 1; }
    @Override public int VIDEO_STATE_COMPLETED() { return 4; }
}
