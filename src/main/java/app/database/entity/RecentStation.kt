/*
 * Room row for a recently played station, one per uniqueId. lastTimeStamp orders RecentDao's live
 * list newest first, and the other columns hold the station's details. Every field has a default,
 * so Kotlin also generates a no-argument constructor.
 */
package app.database.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The caller supplies uniqueId as the primary key, so RecentDao.insert replaces earlier plays of
 * the same station.
 */
@Entity(tableName = "recent_radio_station_table")
data class RecentStation(
    @PrimaryKey(autoGenerate = false) @NonNull
    @ColumnInfo(name = "uniqueId") var uniqueId: String = "",
    @ColumnInfo(name = "last_timestamp") var lastTimeStamp: Long = 0L,
    @ColumnInfo(name = "name") var name: String = "",
    @ColumnInfo(name = "url_resolved") var urlResolved: String = "",
    @ColumnInfo(name = "fav_icon") var favIcon: String = "",
    @ColumnInfo(name = "tags") var tags: String = "",
    @ColumnInfo(name = "country_code") var countryCode: String = "",
    @ColumnInfo(name = "language") var language: String = ""
) {
    /**
     * Prints the label RecentRadioStation and the names lastTimeStamp and favIcon, rather than the
     * default data class output under RecentStation.
     */
    override fun toString(): String {
        return "RecentRadioStation(uniqueId=$uniqueId, lastTimeStamp=$lastTimeStamp, name=$name, urlResolved=$urlResolved, favIcon=$favIcon, tags=$tags, countryCode=$countryCode, language=$language)"
    }
}
