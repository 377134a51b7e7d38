package app.database.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each station is stored at most once: the caller supplies uniqueId as the primary key rather
 * than having it generated, so FavouriteDao.insert replaces an existing entry.
 */
@Entity(tableName = "favourite_radio_station_table")
data class FavouriteStation(
    @PrimaryKey(autoGenerate = false) @NonNull
    @ColumnInfo(name = "uniqueId") var uniqueId: String = "",
    @ColumnInfo(name = "favour_timestamp") var favouriteTimeStamp: Long = 0L,
    @ColumnInfo(name = "name") var name: String = "",
    @ColumnInfo(name = "url_resolved") var urlResolved: String = "",
    @ColumnInfo(name = "fav_icon") var favIcon: String = "",
    @ColumnInfo(name = "tags") var tags: String = "",
    @ColumnInfo(name = "country_code") var countryCode: String = "",
    @ColumnInfo(name = "language") var language: String = ""
) {
    /**
     * Lists every column, so log output shows the whole stored row.
     */
    override fun toString(): String {
        return "FavouriteRadioStation(uniqueId=$uniqueId, favourTimeStamp=$favouriteTimeStamp, name=$name, urlResolved=$urlResolved, favIcon=$favIcon, tags=$tags, countryCode=$countryCode, language=$language)"
    }
}
