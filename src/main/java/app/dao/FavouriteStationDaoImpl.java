/*
 * Reads and writes favourite radio stations in favourite_radio_station_table through the Room
 * database given to the constructor. The constructor builds an insert adapter and a shared delete
 * statement once, and insert and deleteById reuse them inside a transaction. getAll, get and
 * getAllLive instead acquire a fresh query on each call and map every cursor row into a
 * FavouriteStation by column name. The write methods, getAll and get check the thread first and
 * then run on the caller's thread. getAllLive returns a LiveData that reruns its query whenever
 * the table changes, and list results are ordered by favour_timestamp with the oldest first.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.FavouriteStation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FavouriteStationDaoImpl implements FavouriteDao {
    /**
     * Every query, transaction and the invalidation tracker behind getAllLive go through this one
     * database.
     */
    public final RoomDatabase database;

    /**
     * Holds the INSERT OR REPLACE statement, and insert calls it only inside its own transaction.
     */
    public final EntityInsertionAdapter<FavouriteStation> insertAdapter;

    /**
     * A single reusable DELETE statement: a caller must acquire it, bind its one argument and then
     * release it, as deleteById does, so that later calls can reuse the same compiled statement.
     */
    public final SharedSQLiteStatement deleteAdapter;

    public FavouriteStationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<FavouriteStation>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any existing row that clashes with the new one on a unique or
                // primary key and then writes the new row. Favouriting the same station twice
                // therefore leaves one row with the newer values instead of failing. The eight
                // placeholders follow the column order listed here, and bind fills them by that
                // position.
                return "INSERT OR REPLACE INTO `favourite_radio_station_table` (`uniqueId`,`favour_timestamp`,`name`,`url_resolved`,`fav_icon`,`tags`,`country_code`,`language`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavouriteStation entity) {
                // Positions 1 to 8 match the column list in createQuery. Each nullable string is
                // bound as SQL NULL so that bindString is never handed null, while the timestamp
                // is a primitive long and is bound directly.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUniqueId());
                }
                // getAll and getAllLive sort on this timestamp, so the value written here decides
                // where the station appears in those lists.
                statement.bindLong(2, entity.getFavouriteTimeStamp());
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
        new EntityDeletionOrUpdateAdapter<FavouriteStation>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `favourite_radio_station_table` SET `uniqueId` = ?,`favour_timestamp` = ?,`name` = ?,`url_resolved` = ?,`fav_icon` = ?,`tags` = ?,`country_code` = ?,`language` = ? WHERE `uniqueId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavouriteStation entity) {
                if (entity.getUniqueId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUniqueId());
                }
                statement.bindLong(2, entity.getFavouriteTimeStamp());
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
                // Parameter 9 feeds the WHERE clause, so the row is found by the same uniqueId
                // that was written into position 1.
                if (entity.getUniqueId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getUniqueId());
                }
            }

        };
        // Unlike the insert adapter, this statement takes its uniqueId argument from deleteById
        // rather than from an entity.
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favourite_radio_station_table WHERE uniqueId = ?";
            }
        };

    }

    @Override
    public void deleteById(String id) {
        // Room's assertNotMainThread throws on the main thread unless the database was built to
        // allow main-thread queries, so callers must run this on a background thread.
        this.database.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
        // A null id binds SQL NULL. Since uniqueId = NULL is never true in SQL, the delete then
        // removes no rows rather than throwing.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        // The delete commits only if setTransactionSuccessful runs before endTransaction. If
        // executeUpdateDelete throws, endTransaction rolls the delete back.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release sits in the finally block after endTransaction, so the shared statement is
            // handed back even when the delete throws. Skipping it would leave the statement
            // marked as in use.
            this.deleteAdapter.release(_stmt);
        }
    }

    @Override
    public void insert(FavouriteStation station) {
        this.database.assertNotMainThread();
        // The same commit rule applies as in deleteById: if the insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(station);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<FavouriteStation> getAll() {
        // ORDER BY favour_timestamp is ascending, so stamps 300, 100 and 200 come back as 100,
        // 200, 300 and the earliest favourite is first. The query takes no arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favourite_radio_station_table ORDER BY favour_timestamp", 0);
        this.database.assertNotMainThread();
        // Passing false asks for no copy of the cursor and null gives no cancellation signal, so
        // the cursor reads the database directly and must be closed in the finally block.
        final Cursor cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop, so the column order of SELECT *
            // does not matter. A missing column makes getColumnIndexOrThrow throw instead of
            // reading the wrong field.
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueId");
            final int favour_timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favour_timestamp");
            final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int urlResolvedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url_resolved");
            final int favoriteIconColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_icon");
            final int tagsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int countryColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
            final int languageColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
            // getCount sizes the list up front, and an empty table yields an empty list, never
            // null.
            final List<FavouriteStation> _result = new ArrayList<FavouriteStation>(cursor.getCount());
            // The cursor starts before the first row, so each pass of moveToNext reads exactly one
            // row and the loop ends after the last.
            while (cursor.moveToNext()) {
                final String _uniqueId;
                // getString returns null for a NULL column, and that null is passed unchanged into
                // the FavouriteStation constructor.
                _uniqueId = cursor.getString(idColumnIndex);
                final long _favour_timestamp;
                _favour_timestamp = cursor.getLong(favour_timestampColumnIndex);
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
                _result.add(new FavouriteStation(_uniqueId, _favour_timestamp, _name, _url_resolved, _favoriteIcon, _tags, _countryCode, _language));
            }
            return _result;
        } finally {
            // Both calls run even when mapping throws, so the cursor is closed and the pooled
            // query is given back.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<FavouriteStation>> getAllLive() {
        // The query is acquired once here and reused on every rerun of call, which is why it is
        // released in finalize and not after each read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favourite_radio_station_table ORDER BY favour_timestamp", 0);
        // The table-name array lists what the invalidation tracker watches. Any committed write to
        // favourite_radio_station_table, such as insert or deleteById, reruns call and posts the
        // fresh list. The false argument means the read is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"favourite_radio_station_table"}, false, new Callable<List<FavouriteStation>>() {
            @Override
            public List<FavouriteStation> call() throws Exception {
                // There is no main-thread check here because Room runs the callable of a LiveData
                // from createLiveData on a background executor.
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueId");
                    final int favour_timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favour_timestamp");
                    final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int urlResolvedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url_resolved");
                    final int favoriteIconColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_icon");
                    final int tagsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
                    final int countryColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
                    final int languageColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
                    final List<FavouriteStation> _result = new ArrayList<FavouriteStation>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String _uniqueId;
                        _uniqueId = cursor.getString(idColumnIndex);
                        final long _favour_timestamp;
                        _favour_timestamp = cursor.getLong(favour_timestampColumnIndex);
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
                        _result.add(new FavouriteStation(_uniqueId, _favour_timestamp, _name, _url_resolved, _favoriteIcon, _tags, _countryCode, _language));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run, because the query must survive for
                    // the next invalidation.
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
    public FavouriteStation get(String stationID) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM favourite_radio_station_table WHERE uniqueId = ?", 1);
        // With a null stationID the WHERE clause compares against NULL, matches nothing, and the
        // method returns null.
        if (stationID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, stationID);
        }
        this.database.assertNotMainThread();
        final Cursor cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uniqueId");
            final int favour_timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favour_timestamp");
            final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int urlResolvedColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url_resolved");
            final int favoriteIconColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fav_icon");
            final int tagsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int countryColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
            final int languageColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");

            final FavouriteStation _result;
            // moveToFirst is false on an empty result, which gives a null return. If several rows
            // matched, only the first is mapped.
            if (cursor.moveToFirst()) {
                final String _uniqueId;
                _uniqueId = cursor.getString(idColumnIndex);
                final long _favour_timestamp;
                _favour_timestamp = cursor.getLong(favour_timestampColumnIndex);
                final String _name;
                _name = cursor.getString(nameColumnIndex);
                final String _url_resolved;
                _url_resolved = cursor.getString(urlResolvedColumnIndex);
                final String _favoriteIcon;
                _favoriteIcon = cursor.getString(favoriteIconColumnIndex);
                final String _tags;
                final String _countryCode;
                _tags = cursor.getString(tagsColumnIndex);


                _countryCode = cursor.getString(countryColumnIndex);


                final String _language;
                _language = cursor.getString(languageColumnIndex);
                // The constructor takes its fields in the same order as the insert columns,
                // positions 1 to 8.
                _result = new FavouriteStation(_uniqueId, _favour_timestamp, _name, _url_resolved, _favoriteIcon, _tags, _countryCode, _language);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }


}
