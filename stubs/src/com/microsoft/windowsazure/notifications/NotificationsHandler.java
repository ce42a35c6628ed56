// Stand-in for Azure Notification Hubs' handler (com.microsoft.windowsazure.notifications).
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/** Receives the push messages; subclasses need a public no-argument constructor. */
public abstract class NotificationsHandler {

    /**
     * Abstract in this stub; the library gives empty onReceive, onRegistered and onUnregistered
     * defaults.
     */
    public abstract void onReceive(Context context, Bundle bundle);
}
