/*
 * Sets up and shows a repeating reminder notification. schedule() arms an inexact repeating alarm
 * that targets this receiver, and nothing is posted until it has been called. onReceive() runs on
 * each firing: it checks two switches, makes sure the channel exists, and posts a notification
 * built from the notif_* values of the shared AdSettings instance. The alarm and the notification
 * each use a fixed request code or id, so a new one replaces the old one rather than adding
 * another.
 */
package com.bridetor.periodicnotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ads.utils.notification.NotificationUtils;
import lib.core.settings.AdSettings;

/**
 * The periodic reminder: an alarm every notif_days days posts a notification with the
 * remote-config texts that opens the app, unless the user or the remote config turned it off.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * The same id is used to create the channel and to build each notification, so posts go to the
     * channel made just before them.
     */
    private static final String CHANNEL_ID = "periodic_reminder";
    /**
     * A fixed id, so each reminder replaces the previous one if it has not been dismissed.
     */
    private static final int NOTIFICATION_ID = 2211303;

    public static void schedule(Context context) {
        // The setting is clamped to at least one day. For example, notif_days 3 gives 3 ×
        // 86,400,000 = 259,200,000 ms, while 0 or a negative value gives one day.
        long interval = AlarmManager.INTERVAL_DAY * Math.max(1, AdSettings.getInstance().getLong("notif_days"));
        // Request code 0 with this same intent matches the earlier PendingIntent, so calling
        // schedule() again replaces the existing alarm instead of adding a second one.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one interval from now, not at once. RTC does not wake the device,
        // so a firing during sleep is delivered at the next wake.
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, reminder);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdSettings settings = AdSettings.getInstance();
        // Either switch being off skips only this firing. The alarm stays armed, so later firings
        // check the switches again.
        if (!settings.getBoolean("notif_enable") || !NotificationUtils.isNotificationEnabled(context)) {
            return;
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps its importance and only updates its
            // name, so calling this on every firing is harmless.
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    settings.getString("notif_title"), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(settings.getString("notif_title"))
                .setContentText(settings.getString("notif_content"))
                .setTicker(settings.getString("notif_ticker"))
                .setAutoCancel(true);
        // This is null when the package has no launcher activity, and the notification is then
        // posted without a tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notifications.notify(NOTIFICATION_ID, builder.build());
    }
}
