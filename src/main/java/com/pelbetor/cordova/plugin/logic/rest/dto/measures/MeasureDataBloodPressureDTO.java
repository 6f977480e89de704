/*
 * Holds the blood pressure payload, systolic, diastolic and heart rate as nullable Doubles that
 * Gson maps from systolic, diastolic and heart_rate. It is written into and read from an Android
 * Parcel as three tagged values in that order, so a missing reading survives the round trip as
 * null.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataBloodPressureDTO implements Parcelable {

    /**
     * Boxed Double, so it can be null when no value is known.
     */
    @SerializedName("systolic")
    private Double systolic;

    @SerializedName("diastolic")
    private Double diastolic;

    @SerializedName("heart_rate")
    private Double heartRate;

    /**
     * Arguments come in the same order as the Parcel layout.
     */
    public MeasureDataBloodPressureDTO(Double systolic, Double diastolic, Double heartRate) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.heartRate = heartRate;
    }

    public Double getSystolic() {
        return systolic;
    }

    public void setSystolic(Double systolic) {
        this.systolic = systolic;
    }

    public Double getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(Double diastolic) {
        this.diastolic = diastolic;
    }

    public Double getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Double heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before each value and accepts null; the reader must take
        // the three values in this same order.
        dest.writeValue(systolic);
        dest.writeValue(diastolic);
        dest.writeValue(heartRate);
    }

    protected MeasureDataBloodPressureDTO(Parcel in) {
        // readValue returns Object, hence the cast to Double.
        this.systolic = (Double) in.readValue(Double.class.getClassLoader());
        this.diastolic = (Double) in.readValue(Double.class.getClassLoader());
        this.heartRate = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<MeasureDataBloodPressureDTO> CREATOR = new Parcelable.Creator<MeasureDataBloodPressureDTO>() {
        @Override
        public MeasureDataBloodPressureDTO createFromParcel(Parcel source) {
            return new MeasureDataBloodPressureDTO(source);
        }

        @Override
        public MeasureDataBloodPressureDTO[] newArray(int size) {
            return new MeasureDataBloodPressureDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
