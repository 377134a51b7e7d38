package lib.core.reminder;

import android.content.Context;

/**
 * Stand-in for the ad library's in-app reminder manager: it shows nothing; the app's own
 * reminder notification comes from ReminderReceiver.
 */
public class ReminderManager {

    private static ReminderManager instance;

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    public void start() {
    }
}
