/*
 * A Room database with two station tables, recent and favourite, each keyed by a text uniqueId and
 * holding eight non-null columns. createOpenHelper wraps a delegate that creates, drops, validates
 * and opens this schema in a RoomOpenHelper, then hands it to the configured SQLite helper
 * factory. When the database opens, the delegate stores it in the shared mDatabase field and
 * starts the invalidation tracker that watches both tables. clearAllTables empties both tables in
 * one transaction, then checkpoints and vacuums. Each DAO getter creates its instance lazily, at
 * most once, and every caller then shares it.
 */
package com.bridetor.radio.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.dao.FavouriteDao;
import app.dao.FavouriteStationDaoImpl;
import app.dao.RecentDao;
import app.dao.RecentStationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class RadioDatabase_Impl extends RadioDatabase {
    /**
     * Cached recent-station DAO, set on the first getHistoryDao call. It is volatile so the
     * unlocked fast-path read in the getter sees a fully published object.
     */
    public volatile RecentDao queryDao;
    /**
     * Cached favourite-station DAO, set on the first getStationDao call. It is volatile for the
     * same unlocked fast-path read.
     */
    public volatile FavouriteDao stationDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to the delegate is the schema version. The two trailing strings are
        // identity hashes that RoomOpenHelper compares with the value kept in room_master_table
        // when it opens the database.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The recent table has one row per uniqueId, and last_timestamp is stored as an
                // INTEGER. The favourite table has the same shape but uses favour_timestamp.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_radio_station_table` (`uniqueId` TEXT NOT NULL, `last_timestamp` INTEGER NOT NULL, `name` TEXT NOT NULL, `url_resolved` TEXT NOT NULL, `fav_icon` TEXT NOT NULL, `tags` TEXT NOT NULL, `country_code` TEXT NOT NULL, `language` TEXT NOT NULL, PRIMARY KEY(`uniqueId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_radio_station_table` (`uniqueId` TEXT NOT NULL, `favour_timestamp` INTEGER NOT NULL, `name` TEXT NOT NULL, `url_resolved` TEXT NOT NULL, `fav_icon` TEXT NOT NULL, `tags` TEXT NOT NULL, `country_code` TEXT NOT NULL, `language` TEXT NOT NULL, PRIMARY KEY(`uniqueId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table keeps a single row under the fixed id 42. INSERT OR REPLACE
                // keeps it at one row if table creation runs again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d865c6f205512d6046075605f242d0a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped here. Registered callbacks are then told
                // about the destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `recent_radio_station_table`");
                db.execSQL("DROP TABLE IF EXISTS `favourite_radio_station_table`");
                // mCallbacks is null when no callbacks were registered, so every loop over it is
                // guarded. The size is read once before the loop.
                if (RadioDatabase_Impl.this.mCallbacks != null) {
                    int size = RadioDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RadioDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs when the database file is newly created, giving each registered callback
                // its onCreate hook.
                if (RadioDatabase_Impl.this.mCallbacks != null) {
                    int size = RadioDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RadioDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is attached and the tracker initialised before callbacks are
                // notified, so a callback already sees the opened database in place.
                RadioDatabase_Impl.this.mDatabase = db;
                RadioDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (RadioDatabase_Impl.this.mCallbacks != null) {
                    int size = RadioDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RadioDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops full-text-search sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each expected column records its name, declared type, notNull flag, primary-key
                // position (1 for uniqueId, 0 for the rest), no default value, and origin 1.
                HashMap<String, TableInfo.Column> _columnsRecentRadioStation = new HashMap(8);
                _columnsRecentRadioStation.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1, null, 1));
                _columnsRecentRadioStation.put("last_timestamp", new TableInfo.Column("last_timestamp", "INTEGER", true, 0, null, 1));
                _columnsRecentRadioStation.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsRecentRadioStation.put("url_resolved", new TableInfo.Column("url_resolved", "TEXT", true, 0, null, 1));
                _columnsRecentRadioStation.put("fav_icon", new TableInfo.Column("fav_icon", "TEXT", true, 0, null, 1));
                _columnsRecentRadioStation.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
                _columnsRecentRadioStation.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, 1));
                _columnsRecentRadioStation.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysRecentRadioStation = new HashSet(0);
                HashSet<TableInfo.Index> _indicesRecentRadioStation = new HashSet(0);
                TableInfo _infoRecentRadioStation = new TableInfo("recent_radio_station_table", _columnsRecentRadioStation, _foreignKeysRecentRadioStation, _indicesRecentRadioStation);
                // Reads the live table's columns, foreign keys and indices from the opened
                // database. The equals check compares that against the expected description.
                TableInfo _existingRecentRadioStation = TableInfo.read(db, "recent_radio_station_table");
                // The favourite table is checked only if the recent table matches, so the first
                // mismatch found decides the returned message.
                if (_infoRecentRadioStation.equals(_existingRecentRadioStation)) {
                    HashMap<String, TableInfo.Column> _columnsFavouriteRadioStation = new HashMap(8);
                    _columnsFavouriteRadioStation.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1, null, 1));
                    _columnsFavouriteRadioStation.put("favour_timestamp", new TableInfo.Column("favour_timestamp", "INTEGER", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("url_resolved", new TableInfo.Column("url_resolved", "TEXT", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("fav_icon", new TableInfo.Column("fav_icon", "TEXT", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, 1));
                    _columnsFavouriteRadioStation.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteRadioStation = new HashSet(0);
                    HashSet<TableInfo.Index> _indicesFavouriteRadioStation = new HashSet(0);
                    TableInfo _infoFavouriteRadioStation = new TableInfo("favourite_radio_station_table", _columnsFavouriteRadioStation, _foreignKeysFavouriteRadioStation, _indicesFavouriteRadioStation);
                    TableInfo _existingFavouriteRadioStation = TableInfo.read(db, "favourite_radio_station_table");
                    if (!_infoFavouriteRadioStation.equals(_existingFavouriteRadioStation)) {
                        // The failure message holds both the expected and the found table
                        // descriptions, so the exact column difference is visible.
                        return new RoomOpenHelper.ValidationResult(false, "favourite_radio_station_table(com.bridetor.radio.room.model.FavouriteRadioStation).\n Expected:\n" + _infoFavouriteRadioStation + "\n" + " Found:\n" + _existingFavouriteRadioStation);
                    }
                    // Reached only when both tables match exactly.
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "recent_radio_station_table(com.bridetor.radio.room.model.RecentRadioStation).\n Expected:\n" + _infoRecentRadioStation + "\n" + " Found:\n" + _existingRecentRadioStation);
            }

            // Nothing needs to run after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "0d865c6f205512d6046075605f242d0a", "482c3b24a86385640842b063e0b60b36");
        // The database file name comes from the configuration. The callback routes create, open
        // and migration events into the delegate above.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views. Only the two listed tables
        // are observed for changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "recent_radio_station_table", "favourite_radio_station_table");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes and the VACUUM are blocking
        // work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so the two tables are emptied together or not at
            // all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `recent_radio_station_table`");
            _db.execSQL("DELETE FROM `favourite_radio_station_table`");
            super.setTransactionSuccessful();
        } finally {
            // The cleanup runs even when a delete throws. It checkpoints the write-ahead log into
            // the main file, then runs VACUUM only when no enclosing transaction is still open,
            // since SQLite rejects VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FavouriteDao getStationDao() {
        FavouriteDao favouriteDao;
        // Fast path without a lock, once the DAO has been created.
        if (this.stationDao != null) {
            return this.stationDao;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have created the DAO
            // between the first read and taking the lock. This keeps it to a single instance.
            if (this.stationDao == null) {
                this.stationDao = new FavouriteStationDaoImpl(this);
            }
            favouriteDao = this.stationDao;
        }
        return favouriteDao;
    }

    @Override
    public RecentDao getHistoryDao() {
        RecentDao recentDao;
        // Same double-checked lazy creation as getStationDao, guarded by the same monitor.
        if (this.queryDao != null) {
            return this.queryDao;
        }
        synchronized (this) {
            // Only the first thread to get here under the lock builds the DAO; later callers reuse
            // it.
            if (this.queryDao == null) {
                this.queryDao = new RecentStationDaoImpl(this);
            }
            recentDao = this.queryDao;
        }
        return recentDao;
    }
}
