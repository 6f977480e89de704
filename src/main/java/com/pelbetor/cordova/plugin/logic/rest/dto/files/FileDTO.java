/*
 * Holds one string field read by Gson and passes it unchanged through a Parcel.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A file sent inline: "binaries" holds its Base64 content.
 */
public class FileDTO implements Parcelable {

    @SerializedName("binaries")
    private String binaries;

    public FileDTO() {
    }

    /**
     * Returned as the encoded string; nothing here decodes it.
     */
    public String getBinaries() {
        return binaries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole content goes into the Parcel as one string, so the parcel grows with the file.
        dest.writeString(this.binaries);
    }

    protected FileDTO(Parcel in) {
        // Reads the single string that writeToParcel wrote.
        this.binaries = in.readString();
    }

    public static final Parcelable.Creator<FileDTO> CREATOR = new Parcelable.Creator<FileDTO>() {
        @Override
        public FileDTO createFromParcel(Parcel source) {
            return new FileDTO(source);
        }

        @Override
        public FileDTO[] newArray(int size) {
            return new FileDTO[size];
        }
    };
}
