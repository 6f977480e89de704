/*
 * Holds a stethoscope audio payload as three strings, binaries, name and a type code, which Gson
 * maps from the JSON keys binaries, name and stethoscope_type_code. The object can also travel
 * through an Android Parcel, where writeToParcel and the Parcel constructor both use the order
 * binaries, name, type.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureAudioDataStethoscopeDTO implements Parcelable {

    @SerializedName("binaries")
    private String binaries;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key stethoscope_type_code fills the Java field named type.
     */
    @SerializedName("stethoscope_type_code")
    private String type;

    /**
     * Arguments come as binaries, type, name, which is not the Parcel order; take care when
     * passing them by position.
     */
    public MeasureAudioDataStethoscopeDTO(String binaries, String type, String name) {
        this.binaries = binaries;
        this.type = type;
        this.name = name;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so any of the three may be
        // absent without shifting the layout.
        dest.writeString(this.binaries);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    protected MeasureAudioDataStethoscopeDTO(Parcel in) {
        this.binaries = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<MeasureAudioDataStethoscopeDTO> CREATOR = new Parcelable.Creator<MeasureAudioDataStethoscopeDTO>() {
        @Override
        public MeasureAudioDataStethoscopeDTO createFromParcel(Parcel source) {
            return new MeasureAudioDataStethoscopeDTO(source);
        }

        @Override
        public MeasureAudioDataStethoscopeDTO[] newArray(int size) {
            return new MeasureAudioDataStethoscopeDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
