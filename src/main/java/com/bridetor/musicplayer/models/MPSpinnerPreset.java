/*
 * Holds a preset's name, position and number, mapped to Gson keys of the same names and passed
 * between components as a Parcelable. Its parcel layout also starts MPPreset's, which writes and
 * reads these three values before its own band list.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MPSpinnerPreset implements Parcelable {

    @SerializedName("presetName")
    @Expose
    public String presetName;
    @SerializedName("position")
    @Expose
    public int position;
    @SerializedName("presetNumber")
    @Expose
    public int presetNumber;

    public MPSpinnerPreset() {
    }

    /**
     * Reads presetNumber, presetName and position, the order writeToParcel uses rather than the
     * declaration order; the two ints come back as boxed Integers and are unboxed.
     */
    public MPSpinnerPreset(Parcel in) {
        presetNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        presetName = (String) in.readValue(String.class.getClassLoader());
        position = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<MPSpinnerPreset> CREATOR = new Creator<MPSpinnerPreset>() {
        @Override
        public MPSpinnerPreset createFromParcel(Parcel in) {
            return new MPSpinnerPreset(in);
        }

        @Override
        public MPSpinnerPreset[] newArray(int size) {
            return new MPSpinnerPreset[size];
        }
    };

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPresetNumber() {
        return presetNumber;
    }

    public void setPresetNumber(int presetNumber) {
        this.presetNumber = presetNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order needs the same change in the Parcel constructor; MPPreset writes its
        // band list right after these three values.
        dest.writeValue(presetNumber);
        dest.writeValue(presetName);
        dest.writeValue(position);
    }
}
