package app.core.player.cloud;

import java.io.File;

/**
 * Prepares the download folder once storage access is granted.
 */
public class CloudStorageHelper {

    public static void setup() {
        CloudPaths.downloadDir = CloudPaths.musicFolder();
        new File(CloudPaths.downloadDir).mkdirs();
    }
}
