/*
 * Holds a genre's id, its name and the list of audio ids that belong to it, for Gson under the
 * keys genreId, name and audioIds and for Android Parcels.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MPGenre implements Parcelable {

    @SerializedName("genreId")
    @Expose
    public long genreId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("audioIds")
    @Expose
    public List<Long> audioIds = null;

    public MPGenre() {
    }

    public MPGenre(Parcel in) {
        // The long id was written boxed by writeValue, so it is read back as a Long and unboxed,
        // and the read order must match writeToParcel.
        genreId = (Long) in.readValue(Long.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        audioIds = new ArrayList<>();
        in.readList(audioIds, Long.class.getClassLoader());
    }

    public static final Creator<MPGenre> CREATOR = new Creator<MPGenre>() {
        @Override
        public MPGenre createFromParcel(Parcel in) {
            return new MPGenre(in);
        }

        @Override
        public MPGenre[] newArray(int size) {
            return new MPGenre[size];
        }
    };

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getAudioIds() {
        return audioIds;
    }

    public void setAudioIds(List<Long> audioIds) {
        this.audioIds = audioIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(genreId);
        dest.writeValue(name);
        // The list goes last, after the id and the name, matching the constructor's readList call.
        dest.writeList(audioIds);
    }
}
