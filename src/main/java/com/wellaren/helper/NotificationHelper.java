/*
 * Cancels a module's notification by the pair of its guid as tag and the fixed id 0, so each
 * module's notification is removed on its own.
 */
package com.wellaren.helper;

import android.app.NotificationManager;
import android.content.Context;

/**
 * A module's notification is tagged with the module's guid.
 */
public final class NotificationHelper {
    private static final int MODULE_NOTIFICATION_ID = 0;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void cancel(String guid) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(guid, MODULE_NOTIFICATION_ID);
    }
}
