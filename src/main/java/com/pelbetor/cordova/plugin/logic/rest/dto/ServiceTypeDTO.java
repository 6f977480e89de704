/*
 * Keeps the raw "type" string as Gson reads it, maps it to VideoServiceType only when asked, and
 * passes that same string through a Parcel.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.types.VideoServiceType;
import com.google.gson.annotations.SerializedName;

/**
 * The video service of a call; "type" is the wire value ("opentok", "twilio").
 */
public class ServiceTypeDTO implements Parcelable {

    @SerializedName("type")
    private String type;

    public ServiceTypeDTO() {
    }

    public VideoServiceType getType() {
        // The lookup runs on every call. What a null or unknown type yields depends on
        // VideoServiceType.findByType.
        return VideoServiceType.findByType(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the raw string, not the mapped enum, so the mapping runs again after
        // unparcelling.
        dest.writeString(this.type);
    }

    protected ServiceTypeDTO(Parcel in) {
        this.type = in.readString();
    }

    public static final Parcelable.Creator<ServiceTypeDTO> CREATOR = new Parcelable.Creator<ServiceTypeDTO>() {
        @Override
        public ServiceTypeDTO createFromParcel(Parcel source) {
            return new ServiceTypeDTO(source);
        }

        @Override
        public ServiceTypeDTO[] newArray(int size) {
            return new ServiceTypeDTO[size];
        }
    };
}
