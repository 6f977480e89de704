/*
 * Holds the spo2h value and the heart rate as ints, plus a timestamp and a source string. spo2h
 * and heart rate are annotated for JSON keys. Every field has a setter, so an instance can be
 * changed after it is created or rebuilt from a Parcel. writeToParcel and the protected Parcel
 * constructor both use the order spo2h, heart rate, timestamp, source, and CREATOR connects the
 * Parcel constructor to Android.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SPO2HDTO implements Parcelable {

    @SerializedName("spo2h")
    private int spo2h;

    @SerializedName("heart_rate")
    private int heartRate;

    private long timestamp;

    private String source;

    /**
     * The timestamp arrives as a boxed Long and is unboxed when passed to the constructor, so a
     * null timestamp throws NullPointerException. spo2h and heartRate are primitives and cannot be
     * null.
     */
    public static SPO2HDTO create(int spo2h, int heartRate, Long timestamp, String source) {
        return new SPO2HDTO(spo2h, heartRate, timestamp, source);
    }

    public SPO2HDTO(int spo2h, int heartRate, long timestamp, String source) {
        this.spo2h = spo2h;
        this.heartRate = heartRate;
        this.timestamp = timestamp;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getSpo2h() {
        return spo2h;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSpo2h(int spo2h) {
        this.spo2h = spo2h;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.spo2h);
        dest.writeInt(this.heartRate);
        dest.writeLong(this.timestamp);
        dest.writeString(this.source);
    }

    protected SPO2HDTO(Parcel in) {
        this.spo2h = in.readInt();
        this.heartRate = in.readInt();
        this.timestamp = in.readLong();
        this.source = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild instances. newArray only allocates
     * a typed array of the requested size.
     */
    public static final Parcelable.Creator<SPO2HDTO> CREATOR = new Parcelable.Creator<SPO2HDTO>() {
        @Override
        public SPO2HDTO createFromParcel(Parcel source) {
            return new SPO2HDTO(source);
        }

        @Override
        public SPO2HDTO[] newArray(int size) {
            return new SPO2HDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
