/*
 * Reads and writes the battery-charge feature's on/off flag through BaseAfterApp's shared
 * preferences file, where a flag never written reads as on.
 */
package ads.batterycharge;

import android.content.Context;

import app.ads.base.BaseAfterApp;

/**
 * The battery-charge feature's on/off flag, kept beside the after-battery flag.
 */
public class BatteryChargeManager {

    /**
     * This is a key inside BaseAfterApp's preferences file, not the name of a file of its own.
     */
    private static final String PREF_NAME = "after_charge_enabled";

    public static boolean isBatteryChargeEnabled(Context context) {
        return BaseAfterApp.readFlag(context, PREF_NAME);
    }

    public static void setBatteryChargeEnabled(Context context, boolean enabled) {
        BaseAfterApp.writeFlag(context, enabled, PREF_NAME);
    }
}
