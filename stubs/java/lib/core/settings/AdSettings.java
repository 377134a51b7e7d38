package lib.core.settings;

import android.content.Context;

import com.pritalix.cloudmp3.utilities.RcUtils;

/**
 * Stand-in for the remote-config store behind the ads: every key answers with its default from
 * RcUtils.getDefaults(), and native ads are off.
 */
public class AdSettings {

    private static AdSettings instance;

    public static void initialize(Context context) {
        getInstance();
    }

    public static synchronized AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    public static boolean isNativeAdsEnabled() {
        return false;
    }

    public String getString(String key) {
        Object value = RcUtils.getDefaults().get(key);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(RcUtils.getDefaults().get(key));
    }

    public long getLong(String key) {
        Object value = RcUtils.getDefaults().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
