/*
 * Stores recently played radio stations in recent_radio_station_table through the Room database
 * given to the constructor. The constructor builds one insert adapter, and insert reuses it inside
 * a transaction. getAllLive returns a LiveData that reruns a query for the 20 rows with the
 * largest last_timestamp whenever that table is written. Each row is mapped by column name into a
 * RecentStation.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.RecentStation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecentStationDaoImpl implements RecentDao {
    /**
     * Used for the insert transaction, the main-thread check and the invalidation tracker behind
     * getAllLive.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RecentStation> insertAdapter;

    public RecentStationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RecentStation>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE swaps out a row that clashes on a unique or primary key, so inserting
                // a station already stored overwrites its values, including last_timestamp,
                // instead of failing. The parameters follow the listed column order.
                return "INSERT OR REPLACE INTO `recent_radio_station_table` (`uniqueId`,`last_timestamp`,`name`,`url_resolved`,`fav_icon`,`tags`,`country_code`,`language`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RecentStation entity) {
                // Nullable strings are bound by position as SQL NULL when absent. last_timestamp
                // at position 2 is a primitive long and needs no null check.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUniqueId());
                }
                // This value drives the DESC ordering in getAllLive, so writing a larger timestamp
                // moves the station to the front of the list.
                statement.bindLong(2, entity.getLastTimeStamp());
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getUrlResolved() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUrlResolved());
                }
                if (entity.getFavIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFavIcon());
                }
                if (entity.getTags() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTags());
                }
                if (entity.getCountryCode() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getCountryCode());
                }
                if (entity.getLanguage() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getLanguage());
                }
            }
        };
        // Update adapter is created but never kept or used.
        new EntityDeletionOrUpdateAdapter<RecentStation>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `recent_radio_station_table` SET `uniqueId` = ?,`last_timestamp` = ?,`name` = ?,`url_resolved` = ?,`fav_icon` = ?,`tags` = ?,`country_code` = ?,`language` = ? WHERE `uniqueId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RecentStation entity) {
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUniqueId());
                }
                statement.bindLong(2, entity.getLastTimeStamp());
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getUrlResolved() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUrlResolved());
                }
                if (entity.getFavIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFavIcon());
                }
                if (entity.getTags() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTags());
                }
                if (entity.getCountryCode() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getCountryCode());
                }
                if (entity.getLanguage() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getLanguage());
                }
                // Position 9 is the WHERE key, bound to the same uniqueId as position 1.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getUniqueId());
                }
            }
        };
    }

    @Override
    public LiveData<List<RecentStation>> getAllLive() {
        // DESC LIMIT 20 keeps only the newest entries: with 25 rows stamped 1 to 25, the list
        // holds 25 down to 6. Rows beyond the first 20 stay in the table, since nothing here
        // deletes them. The query is acquired once, reused on each rerun and released in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recent_radio_station_table ORDER BY last_timestamp DESC LIMIT 20", 0);
        // Any committed write to recent_radio_station_table, such as insert, reruns call and posts
        // the new list to observers. The false argument means no transaction is wrapped around the
        // read.
        return database.getInvalidationTracker().createLiveData(new String[]{"recent_radio_station_table"}, false, new Callable<List<RecentStation>>() {
            @Override
            public List<RecentStation> call() throws Exception {
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are resolved by name once per run, so a missing column throws
                    // rather than being misread.
                    final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueId");
                    final int last_timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_timestamp");
                    final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int urlResolvedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url_resolved");
                    final int favoriteIconColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_icon");
                    final int tagsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
                    final int countryColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
                    final int languageColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
                    // getCount presizes the list, and an empty table gives an empty list rather
                    // than null.
                    final List<RecentStation> _result = new ArrayList<RecentStation>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _uniqueId;
                        // A NULL column comes back from getString as null and is passed through to
                        // RecentStation unchanged.
                        _uniqueId = cursor.getString(idColumnIndex);
                        final long _last_timestamp;
                        _last_timestamp = cursor.getLong(last_timestampColumnIndex);
                        final String _name;
                        _name = cursor.getString(nameColumnIndex);
                        final String _url_resolved;
                        _url_resolved = cursor.getString(urlResolvedColumnIndex);
                        final String _favoriteIcon;
                        _favoriteIcon = cursor.getString(favoriteIconColumnIndex);
                        final String _tags;
                        _tags = cursor.getString(tagsColumnIndex);
                        final String _countryCode;
                        _countryCode = cursor.getString(countryColumnIndex);
                        final String _language;
                        _language = cursor.getString(languageColumnIndex);
                        _result.add(new RecentStation(_uniqueId, _last_timestamp, _name, _url_resolved, _favoriteIcon, _tags, _countryCode, _language));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run, because the query must survive for
                    // later reruns.
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insert(RecentStation recentStation) {
        // Room's main-thread check throws on the main thread unless the database permits
        // main-thread queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the write back. Only a committed write lets getAllLive observers refresh.
            this.insertAdapter.insert(recentStation);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


}
