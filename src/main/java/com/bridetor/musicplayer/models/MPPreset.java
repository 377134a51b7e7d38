/*
 * Adds a list of short band levels, stored under the JSON key bandLevels, to the preset name,
 * position and number it inherits from MPSpinnerPreset.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MPPreset extends MPSpinnerPreset implements Parcelable {

    @SerializedName("bandLevels")
    @Expose
    public List<Short> bandLevels = null;

    public MPPreset() {
    }

    /**
     * This constructor and writeToParcel handle the inherited fields, then bandLevels. After
     * unparcelling it is a new list, while the no-arg constructor leaves it null.
     */
    public MPPreset(Parcel in) {
        // The parent's three values come first in the parcel, so they must be read before the band
        // list.
        super(in);
        bandLevels = new ArrayList<>();
        in.readList(bandLevels, Integer.class.getClassLoader());
    }

    public static final Creator<MPPreset> CREATOR = new Creator<MPPreset>() {
        @Override
        public MPPreset createFromParcel(Parcel in) {
            return new MPPreset(in);
        }

        @Override
        public MPPreset[] newArray(int size) {
            return new MPPreset[size];
        }
    };

    public List<Short> getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(List<Short> bandLevels) {
        this.bandLevels = bandLevels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written before the band list, the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeList(bandLevels);
    }
}
