/*
 * Provides a single shared Room database, built on first request, that hands out the DAOs for
 * recently played and favourite stations.
 */
package com.bridetor.radio.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.FavouriteDao
import app.dao.RecentDao

abstract class RadioDatabase : RoomDatabase() {
    abstract fun getHistoryDao(): RecentDao
    abstract fun getStationDao(): FavouriteDao


    companion object {

        @Volatile
        private var INSTANCE: RadioDatabase? = null

        /**
         * Building happens inside a lock on the companion, so concurrent callers get the same
         * instance, and the application context keeps the database from holding an activity. With
         * destructive fallback, a schema change that has no migration wipes the stored rows.
         */
        fun getDatabase(context: Context): RadioDatabase {
            synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    instance =
                        Room.databaseBuilder(context.applicationContext, RadioDatabase::class.java, "radio_database")
                            .fallbackToDestructiveMigration()
                            .build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}
