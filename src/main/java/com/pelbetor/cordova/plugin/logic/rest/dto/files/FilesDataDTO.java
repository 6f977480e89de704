/*
 * Wraps the list of FileDTO items under a JSON "data" key and parcels it as a typed list, which
 * the read side rebuilds through FileDTO.CREATOR.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilesDataDTO implements Parcelable {

    @SerializedName("data")
    private List<FileDTO> files;

    public List<FileDTO> getFiles() {
        return files;
    }

    public void setFiles(List<FileDTO> files) {
        this.files = files;
    }

    public FilesDataDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes no class names, so reader and writer must agree on the element
        // type. A null list is written as a marker.
        dest.writeTypedList(this.files);
    }

    protected FilesDataDTO(Parcel in) {
        // createTypedArrayList returns null for a list that was written as null.
        this.files = in.createTypedArrayList(FileDTO.CREATOR);
    }

    public static final Parcelable.Creator<FilesDataDTO> CREATOR = new Parcelable.Creator<FilesDataDTO>() {
        @Override
        public FilesDataDTO createFromParcel(Parcel source) {
            return new FilesDataDTO(source);
        }

        @Override
        public FilesDataDTO[] newArray(int size) {
            return new FilesDataDTO[size];
        }
    };
}
