package app.core.djpad.audio.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.assets.AppPrefs;
import app.core.djpad.audio.util.FileNames;

/**
 * The DJ pad's recordings folder before Android 10 (from then on they go to the MediaStore's
 * Music/DJ_MUSIC): Music/DJ_MUSIC on the shared storage.
 */
public class AudioFileManager {

    private final File directory;

    private AudioFileManager() {
        directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "DJ_MUSIC");
        directory.mkdirs();
    }

    public static AudioFileManager getInstance(Context context, AppPrefs prefs) {
        return new AudioFileManager();
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * A new, not yet created, file named after the current time.
     */
    public File newRecordingFile() {
        return new File(directory, FileNames.timestampName() + ".m4a");
    }

    public boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
