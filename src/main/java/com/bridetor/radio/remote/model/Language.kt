/*
 * A language name that Gson fills from the "name" field. It is passed between components through a
 * hand-written Parcelable holding that single string.
 */
package com.bridetor.radio.remote.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A language of the radio directory.
 */
data class Language(
    @SerializedName("name") val name: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Language> {
            // A null string read back becomes an empty string, so name is never null after
            // unparcelling.
            override fun createFromParcel(parcel: Parcel): Language = Language(parcel.readString() ?: "")

            override fun newArray(size: Int): Array<Language?> = arrayOfNulls(size)
        }
    }
}
