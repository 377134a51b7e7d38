/*
 * Stores the music player's settings in one private SharedPreferences file. Plain values go
 * straight through typed getters and setters. Playlists and presets are each written as a whole
 * list, so a change reads the list, edits the copy and saves it back, as createPlaylist does.
 * Every read returns a fresh list, so editing it changes nothing stored until it is saved. Writes
 * use apply, which updates the in-memory values at once and saves to disk later.
 */
package app.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetor.musicplayer.models.MPPlaylist;
import com.bridetor.musicplayer.models.MPPreset;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The music player's stored settings: playlists, equalizer presets and state, bass boost and the
 * first-launch flag. Lists are kept as JSON.
 */
public class AppSettings {

    private static final String PREFS_NAME = "music_player_settings";
    private static final String KEY_PLAYLISTS = "playlists";
    private static final String KEY_PRESETS = "presets";
    private static final String KEY_PRESET_NAME = "preset_name";
    private static final String KEY_PRESET_NUMBER = "preset_number";
    private static final String KEY_EQUALIZER_ENABLED = "equalizer_enabled";
    private static final String KEY_EQUALIZER_APPLIED = "equalizer_applied";
    private static final String KEY_BASS_BOOST_ENABLED = "bass_boost_enabled";
    private static final String KEY_BASS_BOOST_STRENGTH = "bass_boost_strength";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * Gson holds no per-call state, so one static instance serves every list read and write.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With nothing stored under the key, getString returns null and fromJson gives null, so the
     * caller gets a new empty list instead. The anonymous TypeToken subclass keeps the element
     * type that generic erasure would otherwise lose.
     */
    private static <T> ArrayList<T> readList(Context context, String key, TypeToken<ArrayList<T>> type) {
        ArrayList<T> list = gson.fromJson(prefs(context).getString(key, null), type.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The stored playlists in the order they were created; empty, never null.
     */
    public static ArrayList<MPPlaylist> getPlaylists(Context context) {
        return readList(context, KEY_PLAYLISTS, new TypeToken<ArrayList<MPPlaylist>>() { });
    }

    /**
     * The playlists whose name contains the query, ignoring case; all of them for an empty query.
     */
    public static List<MPPlaylist> getPlaylists(Context context, String query) {
        // Filtering works on the fresh copy from getPlaylists, so removing entries never changes
        // what is stored.
        ArrayList<MPPlaylist> playlists = getPlaylists(context);
        if (!TextUtils.isEmpty(query)) {
            // Any non-empty query drops playlists with a null name; for example, the query "Rock"
            // keeps "Classic rock" but not "Jazz".
            playlists.removeIf(playlist -> playlist.getName() == null ||
                    !playlist.getName().toLowerCase().contains(query.toLowerCase()));
        }
        return playlists;
    }

    public static void savePlaylists(Context context, ArrayList<MPPlaylist> playlists) {
        // Overwrites the whole stored list; an empty list is saved as "[]" and reads back as an
        // empty list.
        prefs(context).edit().putString(KEY_PLAYLISTS, gson.toJson(playlists)).apply();
    }

    /**
     * Adds the playlist unless one with the same name, ignoring case, is already stored.
     */
    public static boolean createPlaylist(Context context, MPPlaylist playlist) {
        ArrayList<MPPlaylist> playlists = getPlaylists(context);
        // A stored playlist with a null name never counts as a duplicate; for example, with "Mix"
        // stored, creating "MIX" returns false and saves nothing.
        for (MPPlaylist stored : playlists) {
            if (stored.getName() != null && stored.getName().equalsIgnoreCase(playlist.getName())) {
                return false;
            }
        }
        // The new playlist is appended to the end, which keeps the stored list in creation order.
        playlists.add(playlist);
        savePlaylists(context, playlists);
        return true;
    }

    /**
     * The equalizer and bass boost both read as off until their setters run.
     */
    public static boolean isEqualizerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    public static void setEqualizerApplied(Context context, boolean applied) {
        prefs(context).edit().putBoolean(KEY_EQUALIZER_APPLIED, applied).apply();
    }

    /**
     * The custom presets the user saved; empty, never null.
     */
    public static ArrayList<MPPreset> getPresets(Context context) {
        return readList(context, KEY_PRESETS, new TypeToken<ArrayList<MPPreset>>() { });
    }

    public static void savePresets(Context context, ArrayList<MPPreset> presets) {
        prefs(context).edit().putString(KEY_PRESETS, gson.toJson(presets)).apply();
    }

    /**
     * The name of the chosen preset, built-in or custom; "" when none was chosen.
     */
    public static String getPresetName(Context context) {
        return prefs(context).getString(KEY_PRESET_NAME, "");
    }

    /**
     * The number of the chosen built-in preset.
     */
    public static int getPresetNumber(Context context) {
        return prefs(context).getInt(KEY_PRESET_NUMBER, 0);
    }

    /**
     * The name and the number go into one editor and one apply, so they change together.
     */
    public static void setPreset(Context context, String name, int number) {
        prefs(context).edit().putString(KEY_PRESET_NAME, name).putInt(KEY_PRESET_NUMBER, number).apply();
    }

    public static boolean isBassBoostEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BASS_BOOST_ENABLED, false);
    }

    public static void setBassBoostEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BASS_BOOST_ENABLED, enabled).apply();
    }

    /**
     * The bass boost strength from 0 to 100.
     */
    public static int getBassBoostStrength(Context context) {
        return prefs(context).getInt(KEY_BASS_BOOST_STRENGTH, 0);
    }

    public static void setBassBoostStrength(Context context, int strength) {
        prefs(context).edit().putInt(KEY_BASS_BOOST_STRENGTH, strength).apply();
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false) is
     * called.
     */
    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        prefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }
}
