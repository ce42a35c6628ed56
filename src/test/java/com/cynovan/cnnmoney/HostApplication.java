package com.cynovan.cnnmoney;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, playing the device's part before the app starts:
 * <ul>
 * <li>a device grants the normal permissions that the manifest asks for at install; Robolectric
 * grants none (Segment's builder refuses to start without INTERNET);</li>
 * <li>a device starts the app in a new process; Robolectric starts it once per test in one
 * process, so Segment's process-wide clients (its singleton and its list of keys in use, which
 * refuses a second client with the same key) are cleared, as a new process has them.</li>
 * </ul>
 */
public class HostApplication extends CNNMoneyStreamApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE);
        try {
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            synchronized (instances.get(null)) {
                ((List<?>) instances.get(null)).clear();
            }
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
