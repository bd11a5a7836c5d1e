/*
 * Posts a notification with a given title and text. sendNotification_O first registers the app's
 * channel and builds against it, while sendNotification_N builds without a channel. Both paths
 * share show, which sets the icon, title, expandable text and auto-cancel, then posts through the
 * NotificationManager.
 */
package com.gallenex.mymohid.Utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gallenex.mymohid.R;

/**
 * Shows the app's notifications: through a channel from Android O on, without one before it.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "mymohid";

    @TargetApi(Build.VERSION_CODES.O)
    public static void sendNotification_O(Context context, String aNotificationText, String contentTitle) {
        // Creating a channel whose id already exists does not add a second one, so calling this
        // before every notification is harmless. The channel's visible name comes from the
        // app_name string resource.
        manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        show(context, new Notification.Builder(context, CHANNEL_ID), aNotificationText, contentTitle);
    }

    public static void sendNotification_N(Context context, String aNotificationText, String contentTitle) {
        show(context, new Notification.Builder(context), aNotificationText, contentTitle);
    }

    private static void show(Context context, Notification.Builder builder, String text, String title) {
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        // The notification id is the title's hash, so a later notification with the same title
        // replaces the shown one instead of stacking. Distinct titles such as "Fajr" and "Eid"
        // give separate entries. The title must not be null, because its hashCode is taken.
        manager(context).notify(title.hashCode(), builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
