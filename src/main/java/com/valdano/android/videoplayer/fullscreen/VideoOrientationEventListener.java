/*
 * Tracks device tilt from the orientation sensor and tells registered listeners when the device
 * moves into a landscape or portrait position, reporting only transitions and not every reading.
 * Sensor delivery runs only while at least one view is counted visible and at least one listener
 * is registered, and every counter or listener change re-runs that check. Each reading in degrees
 * is matched against cones 25 degrees wide on either side of the axes. Which cones mean landscape
 * depends on whether a non-handset display's natural orientation is landscape. The last reported
 * state lives in currentOrientation, which is seeded from the configuration at construction.
 */
package com.valdano.android.videoplayer.fullscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.valdano.android.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper around {@link OrientationEventListener}
 * This will be used to determine what orientation the phone is
 * in and we can use/send notifications for it when the phone is
 * in specific orientations.
 *
 * Devices have two default orientations: Android's default landscape orientation, and Android's default portrait orientation
 */
public class VideoOrientationEventListener extends OrientationEventListener {

    private static final String TAG = VideoOrientationEventListener.class.getName();

    /**
     * Holds a Configuration orientation constant for the last reported state; a reading notifies
     * listeners only when it maps to a different state than this.
     */
    private int currentOrientation;

    private static final boolean DEBUG = false;

    /**
     * Number of views registered as visible; together with the listener set it decides whether the
     * sensor runs.
     */
    private int visibilityCount = 0;
    /**
     * Mirrors whether the superclass listener is enabled, so enable and disable can skip repeated
     * calls.
     */
    private boolean isEnabled = false;
    /**
     * When true, the display's natural orientation is always taken as portrait and the display is
     * never queried.
     */
    private boolean isHandset = false;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is not defined.
     */
    private Set<OnOrientationChangedListener> listeners = new HashSet<OnOrientationChangedListener>();

    private final Display display;

    /**
     * A cone covers this many degrees on each side of an axis, inclusive, so the cone around 90
     * spans 65 to 115.
     */
    private static final int HALF_CONE_DEGREES = 25;
    private static final int PORTRAIT_BEGIN = 0;
    /**
     * The tablet names reuse the same angles; on a display whose natural orientation is landscape,
     * 0 and 180 are the landscape axes and 90 and 270 the portrait axes.
     */
    private static final int TABLET_LANDSCAPE_BEGIN = PORTRAIT_BEGIN;
    private static final int PORTRAIT_END = 360;
    private static final int TABLET_LANDSCAPE_END = PORTRAIT_END;
    private static final int LANDSCAPE = 90;
    private static final int TABLET_PORTRAIT = LANDSCAPE;
    private static final int PORTRAIT_REVERSE = 180;
    private static final int TABLET_LANDSCAPE_REVERSE = PORTRAIT_REVERSE;
    private static final int LANDSCAPE_REVERSE = 270;
    private static final int TABLET_PORTRAIT_REVERSE = LANDSCAPE_REVERSE;

    public VideoOrientationEventListener(Context context, boolean _isHandset) {
        super(context, SensorManager.SENSOR_DELAY_UI);

        isHandset = _isHandset;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // Seeding from the configuration means a first reading that matches the present position
        // fires no notification.
        currentOrientation = context.getResources().getConfiguration().orientation;
    }

    /*
     * We use this method to register a view that is visible
     */
    public void incrementVisibilityCounter() {
        visibilityCount++;
        // Visibility changes can switch the sensor on or off.
        updateSubscription();
    }

    /*
     * We use this method to register a view that is no longer visible
     */
    public void decrementVisibilityCounter() {
        visibilityCount--;
        updateSubscription();
    }

    /**
     * Enables only when disabled with a positive count and at least one listener; disables when
     * enabled and either the count is zero or no listener remains; any other state is left as it
     * is.
     */
    private void updateSubscription() {
        if (!isEnabled && visibilityCount > 0 && listeners.size() > 0) {
            enable();
        } else if (isEnabled && (visibilityCount == 0 || listeners.isEmpty())) {
            disable();
        }
    }

    @Override
    public void disable() {
        // Guarded so the flag always matches the superclass state and repeated calls do nothing.
        if (isEnabled) {
            Logger.d(TAG, "Disabling orientation listener");
            super.disable();
            isEnabled = false;
        }
    }

    @Override
    public void enable() {
        if (!isEnabled) {
            Logger.d(TAG, "Enabling orientation listener");
            super.enable();
            isEnabled = true;
        }
    }

    public void addListener(OnOrientationChangedListener l) {
        listeners.add(l);
        updateSubscription();
    }

    public void removeListener(OnOrientationChangedListener l) {
        listeners.remove(l);
        updateSubscription();
    }

    private void notifyOnEnterLandscape(boolean isReversed) {
        for (OnOrientationChangedListener l : listeners) {
            l.onEnterLandscape(isReversed);
        }
    }

    private void notifyOnEnterPortrait() {
        for (OnOrientationChangedListener l : listeners) {
            l.onEnterPortrait();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies flat, and is skipped so the last state
        // is kept.
        if (orientation != ORIENTATION_UNKNOWN) {
            
            // Landscape is tested first. Readings between cones match neither test and leave the
            // state alone, so small wobbles near a boundary cannot flip it: on a handset, 80
            // enters landscape, 50 then does nothing, and 20 enters portrait.
            if(isLandscape(orientation) && currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                Logger.d(TAG, "Entering Landscape");
                currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                // The reversed flag is true only for the cone around the reverse axis: 245 to 295
                // on a portrait-natural display, 155 to 205 on a landscape-natural one.
                notifyOnEnterLandscape(isLandscapeReverse(orientation));
            } else if(isPortrait(orientation) && currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                Logger.d(TAG, "Entering Portrait");
                currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                notifyOnEnterPortrait();
            }
        }
    }
    
    /**
     * Reports the last notified state, or the configuration value if no transition has happened
     * yet.
     */
    public boolean isInLandscape() {
        return currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isInPortrait() {
        return currentOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * With a landscape-natural display, 0 to 25, 335 to 360 and 155 to 205 count as landscape;
     * otherwise 65 to 115 and 245 to 295 do.
     */
    private boolean isLandscape(int orientation) {
        if(isDeviceDefaultOrientationLandscape()) {
            int begin = TABLET_LANDSCAPE_BEGIN;
            int end = HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = PORTRAIT_END - HALF_CONE_DEGREES;
            end = TABLET_LANDSCAPE_END;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = TABLET_LANDSCAPE_REVERSE - HALF_CONE_DEGREES;
            end = TABLET_LANDSCAPE_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        } else {
            int begin = LANDSCAPE - HALF_CONE_DEGREES;
            int end = LANDSCAPE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = LANDSCAPE_REVERSE - HALF_CONE_DEGREES;
            end = LANDSCAPE_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        }
        return false;
    }

    
    private boolean isLandscapeReverse(int orientation) {
        if(isDeviceDefaultOrientationLandscape()) {
            int begin = TABLET_LANDSCAPE_REVERSE - HALF_CONE_DEGREES;
            int end = TABLET_LANDSCAPE_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        } else {
            int begin = LANDSCAPE_REVERSE - HALF_CONE_DEGREES;
            int end = LANDSCAPE_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * With a landscape-natural display, 65 to 115 and 245 to 295 count as portrait; otherwise 0 to
     * 25, 335 to 360 and 155 to 205 do, so upside-down portrait is treated as portrait and no
     * reversed flag is passed for it.
     */
    private boolean isPortrait(int orientation) {
        if(isDeviceDefaultOrientationLandscape()) {
            int begin = LANDSCAPE - HALF_CONE_DEGREES;
            int end = LANDSCAPE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = LANDSCAPE_REVERSE - HALF_CONE_DEGREES;
            end = LANDSCAPE_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        } else {
            int begin = PORTRAIT_BEGIN;
            int end = HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = PORTRAIT_END - HALF_CONE_DEGREES;
            end = PORTRAIT_END;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
            begin = PORTRAIT_REVERSE - HALF_CONE_DEGREES;
            end = PORTRAIT_REVERSE + HALF_CONE_DEGREES;
            if (orientation >= begin && orientation <= end) {
                logOrientation(orientation, begin, end);
                return true;
            }
        }
        return false;
    }
    
    private void logOrientation(int currentOrientation, int begin, int end) {
        // DEBUG is a false constant here, so nothing is written.
        if(DEBUG) {
            Logger.d(TAG, currentOrientation + " is between: " + begin + " - " + end);
        }
    }
    
    /**
     * Evaluated on every reading, through isLandscape and then isLandscapeReverse or isPortrait,
     * so the display's current rotation and size are read each time. For example, a 1280 by 800
     * display at ROTATION_0 yields true.
     */
    private boolean isDeviceDefaultOrientationLandscape() {
        int rotation;
        boolean defaultLanscape = false;
        boolean defaultPortrait = false;
        
        if (!isHandset) {
        	rotation = display.getRotation();
        	Point size = new Point();
        	display.getSize(size);
        	
            // check to see if the device is a "tablet" but still in the default landscape orientation
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            	// Relies on the display's current size, not on the tracked state.
            	defaultLanscape = size.x > size.y;
            }
            
            // check to see if the device is a "tablet" but still in the default portrait orientation
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            	// At a quarter turn, a display that is taller than wide is wide in its natural
            	// orientation.
            	defaultPortrait = size.y > size.x;
            }
        }
        
        return (defaultLanscape||defaultPortrait);
    }

    /**
     * Listener for when orientation flips between portrait and landscape
     */
    public interface OnOrientationChangedListener {
        /**
         * Called when orientation changes to landscape
         *
         * @param isReversed Whether landscape is reverse
         */
        void onEnterLandscape(boolean isReversed);

        /**
         * Called when orientation changes to portrait
         */
        void onEnterPortrait();
    }
}
