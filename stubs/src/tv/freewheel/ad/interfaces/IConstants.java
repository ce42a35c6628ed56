// Stand-in for the FreeWheel ad SDK (tv.freewheel): every ad request completes with no ads.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    String EVENT_REQUEST_COMPLETE();

    String EVENT_AD_IMPRESSION();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_CLICK();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_ERROR();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_ADINSTANCE();

    String INFO_KEY_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String PARAMETER_CLICK_DETECTION();

    String CAPABILITY_CHECK_COMPANION();

    String CAPABILITY_CHECK_TARGETING();

    int TIME_POSITION_CLASS_PREROLL();

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int CAPABILITY_STATUS_OFF();

    int ACTIVITY_STATE_PAUSE();

    int ACTIVITY_STATE_RESUME();

    int ACTIVITY_STATE_START();

    int ACTIVITY_STATE_STOP();

    int ACTIVITY_STATE_RESTART();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_COMPLETED();
}
