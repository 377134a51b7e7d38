/*
 * Room data access for favourite stations keyed by uniqueId: single and full reads, a LiveData
 * stream of the whole table, a replacing insert and a delete by id.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.entity.FavouriteStation

@Dao
interface FavouriteDao {
    /**
     * Returns null when no favourite has this uniqueId.
     */
    @Query("SELECT * FROM favourite_radio_station_table WHERE uniqueId = :uniqueId")
    fun get(uniqueId: String) : FavouriteStation?;

    @Query("SELECT * FROM favourite_radio_station_table")
    fun getAll() : List<FavouriteStation>

    /**
     * REPLACE means inserting an existing uniqueId overwrites that row, so re-favouriting
     * refreshes its timestamp and details.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(station: FavouriteStation)

    /**
     * Unordered, unlike the recent list, and Room re-emits it whenever the table changes.
     */
    @Query("SELECT * FROM favourite_radio_station_table")
    fun getAllLive(): LiveData<List<FavouriteStation>>

    @Query("DELETE from favourite_radio_station_table WHERE uniqueId = :uniqueId")
    fun deleteById(uniqueId: String)
}
