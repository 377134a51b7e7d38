/*
 * A directory station that Gson fills through the SerializedName keys, plus a local favored flag.
 * writeToParcel and createFromParcel must use the same order: eleven strings, clickCount, codec,
 * then favored. Adding or moving a field means changing both methods and the count of eleven.
 */
package com.bridetor.radio.remote.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A station as the radio directory sends it. favored is not sent: the station lists set it from
 * the favourites table.
 */
data class RadioStation(
    @SerializedName("stationuuid") val uniqueId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("url_resolved") val urlResolved: String = "",
    @SerializedName("homepage") val homepage: String = "",
    @SerializedName("favicon") val favicon: String = "",
    @SerializedName("tags") val tags: String = "",
    @SerializedName("country") val country: String = "",
    @SerializedName("countrycode") val countryCode: String = "",
    @SerializedName("state") val state: String = "",
    @SerializedName("language") val language: String = "",
    @SerializedName("clickcount") val clickCount: Int = 0,
    @SerializedName("codec") val codec: String = ""
) : Parcelable {

    /**
     * Because this is declared outside the constructor, favored is left out of equals, hashCode,
     * copy and toString. Two stations that differ only in this flag compare equal.
     */
    var favored: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of this list sets the indices that createFromParcel reads back.
        for (value in listOf(uniqueId, name, url, urlResolved, homepage, favicon, tags, country, countryCode, state, language)) {
            parcel.writeString(value)
        }
        parcel.writeInt(clickCount)
        parcel.writeString(codec)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0. The reader treats
        // only 1 as true.
        parcel.writeInt(if (favored) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RadioStation> {
            override fun createFromParcel(parcel: Parcel): RadioStation {
                // The 11 must equal the number of strings written in the loop of writeToParcel, or
                // every later field is read from the wrong position.
                val texts = List(11) { parcel.readString() ?: "" }
                return RadioStation(
                    texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7],
                    texts[8], texts[9], texts[10], parcel.readInt(), parcel.readString() ?: ""
                ).apply { favored = parcel.readInt() == 1 }
            }

            override fun newArray(size: Int): Array<RadioStation?> = arrayOfNulls(size)
        }
    }
}
