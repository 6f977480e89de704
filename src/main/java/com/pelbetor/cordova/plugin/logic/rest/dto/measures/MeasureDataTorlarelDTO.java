/*
 * Wraps one external identifier, which Gson maps from the JSON key external_id, and passes it
 * through an Android Parcel as a single string.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataTorlarelDTO implements Parcelable {

    @SerializedName("external_id")
    private String externalId;

    /**
     * Stores the identifier as given; null is allowed and parcels as null.
     */
    public MeasureDataTorlarelDTO(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole Parcel layout is this one string; writeString accepts null, and the
        // constructor's readString returns it as null.
        dest.writeString(this.externalId);
    }

    protected MeasureDataTorlarelDTO(Parcel in) {
        this.externalId = in.readString();
    }

    public static final Parcelable.Creator<MeasureDataTorlarelDTO> CREATOR = new Parcelable.Creator<MeasureDataTorlarelDTO>() {
        @Override
        public MeasureDataTorlarelDTO createFromParcel(Parcel source) {
            return new MeasureDataTorlarelDTO(source);
        }

        @Override
        public MeasureDataTorlarelDTO[] newArray(int size) {
            return new MeasureDataTorlarelDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
