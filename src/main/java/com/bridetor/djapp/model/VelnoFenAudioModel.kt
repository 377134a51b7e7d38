/*
 * Holds one audio track's title, artist, path, Uri and duration, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order (three strings, the Uri, then the Long), or fields are read back into the wrong
 * properties.
 */
package com.bridetor.djapp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import app.core.djpad.audio.util.TimeFormatter

data class VelnoFenAudioModel(var title: String? = "", var artist: String? = "",
                           var path: String? = "", var uri: Uri? = null,
                           var duration: Long = 0) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(Uri::class.java.classLoader),
            parcel.readLong())

    /**
     * Treats duration as seconds and multiplies it by 1000 before formatting, so a duration of 90
     * is passed to TimeFormatter.formatTime as 90000.
     */
    fun getDurationText(): String {
        return TimeFormatter.formatTime(duration * 1000)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(artist)
        parcel.writeString(path)
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VelnoFenAudioModel> {
        override fun createFromParcel(parcel: Parcel): VelnoFenAudioModel {
            return VelnoFenAudioModel(parcel)
        }

        override fun newArray(size: Int): Array<VelnoFenAudioModel?> {
            return arrayOfNulls(size)
        }
    }
}
