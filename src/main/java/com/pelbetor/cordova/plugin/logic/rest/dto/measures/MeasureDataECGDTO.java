/*
 * Holds an ECG payload: integer readings keyed br, hrv, mood, rr_max, rr_min and heart_rate, a
 * long duration, and the graph samples as a list of Floats, all mapped by Gson from JSON. It is
 * written into an Android Parcel as seven primitives followed by the list, and the Parcel
 * constructor reads them back in the same order with matching int and long calls.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MeasureDataECGDTO implements Parcelable {
    @SerializedName("br")
    private int br;

    /**
     * The only long field, so it is written with writeLong and read with readLong; reading it with
     * readInt would misalign every later field.
     */
    @SerializedName("duration")
    private long duration;

    @SerializedName("hrv")
    private int hrv;

    @SerializedName("mood")
    private int mood;

    @SerializedName("rr_max")
    private int rrMax;

    @SerializedName("rr_min")
    private int rrMin;

    @SerializedName("heart_rate")
    private int heartRate;

    /**
     * Boxed Floats filled by Gson from a JSON array; the constructor and setter keep the list
     * passed in, not a copy.
     */
    @SerializedName("graph")
    private ArrayList<Float> graph;

    public MeasureDataECGDTO(int br, long duration, int hrv, int mood, int rrMax, int rrMin, int heartRate, ArrayList<Float> graph) {
        this.br = br;
        this.duration = duration;
        this.hrv = hrv;
        this.mood = mood;
        this.rrMax = rrMax;
        this.rrMin = rrMin;
        this.heartRate = heartRate;
        this.graph = graph;
    }


    public int getBr() {
        return br;
    }

    public void setBr(int br) {
        this.br = br;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public int getRrMax() {
        return rrMax;
    }

    public void setRrMax(int rrMax) {
        this.rrMax = rrMax;
    }

    public int getRrMin() {
        return rrMin;
    }

    public void setRrMin(int rrMin) {
        this.rrMin = rrMin;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this DTO.
     */
    public ArrayList<Float> getGraph() {
        return graph;
    }

    public void setGraph(ArrayList<Float> graph) {
        this.graph = graph;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.br);
        dest.writeLong(this.duration);
        dest.writeInt(this.hrv);
        dest.writeInt(this.mood);
        dest.writeInt(this.rrMax);
        dest.writeInt(this.rrMin);
        dest.writeInt(this.heartRate);
        // writeList writes the size and then each element as a tagged value.
        dest.writeList(this.graph);
    }

    protected MeasureDataECGDTO(Parcel in) {
        this.br = in.readInt();
        this.duration = in.readLong();
        this.hrv = in.readInt();
        this.mood = in.readInt();
        this.rrMax = in.readInt();
        this.rrMin = in.readInt();
        this.heartRate = in.readInt();
        // readList adds into an existing list, so a new one is made first; graph is therefore
        // never null after reading from a Parcel.
        this.graph = new ArrayList<Float>();
        in.readList(this.graph, Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<MeasureDataECGDTO> CREATOR = new Parcelable.Creator<MeasureDataECGDTO>() {
        @Override
        public MeasureDataECGDTO createFromParcel(Parcel source) {
            return new MeasureDataECGDTO(source);
        }

        @Override
        public MeasureDataECGDTO[] newArray(int size) {
            return new MeasureDataECGDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
