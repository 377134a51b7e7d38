/*
 * Lets subclasses turn a broadcast into a notification. onReceive asks shouldSkipPackageEvent and,
 * unless it answers true, calls showInstalledNotification, which builds the content and posts it
 * through showNotification. showNotification creates the channel named by getChannelId and wires
 * the tap to createActivityIntent. It also draws an optional Drawable into a bitmap for the large
 * icon.
 */
package com.bridetor.after_core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import adm.lib.manager.AdManager;

/**
 * Base of the receivers that answer a system event with a notification: a subclass says which
 * events to skip, what the notification shows and which screen it opens.
 */
public abstract class BaseAfterCoreReceiver extends BroadcastReceiver {

    public abstract AdManager getAdManager();

    public abstract String getChannelId();

    /**
     * Returning true drops the event with no notification.
     */
    public abstract boolean shouldSkipPackageEvent(Context context, Intent intent);

    public abstract Intent createActivityIntent(Context context);

    public abstract void showInstalledNotification(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!shouldSkipPackageEvent(context, intent)) {
            showInstalledNotification(context);
        }
    }

    /**
     * Posts the notification under id; smallIcon 0 takes the platform's default app icon. A tap
     * opens createActivityIntent.
     */
    public void showNotification(Context context, int id, int smallIcon, Drawable icon, String title, String text) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The title doubles as the channel's user-visible name. Recreating an existing channel
            // can update that name but keeps its importance.
            notifications.createNotificationChannel(new NotificationChannel(getChannelId(), title,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = createActivityIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // id is also the PendingIntent request code, so different ids keep separate pending
        // intents, while FLAG_UPDATE_CURRENT refreshes the extras for a repeated id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, cannot size a
        // bitmap, and createBitmap would throw for them. They are left out, so the notification
        // gets no large icon.
        if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Bounds must be set before draw, otherwise the drawable paints into whatever bounds
            // it had before.
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            builder.setLargeIcon(bitmap);
        }
        // Posting again under the same id replaces the earlier notification.
        notifications.notify(id, builder.build());
    }
}
