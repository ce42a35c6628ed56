package com.cynovan.cnnmoney;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric's context (robolectric.properties), but while a start driver runs, the app's own
 * services are bound and unbound as the system does it (StartDriver.bind and unbind); other
 * bindings go to Robolectric, which only records them.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        StartDriver driver = StartDriver.running();
        // The driver is asked first; when it declines (no driver, or a service outside the app),
        // Robolectric records the binding.
        return driver != null && driver.bind(context, service, conn) || super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        StartDriver driver = StartDriver.running();
        // A connection the driver never took goes to Robolectric, so its recorded unbinding still
        // happens.
        if (driver == null || !driver.unbind(context, conn)) {
            super.unbindService(conn);
        }
    }
}
