/*
 * Holds one path string read by Gson and passes it through a Parcel unchanged, null included.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A category reference such as a measure's source ("user", "device") or a video call status path.
 */
public class CategoryDTO implements Parcelable {

    @SerializedName("path")
    private String path;

    public CategoryDTO() {
    }

    /**
     * Returned as received; null when the JSON had no "path".
     */
    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    protected CategoryDTO(Parcel in) {
        // Reads the single string that writeToParcel wrote.
        this.path = in.readString();
    }

    public static final Parcelable.Creator<CategoryDTO> CREATOR = new Parcelable.Creator<CategoryDTO>() {
        @Override
        public CategoryDTO createFromParcel(Parcel source) {
            return new CategoryDTO(source);
        }

        @Override
        public CategoryDTO[] newArray(int size) {
            return new CategoryDTO[size];
        }
    };
}
