/*
 * Initialises ad settings and schedules the reminder receiver for any context, but starts the
 * reminder manager only when the context is an Activity.
 */
package com.bridetor.periodicnotification;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import lib.core.reminder.ReminderManager;
import lib.core.settings.AdSettings;

@Keep
public class PeriodicNotification {
    public static final String TAG = "PeriodicNotification";

    @Keep
    public static void init(Context context) {
        AdSettings.initialize(context);

        if (context instanceof Activity) {
            ReminderManager.getInstance(context).start();
        }
        ReminderReceiver.schedule(context);
    }
}
