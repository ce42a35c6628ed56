package com.valdano.android.videoplayer.fullscreen;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.valdano.android.videoplayer.R;

/**
 * A Class of some convenient device layout utils
 */
public class DeviceUtils {
    /**
     * These values must match what R.integer.device_layout holds in each resource qualifier
     * folder; the even values are portrait and the odd ones landscape.
     */
    public static final int DEVICE_LAYOUT_DEFAULT = 0;
    public static final int DEVICE_LAYOUT_DEFAULT_LAND = 1;
    public static final int DEVICE_LAYOUT_SW600DP = 2;
    public static final int DEVICE_LAYOUT_SW600DP_LAND = 3;
    public static final int DEVICE_LAYOUT_SW720DP = 4;
    public static final int DEVICE_LAYOUT_SW720DP_LAND = 5;
    
    /**
     * Determines whether or not the screen is a tablet
     * This uses resources to determine what layout it is
     * Since we have land and port layouts for tablets, we can just determine the resource here
     * @param context Context object to get the Resources
     * @return true if device is a tablet, false otherwise
     */
    public static boolean isTablet(Context context) {
        // The resource system picks the device_layout value from the best matching qualifier, so
        // screen width and orientation are decided by the framework, not computed here.
        int currentLayoutIntegerResourceValue = context.getResources().getInteger(R.integer.device_layout);
        // Any value outside the six constants makes both isTablet and isHandset return false.
        return (currentLayoutIntegerResourceValue == DEVICE_LAYOUT_SW600DP
                || currentLayoutIntegerResourceValue == DEVICE_LAYOUT_SW600DP_LAND
                || currentLayoutIntegerResourceValue == DEVICE_LAYOUT_SW720DP
                || currentLayoutIntegerResourceValue == DEVICE_LAYOUT_SW720DP_LAND);
    }

    /**
     * Determines whether or not the screen is a handset
     * This uses resources to determine what layout it is
     * Since we have land and port layouts for handsets, we can just determine the resource here
     * @param context Context object to get the Resources
     * @return true if device is a handset, false otherwise
     */
    public static boolean isHandset(Context context) {
        int currentLayoutIntegerResourceValue = context.getResources().getInteger(R.integer.device_layout);
        // A TV reporting a default layout value is excluded here, so a device can be neither
        // handset nor tablet.
        return (!isTv(context) && (currentLayoutIntegerResourceValue == DEVICE_LAYOUT_DEFAULT
                    || currentLayoutIntegerResourceValue == DEVICE_LAYOUT_DEFAULT_LAND));
    }

    /**
     * Retrieves the current orientation from the resources' configuration
     * @param context Context object to get the Resources
     * @return Configuration.ORIENTATION
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Determine if the screen is in portrait mode or not
     * @param context Context object to get the Resources
     * @return true if the screen is in portrait, false otherwise
     */
    public static boolean isInPortrait(Context context) {
        int orientation = getOrientation(context);
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Determine if the screen is in landscape mode or not
     * @param context Context object to get the Resources
     * @return true if the screen is in landscape, false otherwise
     */
    public static boolean isInLandscape(Context context) {
        // Any orientation other than portrait, including undefined or square, counts as landscape.
        return !isInPortrait(context);
    }
    
    /**
     * Determine if the device is a TV
     * @param context Context object to get the system service
     * @return true if the screen is on a TV, false otherwise
     */
    public static boolean isTv(Context context) {
        // A null service or a mode type other than television gives false only if the service is
        // present; a missing service would throw here.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
