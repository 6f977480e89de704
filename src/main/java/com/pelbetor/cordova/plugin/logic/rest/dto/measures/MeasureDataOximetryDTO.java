/*
 * Holds a pulse oximetry payload, saturation and heart rate as nullable Doubles that Gson maps
 * from saturation and heart_rate, and passes it through an Android Parcel in that order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataOximetryDTO implements Parcelable {

    @SerializedName("saturation")
    private Double saturation;

    @SerializedName("heart_rate")
    private Double heartRate;

    /**
     * Arguments follow the Parcel order, saturation then heart rate.
     */
    public MeasureDataOximetryDTO(Double saturation, Double heartRate) {
        this.saturation = saturation;
        this.heartRate = heartRate;
    }

    public Double getSaturation() {
        return saturation;
    }

    public void setSaturation(Double saturation) {
        this.saturation = saturation;
    }

    public Double getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Double heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and accepts null, so an unknown saturation or
        // heart rate comes back as null rather than 0.
        dest.writeValue(saturation);
        dest.writeValue(heartRate);
    }

    protected MeasureDataOximetryDTO(Parcel in) {
        // readValue returns Object, so each result is cast to Double; the order must match
        // writeToParcel.
        this.saturation = (Double) in.readValue(Double.class.getClassLoader());
        this.heartRate = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<MeasureDataOximetryDTO> CREATOR = new Parcelable.Creator<MeasureDataOximetryDTO>() {
        @Override
        public MeasureDataOximetryDTO createFromParcel(Parcel source) {
            return new MeasureDataOximetryDTO(source);
        }

        @Override
        public MeasureDataOximetryDTO[] newArray(int size) {
            return new MeasureDataOximetryDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
