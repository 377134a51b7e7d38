package app.ads.common.notification;

import android.content.Context;

/**
 * Stand-in for the ad library's permanent (static) notification: it is off.
 */
public class StaticNotification {

    public static boolean isEnabled(Context context) {
        return false;
    }
}
