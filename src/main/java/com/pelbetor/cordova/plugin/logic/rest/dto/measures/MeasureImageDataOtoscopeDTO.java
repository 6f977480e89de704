/*
 * Holds two strings for an otoscope image entry, binaries and name, bound by Gson to the JSON keys
 * "binaries" and "name". It has setters for both and Parcelable support, so it can cross Android
 * component boundaries.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureImageDataOtoscopeDTO implements Parcelable {

    public static final Creator<MeasureImageDataOtoscopeDTO> CREATOR = new Creator<MeasureImageDataOtoscopeDTO>() {
        @Override
        public MeasureImageDataOtoscopeDTO createFromParcel(Parcel source) {
            return new MeasureImageDataOtoscopeDTO(source);
        }

        @Override
        public MeasureImageDataOtoscopeDTO[] newArray(int size) {
            return new MeasureImageDataOtoscopeDTO[size];
        }
    };
    //region Private vars
    @SerializedName("binaries")
    private String binaries;
    @SerializedName("name")
    private String name;
    //endregion

    //region Constructor
    public MeasureImageDataOtoscopeDTO(String binaries, String name) {
        // Both values are stored as given, nulls included; writeString and readString carry a null
        // through a parcel.
        this.binaries = binaries;
        this.name = name;
    }

    //endregion

    //region Getters and setters
    public String getBinaries() {
        return binaries;
    }

    public void setBinaries(String binaries) {
        this.binaries = binaries;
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
    //endregion

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // binaries is written before name, and the Parcel constructor reads them in that same
        // order. Swapping either side swaps the two values without raising any error.
        dest.writeString(this.binaries);
        dest.writeString(this.name);
    }

    protected MeasureImageDataOtoscopeDTO(Parcel in) {
        this.binaries = in.readString();
        this.name = in.readString();
    }
    //endregion
}
