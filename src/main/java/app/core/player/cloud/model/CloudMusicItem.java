package app.core.player.cloud.model;

import android.content.Context;

/**
 * One music file of a cloud as a screen lists it.
 */
public class CloudMusicItem {

    private final String musicName;
    private final String location;
    private final String url;
    private final String fileId;

    public CloudMusicItem(Context context, String musicId, String cloud, String musicName, String location,
                          String url, String param1, String param2, String param3) {
        this.musicName = musicName;
        this.location = location;
        this.url = url;
        this.fileId = param1;
    }

    public String getName() {
        return musicName;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The first extra value, where the Google Drive screen keeps the file's row in its listing.
     */
    public String getFileId() {
        return fileId;
    }
}
