package lib.base.player.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetor.musicplayer.models.MPTrack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lib.base.player.prefs.types.ReplayMode;

/**
 * The player's stored state: the queue, its index and progress, the unshuffled order of its track
 * ids, the recently played tracks, shuffle and replay mode. Lists are kept as JSON.
 */
public class PlaybackSettings {

    private static final String PREFS_NAME = "playback_settings";
    private static final String KEY_TRACKS = "tracks";
    private static final String KEY_INDEX = "index";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_TRACK_IDS = "track_ids";
    private static final String KEY_RECENT_TRACKS = "recent_tracks";
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_REPLAY_MODE = "replay_mode";

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static <T> ArrayList<T> readList(Context context, String key, TypeToken<ArrayList<T>> type) {
        ArrayList<T> list = gson.fromJson(prefs(context).getString(key, null), type.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private static void writeList(Context context, String key, List<?> list) {
        prefs(context).edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * The saved queue; empty, never null, when nothing was saved.
     */
    public static List<MPTrack> loadTracks(Context context) {
        return readList(context, KEY_TRACKS, new TypeToken<ArrayList<MPTrack>>() { });
    }

    public static void saveTracks(Context context, List<MPTrack> tracks) {
        writeList(context, KEY_TRACKS, tracks);
    }

    /**
     * The ids of the saved queue, in its order.
     */
    public static ArrayList<Long> loadSavedTrackIds(Context context) {
        ArrayList<Long> ids = new ArrayList<>();
        for (MPTrack track : loadTracks(context)) {
            ids.add(track.getTrackId());
        }
        return ids;
    }

    /**
     * The queue order that turning shuffle off restores.
     */
    public static ArrayList<Long> loadTrackIds(Context context) {
        return readList(context, KEY_TRACK_IDS, new TypeToken<ArrayList<Long>>() { });
    }

    public static void saveTrackIds(Context context, ArrayList<Long> trackIds) {
        writeList(context, KEY_TRACK_IDS, trackIds);
    }

    /**
     * Keeps the current order of the queue as the one to restore.
     */
    public static void saveTrackQueue(Context context, List<MPTrack> tracks) {
        ArrayList<Long> ids = new ArrayList<>();
        for (MPTrack track : tracks) {
            ids.add(track.getTrackId());
        }
        saveTrackIds(context, ids);
    }

    public static int loadIndex(Context context) {
        return prefs(context).getInt(KEY_INDEX, 0);
    }

    public static void saveIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_INDEX, index).apply();
    }

    /**
     * The progress of the current track in percent.
     */
    public static int loadVolume(Context context) {
        return prefs(context).getInt(KEY_PROGRESS, 0);
    }

    public static void saveVolume(Context context, int progress) {
        prefs(context).edit().putInt(KEY_PROGRESS, progress).apply();
    }

    /**
     * Adds the track to the recently played ones, oldest first; a track played again moves to the
     * end.
     */
    public static void saveCurrentTrack(Context context, MPTrack track) {
        ArrayList<MPTrack> recent = readList(context, KEY_RECENT_TRACKS, new TypeToken<ArrayList<MPTrack>>() { });
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getTrackId() == track.getTrackId()) {
                recent.remove(i);
            }
        }
        recent.add(track);
        writeList(context, KEY_RECENT_TRACKS, recent);
    }

    /**
     * The recently played tracks whose title contains the query, ignoring case, oldest first; a
     * new list on every call.
     */
    public static List<MPTrack> getRecentTracks(Context context, String query) {
        ArrayList<MPTrack> recent = readList(context, KEY_RECENT_TRACKS, new TypeToken<ArrayList<MPTrack>>() { });
        if (!TextUtils.isEmpty(query)) {
            recent.removeIf(track -> track.getTitle() == null ||
                    !track.getTitle().toLowerCase().contains(query.toLowerCase()));
        }
        return recent;
    }

    public static boolean isShuffle(Context context) {
        return prefs(context).getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean(KEY_SHUFFLE, shuffle).apply();
    }

    public static ReplayMode getReplayMode(Context context) {
        return ReplayMode.valueOf(prefs(context).getString(KEY_REPLAY_MODE, ReplayMode.NO_REPLAY.name()));
    }

    public static void setReplayMode(Context context, ReplayMode mode) {
        prefs(context).edit().putString(KEY_REPLAY_MODE, mode.name()).apply();
    }
}
