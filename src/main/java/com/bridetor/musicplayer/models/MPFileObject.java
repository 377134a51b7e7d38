/*
 * Holds a file path and a display name, mapped to JSON keys of the same names for Gson, and
 * written to and read from an Android Parcel in a fixed order.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MPFileObject implements Parcelable {

    @SerializedName("filePath")
    @Expose
    public String filePath;
    @SerializedName("name")
    @Expose
    public String name;

    public MPFileObject() {
    }

    /**
     * Reads filePath and then name, the same order writeToParcel writes them; reordering either
     * side swaps the two strings.
     */
    public MPFileObject(Parcel in) {
        filePath = (String) in.readValue(Long.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<MPFileObject> CREATOR = new Creator<MPFileObject>() {
        @Override
        public MPFileObject createFromParcel(Parcel in) {
            return new MPFileObject(in);
        }

        @Override
        public MPFileObject[] newArray(int size) {
            return new MPFileObject[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values go through writeValue, which tags each with its type so that null strings
        // also survive the round trip.
        dest.writeValue(filePath);
        dest.writeValue(name);
    }
}
