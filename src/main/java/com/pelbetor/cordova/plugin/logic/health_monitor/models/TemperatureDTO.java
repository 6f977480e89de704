/*
 * Holds one floating-point reading with a timestamp, a source string and a final flag. It has the
 * same fields, JSON keys ("value", "final") and Parcel order as BloodMeasureDTO, plus
 * setTimestamp. create unboxes its Double and Long arguments, so a null for either throws
 * NullPointerException. writeToParcel stores value, flag byte, source and timestamp, and the
 * Parcel constructor reads them back in that order.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TemperatureDTO implements Parcelable {


    @SerializedName("value")
    private double value;

    private long timestamp;

    private String source;

    /**
     * Defaults to false and is set only through setFinalValue; no constructor or getter touches
     * it.
     */
    @SerializedName("final")
    private boolean finalValue = false;

    public static TemperatureDTO create(Double value, Long timestamp, String source) {
        return new TemperatureDTO(value, timestamp, source);
    }

    public TemperatureDTO(double value, long timestamp, String source) {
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

    /**
     * The only setter besides setFinalValue, so the reading and the source stay fixed after
     * construction.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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
        dest.writeByte(this.finalValue ? (byte) 1 : (byte) 0);
        dest.writeString(this.source);
        dest.writeLong(this.timestamp);
    }

    protected TemperatureDTO(Parcel in) {
        this.value = in.readDouble();
        // Any nonzero byte counts as true; writeToParcel writes 1 or 0.
        this.finalValue = in.readByte() != 0;
        this.source = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<TemperatureDTO> CREATOR = new Parcelable.Creator<TemperatureDTO>() {
        @Override
        public TemperatureDTO createFromParcel(Parcel source) {
            return new TemperatureDTO(source);
        }

        @Override
        public TemperatureDTO[] newArray(int size) {
            return new TemperatureDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
