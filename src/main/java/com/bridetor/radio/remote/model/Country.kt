package com.bridetor.radio.remote.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A country code with its station count. countryName is not sent: RadioApi fills it from the
 * string resource of the code.
 */
data class Country(
    @SerializedName("name") val code: String = "",
    @SerializedName("stationcount") val stationCount: Int = 0
) : Parcelable {

    var countryName: String = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeInt(stationCount)
        parcel.writeString(countryName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Country> {
            override fun createFromParcel(parcel: Parcel): Country =
                Country(parcel.readString() ?: "", parcel.readInt()).apply { countryName = parcel.readString() ?: "" }

            override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }
}
