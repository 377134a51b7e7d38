package app.ads.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;

import app.ads.common.notification.NotificationSettings;

/**
 * Base of the "after" features that react to a system event (battery, charger): their on/off
 * flags and counters live in one preferences file, and each feature says whether it is on,
 * allowed, and which receiver it listens with.
 */
public abstract class BaseAfterApp {

    private static final String PREFS_NAME = "after_app";

    private boolean onlyNotification;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A feature flag; features are on until the user turns them off.
     */
    public static boolean readFlag(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void writeFlag(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Whether the feature may run for the given key (a package name); allowed until turned off.
     */
    public static boolean isKeyEnabled(Context context, String key) {
        return readFlag(context, key);
    }

    public static int readCounter(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void stepCounter(Context context, String key) {
        prefs(context).edit().putInt(key, readCounter(context, key) + 1).apply();
    }

    /**
     * When set, the feature posts a notification instead of opening its screen.
     */
    public void setOnlyNotification(boolean onlyNotification) {
        this.onlyNotification = onlyNotification;
    }

    public boolean isOnlyNotification() {
        return onlyNotification;
    }

    public abstract boolean isEnabled(Context context);

    public abstract boolean isAllowed(Context context);

    public abstract BroadcastReceiver getReceiver();

    public abstract int getCounter(Context context);

    public abstract String getAppId();

    public abstract NotificationSettings getNotificationSettings();

    public abstract void updateCounter(Context context);
}
