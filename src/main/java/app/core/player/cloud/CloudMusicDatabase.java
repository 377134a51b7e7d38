/*
 * Keeps one SQLite table, cloud_music, where each row is one file and the Cloud column names the
 * cloud it is in. Callers insert rows, can call removeStaleEntries to drop repeats of a file, read
 * a cloud's rows back as maps from column name to value, or clear a cloud with deleteByCloud.
 */
package app.core.player.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The music files the cloud screens listed, one row per file, tagged with the cloud it is in.
 */
public class CloudMusicDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "cloud_music";
    /**
     * These are the columns read back. Size is written by insertItem but is not in this list, so
     * the maps from getItemsByCloud have no Size key.
     */
    private static final String[] COLUMNS = {"MusicID", "Cloud", "MusicName", "Location", "Url", "Param1", "Param2", "Param3"};

    public CloudMusicDatabase(Context context) {
        super(context, "cloud_music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (MusicID TEXT, Cloud TEXT, MusicName TEXT, Location TEXT,"
                + " Url TEXT, Size TEXT, Param1 TEXT, Param2 TEXT, Param3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertItem(String musicId, String cloud, String musicName, String location, String url,
                           String size, String param1, String param2, String param3) {
        ContentValues values = new ContentValues();
        // row and names line up by index, so the order of the values must match the order of the
        // column names.
        String[] row = {musicId, cloud, musicName, location, url, size, param1, param2, param3};
        String[] names = {"MusicID", "Cloud", "MusicName", "Location", "Url", "Size", "Param1", "Param2", "Param3"};
        for (int i = 0; i < names.length; i++) {
            values.put(names[i], row[i]);
        }
        // A null argument is stored as SQL NULL.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteByCloud(String cloud) {
        getWritableDatabase().delete(TABLE, "Cloud = ?", new String[]{cloud});
    }

    /**
     * Keeps one row per file of the cloud when several listings returned the same file.
     */
    public void removeStaleEntries(String cloud) {
        // For each MusicID of the cloud, the row with the lowest rowid (the first one stored)
        // survives. For example, rows 3 and 7 that share one MusicID lose row 7. Rows of other
        // clouds are left as they are.
        getWritableDatabase().delete(TABLE, "Cloud = ? AND rowid NOT IN (SELECT MIN(rowid) FROM " + TABLE
                + " WHERE Cloud = ? GROUP BY MusicID)", new String[]{cloud, cloud});
    }

    /**
     * The cloud's rows in the order they were stored, each keyed by column name.
     */
    public ArrayList<HashMap<String, String>> getItemsByCloud(String cloud) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "Cloud = ?", new String[]{cloud},
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                HashMap<String, String> item = new HashMap<>();
                for (int i = 0; i < COLUMNS.length; i++) {
                    item.put(COLUMNS[i], cursor.getString(i));
                }
                items.add(item);
            }
        }
        return items;
    }
}
