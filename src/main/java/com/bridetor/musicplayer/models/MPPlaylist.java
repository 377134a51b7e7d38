/*
 * Holds a playlist's name and the ids of its tracks, mapped to the JSON keys name and trackIds for
 * Gson and passable as an Android Parcelable.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MPPlaylist implements Parcelable {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("trackIds")
    @Expose
    public List<Long> trackIds = null;

    public MPPlaylist() {
    }

    public MPPlaylist(Parcel in) {
        name = (String) in.readValue(String.class.getClassLoader());
        trackIds = new ArrayList<>();
        in.readList(trackIds, Long.class.getClassLoader());
    }

    public static final Creator<MPPlaylist> CREATOR = new Creator<MPPlaylist>() {
        @Override
        public MPPlaylist createFromParcel(Parcel in) {
            return new MPPlaylist(in);
        }

        @Override
        public MPPlaylist[] newArray(int size) {
            return new MPPlaylist[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(List<Long> trackIds) {
        this.trackIds = trackIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name goes first, then the id list, the order in which the Parcel constructor reads
        // them.
        dest.writeValue(name);
        dest.writeList(trackIds);
    }
}
