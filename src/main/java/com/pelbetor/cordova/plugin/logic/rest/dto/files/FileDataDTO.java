/*
 * Wraps one FileDTO under a JSON "data" key and parcels it as a nested Parcelable.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDataDTO implements Parcelable {

    /**
     * No setter exists, so the field is filled by Gson or by the Parcel constructor.
     */
    @SerializedName("data")
    private FileDTO fileDTO;

    public FileDataDTO() {
    }

    public FileDTO getFileDTO() {
        return fileDTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name with the data, and readParcelable resolves it
        // through the FileDTO class loader on the way back.
        dest.writeParcelable(this.fileDTO, flags);
    }

    protected FileDataDTO(Parcel in) {
        this.fileDTO = in.readParcelable(FileDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<FileDataDTO> CREATOR = new Parcelable.Creator<FileDataDTO>() {
        @Override
        public FileDataDTO createFromParcel(Parcel source) {
            return new FileDataDTO(source);
        }

        @Override
        public FileDataDTO[] newArray(int size) {
            return new FileDataDTO[size];
        }
    };
}
