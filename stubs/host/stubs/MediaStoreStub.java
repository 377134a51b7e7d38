/*
 * Serves the media provider from an in-memory SQLite table filled from the Music folder at start.
 * Only WAV files are read for tags and duration. Files in other formats stay unscanned and out of
 * the audio lists, unlike a device's scanner, which also reads MP3 and other formats.
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's MediaStore audio provider (authority "media"): it lists the audio
 * files under the external storage's Music folder with the tags and duration it reads from each
 * file (WAV with RIFF INFO tags), keeps the rows the app inserts, and opens their files. Every
 * file it lists also gets its duration and tags in Robolectric's MediaPlayer and
 * MediaMetadataRetriever, so a track can be prepared and played by its content URI or path.
 */
public class MediaStoreStub extends ContentProvider {

    private static final String CONFIRM_DELETE = "stubs.media.CONFIRM_DELETE";
    /** Numbers the delete requests, so that each has its own pending intent. */
    private static int deleteRequests;

    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " relative_path TEXT, mime_type TEXT, title TEXT, artist TEXT, album TEXT, artist_id INTEGER,"
                + " album_id INTEGER, genre TEXT, track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1,"
                + " date_added INTEGER, datetaken INTEGER, scanned INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio WHERE scanned = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW genres AS SELECT MIN(_id) AS _id, genre AS name FROM audio"
                + " WHERE genre IS NOT NULL AND scanned = 1 GROUP BY genre");
        db.execSQL("CREATE VIEW members AS SELECT a._id AS audio_id, g._id AS genre_id, a._id AS _id"
                + " FROM audio a JOIN genres g ON a.genre = g.name");
        File[] files = musicFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                db.insert("audio", null, values);
            }
        }
        scan();
        return true;
    }

    static File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
    }

    /**
     * Reads the file of every row not scanned yet that has a file with content.
     */
    private void scan() {
        try (Cursor cursor = db.query("audio", new String[]{"_id", "_data"}, "scanned = 0", null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                if (file.length() > 0) {
                    scan(cursor.getLong(0), file);
                }
            }
        }
    }

    private void scan(long id, File file) {
        Map<String, String> tags = new HashMap<>();
        long duration = readWav(file, tags);
        if (duration < 0) {
            return;
        }
        String name = file.getName();
        String title = tags.containsKey("INAM") ? tags.get("INAM") : name.replaceFirst("\\.[^.]*$", "");
        String artist = tags.containsKey("IART") ? tags.get("IART") : "<unknown>";
        String album = tags.containsKey("IPRD") ? tags.get("IPRD") : file.getParentFile().getName();
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("relative_path", relativePath(file));
        values.put("mime_type", "audio/x-wav");
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("artist_id", idOf(artistIds, artist));
        values.put("album_id", idOf(albumIds, album));
        values.put("genre", tags.get("IGNR"));
        values.put("track", tags.containsKey("ITRK") ? Integer.parseInt(tags.get("ITRK")) : 0);
        values.put("duration", duration);
        values.put("date_added", file.lastModified() / 1000);
        values.put("scanned", 1);
        db.update("audio", values, "_id = ?", new String[]{String.valueOf(id)});

        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        for (DataSource source : new DataSource[]{
                DataSource.toDataSource(getContext(), uri), DataSource.toDataSource(file.getAbsolutePath())}) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
    }

    private static long idOf(Map<String, Long> ids, String name) {
        Long id = ids.get(name);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(name, id);
        }
        return id;
    }

    private static String relativePath(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = file.getParentFile().getAbsolutePath();
        return parent.startsWith(root) ? parent.substring(Math.min(parent.length(), root.length() + 1)) + "/" : "";
    }

    /**
     * Reads the INFO tags into tags and returns the duration in milliseconds, or -1 when the file
     * is no WAV file.
     */
    private static long readWav(File file, Map<String, String> tags) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (bytes.length < 12 || !"RIFF".equals(text(bytes, 0, 4)) || !"WAVE".equals(text(bytes, 8, 4))) {
                return -1;
            }
            long byteRate = 0;
            long dataSize = 0;
            for (int at = 12; at + 8 <= bytes.length; ) {
                String id = text(bytes, at, 4);
                int size = buffer.getInt(at + 4);
                int body = at + 8;
                if ("fmt ".equals(id)) {
                    byteRate = buffer.getInt(body + 8) & 0xffffffffL;
                } else if ("data".equals(id)) {
                    dataSize = size;
                } else if ("LIST".equals(id) && "INFO".equals(text(bytes, body, 4))) {
                    for (int tag = body + 4; tag + 8 <= body + size; ) {
                        int length = buffer.getInt(tag + 4);
                        tags.put(text(bytes, tag, 4), text(bytes, tag + 8, length).replace("\0", ""));
                        tag += 8 + length + (length % 2);
                    }
                }
                at = body + size + (size % 2);
            }
            return byteRate == 0 ? -1 : dataSize * 1000 / byteRate;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static String text(byte[] bytes, int at, int length) {
        return new String(bytes, at, Math.max(0, Math.min(length, bytes.length - at)), StandardCharsets.UTF_8);
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/genres/") && path.endsWith("/members")) {
            return "members";
        }
        if (path.contains("/audio/genres")) {
            return "genres";
        }
        if (path.contains("/audio/albums")) {
            return "albums";
        }
        if (path.contains("/audio/albumart")) {
            return "albumart";
        }
        return "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query first scans rows whose files have gained content. A row inserted while its
        // file was empty therefore appears in lists at the first query after the file is written,
        // with no separate scan step.
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = table(uri);
        builder.setTables(table);
        // A row the app inserted is found by its own URI at once; lists show rows once scanned.
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            builder.appendWhere("_id = " + Long.parseLong(last));
        } else if ("audio".equals(table)) {
            builder.appendWhere("scanned = 1");
        } else if ("members".equals(table) && !"all".equals(uri.getPathSegments().get(3))) {
            builder.appendWhere("genre_id = " + Long.parseLong(uri.getPathSegments().get(3)));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Takes a new row as the app writes it: with a _data path, or with a display name and a
     * relative path under the external storage. Its file is read once it has content.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data")) {
            String relative = row.getAsString("relative_path");
            File folder = new File(Environment.getExternalStorageDirectory(),
                    relative == null ? Environment.DIRECTORY_MUSIC : relative);
            row.put("_data", new File(folder, row.getAsString("_display_name")).getAbsolutePath());
        }
        new File(row.getAsString("_data")).getParentFile().mkdirs();
        // is_pending is dropped, so a pending row is never hidden the way a device hides it until
        // the flag is cleared. The row stays out of lists only until its file is scanned.
        row.remove("is_pending");
        long id = db.insert("audio", null, row);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        row.remove("is_pending");
        if (row.size() == 0) {
            return 1;
        }
        // The selection and its arguments are ignored, and the row is picked by the URI's last
        // segment. A change that only clears is_pending returns 1 without writing anything.
        return db.update("audio", row, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    /**
     * Deletes the rows and, as a phone's provider does, their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            selection = "_id = ?";
            selectionArgs = new String[]{last};
        }
        try (Cursor cursor = db.query("audio", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("audio", selection, selectionArgs);
    }

    /**
     * MediaStore.createDeleteRequest: a pending request for the system's confirmation screen,
     * holding the rows to delete. Nothing is deleted until the user answers it.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData clip = extras.getParcelable("clip_data");
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        Intent confirm = new Intent(CONFIRM_DELETE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), ++deleteRequests, confirm, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The user's answer on the system's confirmation screen that the activity opened last: yes
     * deletes the rows and their files; either way the activity gets the outcome for its request.
     */
    public static void answerDeleteRequest(Activity asker, boolean confirmed) {
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(asker).getLastIntentSenderRequest();
        PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
        Intent confirm = Shadows.shadowOf(pending).getSavedIntent();
        if (confirmed) {
            for (Uri uri : confirm.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                asker.getContentResolver().delete(uri, null, null);
            }
        }
        Shadows.shadowOf(asker).callOnActivityResult(request.requestCode,
                confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("audio", new String[]{"_data"}, "_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!"audio".equals(table(uri)) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports audio/x-wav, including list URIs, for which the real provider returns
        // a directory type.
        return "audio/x-wav";
    }
}
