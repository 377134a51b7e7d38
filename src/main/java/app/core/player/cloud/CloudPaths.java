package app.core.player.cloud;

import android.os.Environment;

import java.io.File;

/**
 * Where music downloaded from a cloud is stored: a folder of the public Music folder.
 */
public class CloudPaths {

    /**
     * Ends with a separator, so a file name can be appended.
     */
    public static String downloadDir = musicFolder();

    static String musicFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "CloudMusicDownload").getAbsolutePath() + File.separator;
    }
}
