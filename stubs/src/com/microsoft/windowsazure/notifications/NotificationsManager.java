// Stand-in for Azure Notification Hubs' NotificationsManager (com.microsoft.windowsazure.notifications):
// keeps the handler class the app names; there is no push service, so the host or a test driver
// hands a push message over with deliverMessage, as the push service's receiver would.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public final class NotificationsManager {
    private static Class<? extends NotificationsHandler> handlerClass;

    private NotificationsManager() {
    }

    /**
     * This stub ignores context and gcmAppId; the library registers with the push service here.
     */
    public static synchronized void handleNotifications(Context context, String gcmAppId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
    }

    /**
     * Hands one push message to a new instance of the kept handler class, as the push receiver
     * does. Returns false if no handler class has been given yet.
     */
    public static boolean deliverMessage(Context context, Bundle message) {
        Class<? extends NotificationsHandler> target;
        synchronized (NotificationsManager.class) {
            target = handlerClass;
        }
        if (target == null) {
            return false;
        }
        NotificationsHandler handler;
        try {
            handler = target.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + target.getName(), e);
        }
        handler.onReceive(context, message);
        return true;
    }
}
