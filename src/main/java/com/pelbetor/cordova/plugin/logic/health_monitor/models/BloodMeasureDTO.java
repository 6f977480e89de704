/*
 * Holds one floating-point reading together with its timestamp, a source string and a final flag.
 * Gson writes the annotated fields under the keys "value" and "final". The class implements
 * Parcelable, so it can be written to and rebuilt from an Android Parcel. The static create takes
 * a boxed Double and Long and unboxes them when calling the constructor, so a null value or
 * timestamp throws NullPointerException.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BloodMeasureDTO implements Parcelable {

    @SerializedName("value")
    private double value;

    private long timestamp;

    private String source;

    @SerializedName("final")
    private boolean finalValue = false;

    public static BloodMeasureDTO create(Double value, Long timestamp, String source) {
        return new BloodMeasureDTO(value, timestamp, source);
    }

    public BloodMeasureDTO(double value, long timestamp, String source) {
        this.value = value;
        this.timestamp = timestamp;
        this.source = source;
    }

    public double getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setFinalValue(boolean finalValue) {
        this.finalValue = finalValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.value);
        // The flag travels as one byte: 1 for true, 0 for false. The Parcel constructor treats any
        // nonzero byte as true, and it must read value, flag, source and timestamp in exactly the
        // order they are written here.
        dest.writeByte(this.finalValue ? (byte) 1 : (byte) 0);
        dest.writeString(this.source);
        dest.writeLong(this.timestamp);
    }

    protected BloodMeasureDTO(Parcel in) {
        this.value = in.readDouble();
        this.finalValue = in.readByte() != 0;
        this.source = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Creator<BloodMeasureDTO> CREATOR = new Creator<BloodMeasureDTO>() {
        @Override
        public BloodMeasureDTO createFromParcel(Parcel source) {
            return new BloodMeasureDTO(source);
        }

        @Override
        public BloodMeasureDTO[] newArray(int size) {
            return new BloodMeasureDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
