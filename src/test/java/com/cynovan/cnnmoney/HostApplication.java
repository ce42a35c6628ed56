package com.cynovan.cnnmoney;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
 * <li>a phone has Google Play services and the Play Store installed, current, enabled and signed with
 * Google's key; Robolectric's package manager has neither. They are installed with the version that the
 * served Play services library asks for and the first certificate that it accepts, read from the library.
 * They hold no services: binding to Play services' advertising id service fails, as binding does on a device
 * where nothing answers the intent (Robolectric would connect it with no binder).</li>
 * </ul>
 */
public class HostApplication extends CNNMoneyStreamApplication {

    @Override
    public void onCreate() {
        // Granted before super.onCreate, which builds the Segment client whose builder checks
        // INTERNET.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE);
        try {
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            // Cleared under the list's own lock; the field is static, so get(null) reads it.
            synchronized (instances.get(null)) {
                ((List<?>) instances.get(null)).clear();
            }
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // With the singleton null, the app's first Analytics use builds a new client, not the
            // previous test's.
            singleton.set(null, null);

            Field certs = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
            certs.setAccessible(true);
            Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            // Only the first accepted certificate is read; both packages below carry it as their
            // single signature.
            Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
            for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
                PackageInfo p = new PackageInfo();
                p.packageName = name;
                // The version the served library asks for, so the availability check finds them
                // current.
                p.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                p.signatures = new Signature[] {google};
                p.applicationInfo = new ApplicationInfo();
                p.applicationInfo.packageName = name;
                p.applicationInfo.enabled = true;
                shadowOf(getPackageManager()).installPackage(p);
            }
            // Declared before super.onCreate, so the app's first bind to the advertising id
            // service already fails.
            shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Last, so everything above is in place before the app's own start-up runs.
        super.onCreate();
    }
}
