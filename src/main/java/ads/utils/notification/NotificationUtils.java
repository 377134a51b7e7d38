/*
 * Stores the notification switch as one boolean in its own private preferences file, and reads
 * default to true, so the switch stays on until setNotificationEnabled(false) is called.
 */
package ads.utils.notification;

import android.content.Context;

/**
 * The user's switch for the app's own notifications (reminders); on until turned off.
 */
public class NotificationUtils {

    private static final String PREFS_NAME = "notification_settings";
    private static final String KEY_ENABLED = "notification_enabled";

    public static boolean isNotificationEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        // apply() writes to disk in the background, but an isNotificationEnabled call made right
        // after already sees the new value held in memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
