/*
 * Persists a few app flags in one private preferences file and reads them back with fallbacks. The
 * public getters and setters for the first-start and gift flags delegate to the private boolean
 * helpers, which open the file named by SETTINGS_NAME in MODE_PRIVATE on every call. Each private
 * helper tolerates a null Context: a getter then returns the supplied default, and a setter writes
 * nothing. Writes go through apply, so later reads see the new value right away while the disk
 * write happens in the background.
 */
package com.pritalix.cloudmp3.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class SharedPrefUtils {
    private static final String SETTINGS_NAME = "settings";
    private static final String FIRST_START_NAME = "first_start";
    private static final String GIFT_CHANGE = "gift_change";


    /**
     * Returns false both when the flag was never written and when context is null, so a caller
     * cannot tell those cases apart.
     */
    public static boolean getFirstStarted(Context context) {
        return getBoolean(context, FIRST_START_NAME, false);
    }

    public static void setFirstStarted(Context context, boolean first) {
        setBoolean(context, FIRST_START_NAME, first);
    }

    /**
     * Same fallback as getFirstStarted: false when the flag is unset or context is null.
     */
    public static boolean getGiftChange(Context context) {
        return getBoolean(context, GIFT_CHANGE, false);
    }

    public static void setGiftChange(Context context, boolean value) {
        setBoolean(context, GIFT_CHANGE, value);
    }

    /**
     * The typed helpers share one shape: open the settings file, then either read with the given
     * default or edit, put and apply. A missing key yields the default, while a key stored under a
     * different type makes the platform getter throw ClassCastException.
     */
    private static int getInt(Context context, String name, int def_value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            return prefs.getInt(name, def_value);
        } else {
            return def_value;
        }
    }

    private static void setInt(Context context, String name, int value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name, value);
            editor.apply();
        }
    }

    private static float getFloat(Context context, String name, float def_value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            return prefs.getFloat(name, def_value);
        } else {
            return def_value;
        }
    }

    private static void setFloat(Context context, String name, float value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(name, value);
            editor.apply();
        }
    }

    private static boolean getBoolean(Context context, String name, boolean def_value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            return prefs.getBoolean(name, def_value);
        } else {
            return def_value;
        }
    }

    private static void setBoolean(Context context, String name, boolean value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, value);
            editor.apply();
        }
    }

    private static String getString(Context context, String name, String def_value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            return prefs.getString(name, def_value);
        } else {
            return def_value;
        }
    }

    private static void setString(Context context, String name, String value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, value);
            editor.apply();
        }
    }

    /**
     * Starts with an empty set, so a null context yields an empty, non-null result. Otherwise the
     * platform's returned Set is cast to HashSet.
     */
    private static HashSet<String> getHashSet(Context context, String name) {
        HashSet<String> hashSet = new HashSet<>();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            hashSet = (HashSet<String>) prefs.getStringSet(name, new HashSet<>());
        }
        return hashSet;
    }

    /**
     * Removes the key and applies, then puts the new set and applies again on the same editor, so
     * the stored value ends as the passed set. Nothing happens for a null context.
     */
    private static void setHashSet(Context context, String name, HashSet<String> hashSet) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(name);
            editor.apply();
            editor.putStringSet(name, hashSet);
            editor.apply();
        }
    }
}
