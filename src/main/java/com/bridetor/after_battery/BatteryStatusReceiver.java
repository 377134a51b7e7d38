/*
 * Reacts to each broadcast it receives as follows. It goes on only when the manager exists and
 * reports the feature enabled and allowed. It then updates the manager's counter. Finally it
 * either starts the battery screen directly or posts a notification whose tap starts it, depending
 * on the manager's notification-only setting.
 */
package com.bridetor.after_battery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bridetor.after_battery.activity.BatteryOptimizeActivity;
import com.pritalix.cloudmp3.R;

import ads.afterbattery.AfterBatteryManager;

/**
 * On battery and charger events, while the after-battery feature is installed, on and allowed,
 * brings up the battery screen, or in notification-only mode a notification that opens it.
 */
public class BatteryStatusReceiver extends BroadcastReceiver {

    /**
     * Channel for this notification path; the service uses its own channel for its foreground
     * notification.
     */
    private static final String CHANNEL_ID = "after_battery";

    @Override
    public void onReceive(Context context, Intent intent) {
        AfterBatteryManager manager = AfterBatteryManager.getInstance();
        // getInstance may give null, in which case nothing is counted or shown.
        if (manager == null || !manager.isEnabled(context) || !manager.isAllowed(context)) {
            return;
        }
        // The counter is updated before the branch, so it counts direct screens and notifications
        // alike.
        manager.updateCounter(context);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
        // is not an activity.
        Intent screen = new Intent(context, BatteryOptimizeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!manager.isOnlyNotification()) {
            context.startActivity(screen);
            return;
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Creating an existing channel again leaves its
        // importance unchanged, so doing it on every receive is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.battery_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A fixed id makes each new notification replace the previous one instead of stacking.
        notifications.notify(2211301, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                .setContentTitle(context.getString(R.string.battery_title))
                .setContentText(context.getString(R.string.battery_check))
                .setContentIntent(PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
