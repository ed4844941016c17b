/*
 * Wraps NotificationManager: showNotificationMessage builds one auto-cancelling notification whose
 * tap launches the caller's intent, and clearNotifications removes every notification the app has
 * posted.
 */
package kepl.com.video.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import kepl.com.video.R;

/**
 * Shows a push message as a system notification and clears the app's notifications.
 */
public class NotificationUtils {

    /**
     * Every message is posted under this single id, so a new message replaces the one still shown
     * instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 100;

    /** Shows the message; tapping it starts intent as a fresh task. */
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {
        // setFlags replaces any flags already on the caller's intent, and changes that intent
        // object itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by every call, and FLAG_CANCEL_CURRENT drops the earlier
        // pending intent, so a tap always carries the extras of the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
