/*
 * Holds an otoscope image payload: an image URL and a thumbnail URL mapped by Gson from image_url
 * and thumbnail_url, plus a timestamp. The two-argument constructor leaves the timestamp at 0,
 * while the three-argument one or setTimestamp set it. All three values go into an Android Parcel
 * as string, string, long and are read back in that order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataOtoscopeDTO implements Parcelable {

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    private long timestamp;

    public MeasureDataOtoscopeDTO(String imageUrl, String thumbnailUrl) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public MeasureDataOtoscopeDTO(String imageUrl, String thumbnailUrl, long timestamp) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.timestamp = timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        // The long comes last in the layout, so the Parcel constructor reads it after both
        // strings.
        dest.writeLong(this.timestamp);
    }

    protected MeasureDataOtoscopeDTO(Parcel in) {
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<MeasureDataOtoscopeDTO> CREATOR = new Parcelable.Creator<MeasureDataOtoscopeDTO>() {
        @Override
        public MeasureDataOtoscopeDTO createFromParcel(Parcel source) {
            return new MeasureDataOtoscopeDTO(source);
        }

        @Override
        public MeasureDataOtoscopeDTO[] newArray(int size) {
            return new MeasureDataOtoscopeDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
