/*
 * Decides whether a file counts as music by its file-name extension alone, comparing the
 * lowercased suffix against a fixed list.
 */
package app.core.player.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Which files the folder browser offers as music.
 */
public class StorageAccessHelper {

    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "3gp", "3gpp", "mid", "opus");

    public static boolean isSupportedAudioFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, so "song.MP3" matches but "mp3" and
        // "song.mp3.txt" do not.
        return dot >= 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
