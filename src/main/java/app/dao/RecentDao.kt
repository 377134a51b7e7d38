package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.entity.RecentStation

@Dao
interface RecentDao {
    @Query("SELECT * FROM recent_radio_station_table ORDER BY last_timestamp DESC")
    fun getAllLive(): LiveData<List<RecentStation>>

    /**
     * REPLACE keeps one row per uniqueId; a newer last_timestamp moves the station to the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(station: RecentStation)
}
