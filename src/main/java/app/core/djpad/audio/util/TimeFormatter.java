package app.core.djpad.audio.util;

import java.util.Locale;

/**
 * Formats a time in milliseconds as minutes and seconds, "mm:ss".
 */
public class TimeFormatter {

    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
