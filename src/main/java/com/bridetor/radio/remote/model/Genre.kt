/*
 * A tag name that Gson fills from the "name" field. It can also cross process or bundle boundaries
 * through its hand-written Parcelable.
 */
package com.bridetor.radio.remote.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A tag of the radio directory.
 */
data class Genre(
    @SerializedName("name") val name: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Genre> {
            // A null read from the parcel becomes an empty string, matching the constructor
            // default.
            override fun createFromParcel(parcel: Parcel): Genre = Genre(parcel.readString() ?: "")

            override fun newArray(size: Int): Array<Genre?> = arrayOfNulls(size)
        }
    }
}
