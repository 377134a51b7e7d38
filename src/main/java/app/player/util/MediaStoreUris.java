package app.player.util;

import android.net.Uri;

/**
 * MediaStore locations the player reads, and the pages of the effects screen.
 */
public class MediaStoreUris {

    /**
     * Album art by album id: append the id with ContentUris.withAppendedId.
     */
    public static final Uri albumArtBaseUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * The page the effects screen opens on.
     */
    public enum MusicTab {
        VOLUME, EQUALIZER
    }
}
