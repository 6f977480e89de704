/*
 * Holds one pressure reading: systolic and diastolic values, a heart rate, a timestamp and a
 * source string. The three readings are annotated for snake_case JSON keys. Every value is fixed
 * at construction except timestamp, which setTimestamp can replace. Instances go into a Parcel
 * through writeToParcel and come back through CREATOR, which calls the protected Parcel
 * constructor. Both sides use the order systolic, diastolic, heart rate, timestamp, source, and
 * any mismatch would shift every field read after it.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PressureDTO implements Parcelable {

    @SerializedName("systolic_pressure")
    private int systolicPressure;

    @SerializedName("diastolic_pressure")
    private int diastolicPressure;

    @SerializedName("heart_rate")
    private int heartRate;

    private long timestamp;

    private String source;

    /**
     * Takes only primitives, so unlike the factories that take a boxed Long, it cannot receive a
     * null number. It forwards straight to the constructor.
     */
    public static PressureDTO create(int systolicPressure, int diastolicPressure, int heartRate, long timestamp, String source) {
        return new PressureDTO(systolicPressure, diastolicPressure, heartRate, timestamp, source);
    }

    public PressureDTO(int systolicPressure, int diastolicPressure, int heartRate, long timestamp, String source) {
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
        this.heartRate = heartRate;
        this.timestamp = timestamp;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.systolicPressure);
        dest.writeInt(this.diastolicPressure);
        dest.writeInt(this.heartRate);
        dest.writeLong(this.timestamp);
        // writeString accepts a null source, and readString restores it as null.
        dest.writeString(this.source);
    }

    protected PressureDTO(Parcel in) {
        this.systolicPressure = in.readInt();
        this.diastolicPressure = in.readInt();
        this.heartRate = in.readInt();
        this.timestamp = in.readLong();
        this.source = in.readString();
    }

    public static final Parcelable.Creator<PressureDTO> CREATOR = new Parcelable.Creator<PressureDTO>() {
        @Override
        public PressureDTO createFromParcel(Parcel source) {
            return new PressureDTO(source);
        }

        @Override
        public PressureDTO[] newArray(int size) {
            return new PressureDTO[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
