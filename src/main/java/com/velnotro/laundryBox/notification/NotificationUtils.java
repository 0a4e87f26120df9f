/*
 * Static helpers with no state of their own: one posts a message on the app's single channel
 * through the system notification manager, the other removes every notification this app has
 * posted.
 */
package com.velnotro.laundryBox.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velnotro.laundryBox.R;

/**
 * Notification helpers.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "laundry_messages";

    /**
     * Shows the message in the notification area; tapping it starts the given intent's screen.
     */
    public static void showNotificationMessage(Context context, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, calls with equal intents share one
        // PendingIntent carrying the latest extras; Android 12 and later require the mutability
        // flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The millisecond clock cast to int gives each message its own id, so it does not replace
        // the previous one; two posts in the same millisecond share an id, and the second replaces
        // the first.
        notificationManager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Clears every notification of the app from the notification area.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
