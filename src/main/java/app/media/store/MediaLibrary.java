/*
 * Loads the device's audio tracks and genres from MediaStore into static lists and answers lookups
 * and searches from them. getAllTracks and getGenres fill their list on the first call that finds
 * media access allowed and read permission granted. Later calls return those same list objects, so
 * the track searches and filters all work over one in-memory copy. Album art Uris are kept per
 * album id in a sparse array. readTrackFromCursor turns a cursor row into an MPTrack for both the
 * bulk load and the single-Uri lookup, and clearCache empties and refills the lists.
 */
package app.media.store;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.core.content.ContextCompat;

import com.bridetor.musicplayer.models.MPGenre;
import com.bridetor.musicplayer.models.MPTrack;

import app.media.DocumentUtils;
import app.player.util.MediaStoreUris;
import app.core.djpad.audio.util.TimeFormatter;
import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaLibrary {

    /**
     * Shared track cache filled by getAllTracks and handed to callers as the list itself, so a
     * change a caller makes shows in every later lookup. An empty list means not loaded yet, so a
     * failed load is tried again on the next call.
     */
    public final static List<MPTrack> tracks = new ArrayList<>();
    /**
     * Genre cache filled and sorted by getGenres; it follows the same rule that an empty list
     * means not loaded.
     */
    public final static List<MPGenre> genres = new ArrayList<>();
    /**
     * Album id to art Uri, filled by getAlbumArtUri and emptied by clearCache.
     */
    public final static LongSparseArray<Uri> albumArtCache = new LongSparseArray<>();
    /**
     * Projection used on API 29 (Q) and later, where readTrackFromCursor builds the path from
     * relative_path and _display_name and also reads duration.
     */
    public final static String[] trackColumnsScoped = new String[]{
            "_id", "album_id", "artist_id", "relative_path", "_display_name",
            "title", "album", "artist", "track", "duration"
    };
    /**
     * Projection for API 28 and lower, where the path comes whole from the _data column and no
     * duration is read.
     */
    public final static String[] trackColumnsLegacy = new String[]{
            "_id", "album_id", "artist_id", "_data",
            "title", "album", "artist", "track"
    };


    /**
     * Returns the cached Uri when there is one. Otherwise albumId is appended to
     * MediaStoreUris.albumArtBaseUri, and that Uri is cached and returned; for albumId 42 the
     * result is the base Uri with /42 added. The restriction check, the permission check and the
     * ALBUM_ART query below run only if that appended Uri comes back null. The method is
     * synchronized on the class, together with the other synchronized loaders.
     */
    public static synchronized Uri getAlbumArtUri(Context context, long albumId) {

        Uri uri = albumArtCache.get(albumId);
        if (uri != null) {
            return uri;
        }
        uri = ContentUris.withAppendedId(MediaStoreUris.albumArtBaseUri, albumId);
        if (uri != null) {
            albumArtCache.put(albumId, uri);
            return uri;
        }

        if (PermissionUtils.isMediaAccessRestricted(context)) {
            return null;
        }

        // A missing read permission ends the call with null and caches nothing, so a later call
        // tries again.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            return null;
        }

        // Asks the albums table for the ALBUM_ART column of this one album id.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + " =?",
                new String[]{String.valueOf(albumId)},
                null);

        // Only a first row with a non-empty ALBUM_ART value is parsed and cached; otherwise uri is
        // returned as it stands.
        if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
            int albumArtIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            String albumArt = cursor.getString(albumArtIndex);
            if (albumArt != null) {
                uri = Uri.parse(albumArt);
            }
            if (uri != null) {
                albumArtCache.put(albumId, uri);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Returns art for the first library track, in library order, whose getTrackId() matches any
     * of trackIds. Returns null for null or empty ids or when nothing matches.
     */
    public static Uri findAlbumArtUri(Context context, List<Long> trackIds) {

        Uri uri = null;
        // This may be the call that loads the library, so the first art lookup can cost a full
        // MediaStore scan.
        List<MPTrack> tracks = getAllTracks(context);
        if (tracks != null && tracks.size() > 0) {
            for (MPTrack track : tracks) {
                if (trackIds != null && trackIds.size() > 0) {
                    for (long id : trackIds) {
                        if (track != null && track.getTrackId() == id) {
                            // The art comes from the matching track's album id through
                            // getAlbumArtUri, so it may be served from albumArtCache.
                            uri = getAlbumArtUri(context, track.getAlbumId());
                            return uri;
                        }
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Keeps the first track seen for each album id, in library order. Example: album ids 5, 5, 7
     * keep the first and third tracks.
     */
    public static List<MPTrack> getTracksDistinctByAlbum(Context context) {

        List<MPTrack> tracksByAlbum = new ArrayList<>();
        // Album ids already represented. HashSet lookups keep the pass linear in library size.
        Set<Long> albumIds = new HashSet<>();

        List<MPTrack> tracks = getAllTracks(context);
        if (tracks != null && tracks.size() > 0) {
            for (MPTrack track : tracks) {
                if (track != null && !albumIds.contains(track.getAlbumId())) {
                    tracksByAlbum.add(track);
                    albumIds.add(track.getAlbumId());
                }
            }
        }
        return tracksByAlbum;
    }

    /**
     * A null or empty name returns every distinct-album track. Otherwise getAlbum() is matched as a
     * case-insensitive substring.
     */
    public static List<MPTrack> searchTracksByAlbum(Context context, String albumName) {

        if (TextUtils.isEmpty(albumName)) {
            return getTracksDistinctByAlbum(context);
        }

        List<MPTrack> tracksByAlbum = new ArrayList<>();
        // Filtering runs over one track per album, so there is at most one result per album id.
        // Example: tracks with album ids 5, 5 and 7, named Blue, Blue and Bluer, give two results
        // for "blue".
        List<MPTrack> tracks = getTracksDistinctByAlbum(context);
        for (MPTrack track : tracks) {
            if (track != null && track.getAlbum() != null && track.getAlbum().toLowerCase().contains(albumName.toLowerCase())) {
                tracksByAlbum.add(track);
            }
        }
        return tracksByAlbum;
    }

    /**
     * Keeps the first track seen for each artist id, in library order.
     */
    public static synchronized List<MPTrack> getTracksDistinctByArtist(Context context) {

        List<MPTrack> tracksByArtist = new ArrayList<>();
        // Artist ids already represented; the first track seen for an id wins and later ones are
        // skipped.
        Set<Long> artistIds = new HashSet<>();

        List<MPTrack> tracks = getAllTracks(context);
        if (tracks != null && tracks.size() > 0) {
            for (MPTrack track : tracks) {
                if (track != null && !artistIds.contains(track.getArtistId())) {
                    tracksByArtist.add(track);
                    artistIds.add(track.getArtistId());
                }
            }
        }
        return tracksByArtist;
    }

    /**
     * A null or empty name returns every distinct-artist track. Otherwise getArtist() is matched
     * as a case-insensitive substring.
     */
    public static List<MPTrack> searchTracksByArtist(Context context, String artistName) {

        if (TextUtils.isEmpty(artistName)) {
            return getTracksDistinctByArtist(context);
        }

        List<MPTrack> tracksByArtist = new ArrayList<>();
        // Filtering runs over one track per artist, so there is at most one result per artist id
        // even when several tracks match.
        List<MPTrack> tracks = getTracksDistinctByArtist(context);
        for (MPTrack track : tracks) {
            if (track != null && track.getArtist() != null && track.getArtist().toLowerCase().contains(artistName.toLowerCase())) {
                tracksByArtist.add(track);
            }
        }
        return tracksByArtist;
    }

    /**
     * Builds the genre list once. It first maps each genre id to its member audio ids, then reads
     * every genre row, attaches that row's id list and sorts by name. It returns the shared static
     * list, which stays empty and is rebuilt on the next call when access is restricted or read
     * permission is missing.
     */
    public static synchronized List<MPGenre> getGenres(Context context) {

        // A filled list means the genres are already loaded. When the genre table has no rows the
        // list stays empty, and the queries run again on every call.
        if (genres.size() > 0) {
            return genres;
        }

        if (PermissionUtils.isMediaAccessRestricted(context)) {
            return genres;
        }

        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            return genres;
        }

        // Genre id to the list of its member track ids. It is filled before the genre rows are
        // read, so each genre takes its list in one lookup.
        LongSparseArray<List<Long>> map = new LongSparseArray<>();

        String[] allAudioGenres = new String[]{
                MediaStore.Audio.Genres.Members.AUDIO_ID,
                MediaStore.Audio.Genres.Members.GENRE_ID};
        // A single query over the members of all genres, with one row per track-genre pair,
        // instead of one query per genre.
        Cursor audioGenresCursor = context.getContentResolver().query(
                Uri.parse("content://media/external/audio/genres/all/members"),
                allAudioGenres,
                null,
                null,
                null);

        if (audioGenresCursor != null && audioGenresCursor.moveToFirst()) {
            int cursorAudioId = audioGenresCursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID);
            int cursorGenreId = audioGenresCursor.getColumnIndex(MediaStore.Audio.Genres.Members.GENRE_ID);
            do {
                long id = audioGenresCursor.getLong(cursorAudioId);
                long genreId = audioGenresCursor.getLong(cursorGenreId);
                // The first row for a genre creates its list and later rows append to it. Example:
                // rows (audio 10, genre 3) and (audio 11, genre 3) give genre 3 the list [10, 11].
                if (map.indexOfKey(genreId) >= 0) {
                    List<Long> list = map.get(genreId);
                    list.add(id);
                    map.put(genreId, list);
                } else {
                    List<Long> list = new ArrayList<>();
                    list.add(id);
                    map.put(genreId, list);
                }
            } while (audioGenresCursor.moveToNext());
        }
        if (audioGenresCursor != null) {
            audioGenresCursor.close();
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUri("external"),
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
            do {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                // A null name becomes empty so the case-insensitive sort can call toLowerCase on
                // every genre.
                if (name == null)
                    name = "";
                MPGenre genre = new MPGenre();
                genre.setGenreId(id);
                genre.setName(name);
                // A genre with no member rows gets null here, since LongSparseArray.get returns
                // null for a missing key.
                genre.setAudioIds(map.get(id));
                genres.add(genre);
            } while (cursor.moveToNext());

            // Sorted by name ignoring case.
            if (genres.size() > 1) {
                Collections.sort(genres, (v1, v2) -> v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return genres;
    }

    public static List<MPGenre> searchGenres(Context context, String genreName) {

        if (TextUtils.isEmpty(genreName)) {
            return getGenres(context);
        }

        // A new list is built for a non-empty name, while the empty-name case returns the cached
        // list itself.
        List<MPGenre> genresQueried = new ArrayList<>();
        List<MPGenre> genres = getGenres(context);
        for (MPGenre genre : genres) {
            // A null or empty name returns every genre. Otherwise the name is matched as a
            // case-insensitive substring.
            if (genre != null && genre.getName() != null && genreName != null && genre.getName().toLowerCase().contains(genreName.toLowerCase())) {
                genresQueried.add(genre);
            }
        }
        return genresQueried;
    }

    /**
     * Loads every row of the external audio table once and keeps, in cursor order, each row that
     * readTrackFromCursor accepts; the other methods treat that order as library order. Returns
     * the shared static list. The list stays empty, and the load is tried again on the next call,
     * when media access is restricted, read permission is missing or the query yields no usable
     * rows.
     */
    public static synchronized List<MPTrack> getAllTracks(Context context) {

        if (tracks.size() > 0) {
            return tracks;
        }

        if (PermissionUtils.isMediaAccessRestricted(context)) {
            return tracks;
        }

        // The list only collects a missing read permission; any entry stops the load before the
        // query.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            return tracks;
        }

        // A null projection requests every column, so the column lookups in readTrackFromCursor
        // are not limited to trackColumnsScoped or trackColumnsLegacy.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                MPTrack track = readTrackFromCursor(cursor);
                // Rows with a non-positive id or an empty path come back null and are left out.
                if (track != null) {
                    tracks.add(track);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return tracks;
    }

    /**
     * A null or empty query returns the whole library. Otherwise getTitle() is matched as a
     * case-insensitive substring.
     */
    public static List<MPTrack> searchTracks(Context context, String query) {

        if (TextUtils.isEmpty(query)) {
            return getAllTracks(context);
        }

        List<MPTrack> tracksQueried = new ArrayList<>();
        // The filter runs over the full cached library, so every matching title is returned in
        // library order, duplicates in title included.
        List<MPTrack> tracks = getAllTracks(context);
        for (MPTrack track : tracks) {
            if (track != null && track.getTitle() != null && track.getTitle().toLowerCase().contains(query.toLowerCase())) {
                tracksQueried.add(track);
            }
        }
        return tracksQueried;
    }

    /**
     * Returns a new list of every library track with this album id, in library order. It is empty
     * when nothing matches or the library could not be loaded.
     */
    public static List<MPTrack> getTracksByAlbum(Context context, long albumId) {

        List<MPTrack> tracksByAlbum = new ArrayList<>();
        List<MPTrack> tracks = getAllTracks(context);
        for (MPTrack track : tracks) {
            if (track != null && track.getAlbumId() == albumId) {
                tracksByAlbum.add(track);
            }
        }
        return tracksByAlbum;
    }

    /**
     * Same as getTracksByAlbum but keyed on the artist id.
     */
    public static List<MPTrack> getTracksByArtist(Context context, long artistId) {

        List<MPTrack> tracksByArtist = new ArrayList<>();
        List<MPTrack> tracks = getAllTracks(context);
        for (MPTrack track : tracks) {
            if (track != null && track.getArtistId() == artistId) {
                tracksByArtist.add(track);
            }
        }
        return tracksByArtist;
    }

    /**
     * The result follows library order, not the order of trackIds; getTracksInOrder gives id
     * order. An id listed twice adds its track twice, because the inner loop visits every entry.
     * Example: ids [4, 4] with one track of id 4 give two copies. Null or empty ids give an empty
     * list, but the library is still loaded first.
     */
    public static List<MPTrack> getTracksByIds(Context context, List<Long> trackIds) {

        List<MPTrack> tracksByTrackIds = new ArrayList<>();
        List<MPTrack> tracks = getAllTracks(context);
        for (MPTrack track : tracks) {
            if (trackIds != null && trackIds.size() > 0) {
                for (long id : trackIds) {
                    if (track != null && track.getTrackId() == id) {
                        tracksByTrackIds.add(track);
                    }
                }
            }
        }
        return tracksByTrackIds;
    }

    /**
     * Tries up to three lookups in turn and returns the first row that readTrackFromCursor
     * accepts. It queries the Uri itself; then, on API 29 and later, it matches the Uri's
     * _display_name in the external audio table; then it tries a data-path or document-id query.
     * It returns null when media access is restricted or every step fails. Unlike getAllTracks it
     * checks no read permission and leaves the track cache untouched.
     */
    public static synchronized MPTrack getTrackFromUri(Context context, Uri uri) {

        if (PermissionUtils.isMediaAccessRestricted(context)) {
            return null;
        }
        Cursor cursor;
        ContentResolver contentResolver = context.getContentResolver();
        // The projection follows the same API split that readTrackFromCursor uses, so the columns
        // it looks up are requested.
        String[] trackColumns = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? trackColumnsScoped : trackColumnsLegacy;

        // 1. Try the direct URI query first
        cursor = contentResolver.query(uri, trackColumns, null, null, null);
        // Each cursor is closed before the method returns or falls through, including when its row
        // is rejected.
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                MPTrack track = readTrackFromCursor(cursor);
                cursor.close();
                if (track != null) {
                    return track;
                }
            } else {
                cursor.close();
            }
        }

        // 2. Fallback: If Android 10+ and direct query failed, try finding by filename
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Queried again only to read the _display_name of the Uri's row.
            cursor = contentResolver.query(uri, trackColumnsScoped, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("_display_name");
                String displayName = cursor.getString(nameIndex);
                cursor.close();

                // Looks the name up across the external audio table. When several files share the
                // name, the first row returned wins.
                cursor = contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        trackColumnsScoped,
                        "_display_name = ?",
                        new String[]{displayName},
                        null
                );
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        MPTrack track = readTrackFromCursor(cursor);
                        cursor.close();
                        if (track != null) {
                            return track;
                        }
                    } else {
                        cursor.close();
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        uri.getPath();
        uri.getLastPathSegment();
        uri.getAuthority();

        // 3. Fallback: resolve via the data path before Android 10, else via the document id
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // The path from DocumentUtils is compared for equality with _data, so it has to match
            // the stored path exactly.
            String path = DocumentUtils.getDataPath(context, uri);
            String[] args = new String[]{path};
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackColumnsLegacy,
                    MediaStore.Audio.Media.DATA + " = ?",
                    args,
                    null);
        } else {
            // On API 29 and later the lookup key comes from the Uri's document id.
            String docId = DocumentUtils.getDocumentId(context, uri);

            // Use the part after ':' as the id (e.g., "msf:12345" -> "12345")
            String numericId = docId;
            // Only the second ':'-separated part is kept, so "a:b:c" gives "b", and an id with no
            // ':' is used whole.
            String[] docIdParts = docId.split(":");
            if (docIdParts.length > 1) {
                numericId = docIdParts[1];
            }
            String[] downloadUris = {
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
            };

            // Query the download providers for this id
            for (String downloadUri : downloadUris) {
                try {
                    Uri downloadContentUri = ContentUris.withAppendedId(
                            Uri.parse(downloadUri),
                            Long.valueOf(numericId));
                    if (downloadContentUri != null) {
                        TextUtils.isEmpty(DocumentUtils.queryDocument(context, downloadContentUri, null, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // numericId is passed as the _ID argument against the Uri that DocumentUtils builds
            // from the full docId. A null Uri or a failing query leaves cursor null, and the
            // method then returns null.
            String[] args = new String[]{ numericId };
            Uri docUri = DocumentUtils.getDocumentUri(context, docId);
            if (docUri != null) {
                try {
                    cursor = contentResolver.query(docUri,
                            trackColumns,
                            MediaStore.Audio.Media._ID + " = ?",
                            args,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor = null;
                }
            } else {
                cursor = null;
            }
        }

        // Shared ending for both branches of the last lookup step.
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                MPTrack db = readTrackFromCursor(cursor);
                cursor.close();
                if (db != null) {
                    return db;
                }
            } else {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The library is loaded even when title is empty, because the call comes before the check.
     * Returns the first track in library order whose path contains title, ignoring case.
     */
    public static MPTrack findTrackByTitle(Context context, String title) {

        List<MPTrack> tracks = MediaLibrary.getAllTracks(context);
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        if (tracks == null || tracks.size() == 0) {
            return null;
        }
        for (MPTrack track : tracks) {
            // The match is on the path, not getTitle(), so a fragment such as "intro" finds a
            // track whose path ends in "Intro.mp3".
            if (track != null && track.getPath() != null && track.getPath().toLowerCase().contains(title.toLowerCase())) {
                return track;
            }
        }
        return null;
    }

    /**
     * Reads the cursor's current row into an MPTrack, so the caller must position the cursor
     * first. Columns are looked up by name on each call, so any projection that holds them works.
     * Returns null for a null or empty cursor, a non-positive id or an empty path.
     */
    public static MPTrack readTrackFromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }

        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
        int pathColumn = -1;
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int trackNumberColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
        int durationColumn = -1;

        int displayNameColumn = -1;
        int relativePathColumn = -1;

        // On API 29 and later the path is relative_path, a separator and _display_name joined, and
        // duration is read. Earlier releases take the whole path from _data and leave duration at
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            relativePathColumn = cursor.getColumnIndex("relative_path");
            displayNameColumn = cursor.getColumnIndex("_display_name");
            durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        } else {
            pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        }

        long id = cursor.getLong(idColumn);
        long albumId = cursor.getLong(albumIdColumn);
        long artistId = cursor.getLong(artistIdColumn);
        String title = cursor.getString(titleColumn);
        String album = cursor.getString(albumColumn);
        String artist = cursor.getString(artistColumn);

        long duration = 0;
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = cursor.getString(relativePathColumn) + java.io.File.separator + cursor.getString(displayNameColumn);
            duration = cursor.getLong(durationColumn);
        } else {
            path = cursor.getString(pathColumn);
        }

        int trackNumber = cursor.getInt(trackNumberColumn);

        if (id <= 0) {
            return null;
        }

        // A track needs a path to be playable
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        MPTrack track = new MPTrack();
        track.setTrackId(id);
        track.setAlbumId(albumId);
        track.setArtistId(artistId);
        track.setPath(path);
        track.setTitle(title);
        track.setAlbum(album);
        track.setArtist(artist);
        // Duration and its formatted text are set only on API 29 and later; older releases skip
        // both setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            track.setDuration(duration);
            track.setTotalMilliseconds(TimeFormatter.formatTime(duration));
        }
        track.setTrackNumber(trackNumber);
        return track;
    }

    /**
     * Returns tracks in the order of trackIds, unlike getTracksByIds, which follows library order.
     * Each id scans the whole library, so the cost is ids times tracks. Ids with no track are
     * skipped, and a repeated id yields its track again. Example: ids [9, 2, 9] with tracks 2 and
     * 9 in the library give 9, 2, 9.
     */
    public static List<MPTrack> getTracksInOrder(Context context, List<Long> trackIds) {

        // Null or empty ids return a fresh empty list before the library is loaded.
        if (trackIds == null || trackIds.size() == 0) {
            return new ArrayList<>();
        }

        List<MPTrack> tracks = MediaLibrary.getAllTracks(context);
        if (tracks == null || tracks.size() == 0) {
            return new ArrayList<>();
        }

        List<MPTrack> tracksInOrder = new ArrayList<>();

        if (trackIds != null && trackIds.size() > 0) {
            for (long trackId : trackIds) {
                for (MPTrack track : tracks) {
                    if (track != null && trackId == track.getTrackId()) {
                        tracksInOrder.add(track);
                    }
                }
            }
        }
        return tracksInOrder;
    }

    /**
     * Empties and reloads tracks, then genres, then drops the cached art so later getAlbumArtUri
     * calls rebuild it. Each list is reloaded right after it is cleared, so it stays empty if
     * access or permission is still missing.
     */
    public static void clearCache(Context context) {

        MediaLibrary.tracks.clear();
        MediaLibrary.getAllTracks(context);
        MediaLibrary.genres.clear();
        MediaLibrary.getGenres(context);
        albumArtCache.clear();
    }
}
