/*
 * Holds a set of integer metrics (RR max and min, heart rate, hrv, mood, br), a float wave list, a
 * duration and a timestamp, each annotated for a snake_case JSON key except timestamp. An instance
 * can come from the no-arg constructor followed by setters, from the full constructor or create,
 * or from a Parcel through CREATOR. getFormatMood turns the raw mood score into a MoodTypeDTO
 * band. writeToParcel and the Parcel constructor share one field order with the wave list in the
 * middle, so a new field must be added at the same position in both.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.types.MoodTypeDTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ECGDTO implements Parcelable {

    @SerializedName("rr_max")
    private int rrMax;

    @SerializedName("rr_min")
    private int rrMin;

    @SerializedName("heart_rate")
    private int heartRate;

    @SerializedName("hrv")
    private int hrv;

    @SerializedName("mood")
    private int mood;

    @SerializedName("br")
    private int br;

    @SerializedName("wave")
    private ArrayList<Float> wave;

    @SerializedName("duration")
    private long duration;

    private long timestamp;

    /**
     * Only forwards its arguments to the full constructor, which stores the given wave list
     * reference as is, so later changes to that list show through getWave.
     */
    public static ECGDTO create(
            int rrMax,
            int rrMin,
            int heartRate,
            int hrv,
            int mood,
            int br,
            ArrayList<Float> wave,
            long duration,
            long timestamp) {
        return new ECGDTO(rrMax, rrMin, heartRate, hrv, mood, br, wave, duration, timestamp);
    }

    /**
     * Leaves every number at 0 and wave null until the setters run. With mood at 0, getFormatMood
     * returns NONE.
     */
    public ECGDTO() {
    }

    public ECGDTO(
            int rrMax,
            int rrMin,
            int heartRate,
            int hrv,
            int mood,
            int br,
            ArrayList<Float> wave,
            long duration,
            long timestamp) {
        this.rrMax = rrMax;
        this.rrMin = rrMin;
        this.heartRate = heartRate;
        this.hrv = hrv;
        this.mood = mood;
        this.br = br;
        this.wave = wave;
        this.duration = duration;
        this.timestamp = timestamp;
    }

    public void setWave(ArrayList<Float> wave) {
        this.wave = wave;
    }

    public ArrayList<Float> getWave() {
        return wave;
    }

    public void setRrMax(int rrMax) {
        this.rrMax = rrMax;
    }

    public void setRrMin(int rrMin) {
        this.rrMin = rrMin;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public void setBr(int br) {
        this.br = br;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRrMax() {
        return rrMax;
    }

    public int getRrMin() {
        return rrMin;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getHrv() {
        return hrv;
    }

    public int getMood() {
        return mood;
    }

    /**
     * Splits 1..100 into five bands 20 wide, each excluding its lower bound and including its
     * upper bound. For example, 20 gives CALM, 21 gives RELAXED, 60 gives BALANCED and 100 gives
     * AGITATED_ANXIETY_EXCITED. A mood of 0, any negative value and anything above 100 fall
     * through to NONE.
     */
    public MoodTypeDTO getFormatMood() {
        if (mood > 0 && mood <= 20) {
            return MoodTypeDTO.CALM;
        }
        if (mood > 20 && mood <= 40) {
            return MoodTypeDTO.RELAXED;
        }
        if (mood > 40 && mood <= 60) {
            return MoodTypeDTO.BALANCED;
        }
        if (mood > 60 && mood <= 80) {
            return MoodTypeDTO.MOTIVATED;
        }
        if (mood > 80 && mood <= 100) {
            return MoodTypeDTO.AGITATED_ANXIETY_EXCITED;
        }
        return MoodTypeDTO.NONE;
    }

    public int getBr() {
        return br;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rrMax);
        dest.writeInt(this.rrMin);
        dest.writeInt(this.heartRate);
        dest.writeInt(this.hrv);
        dest.writeInt(this.mood);
        dest.writeInt(this.br);
        // The wave list goes between the six ints and the two longs, and the Parcel constructor
        // reads it back at the same position.
        dest.writeList(this.wave);
        dest.writeLong(this.duration);
        dest.writeLong(this.timestamp);
    }

    protected ECGDTO(Parcel in) {
        this.rrMax = in.readInt();
        this.rrMin = in.readInt();
        this.heartRate = in.readInt();
        this.hrv = in.readInt();
        this.mood = in.readInt();
        this.br = in.readInt();
        // A fresh list is allocated before reading, so an object rebuilt from a Parcel never has a
        // null wave, even when the written object had one.
        this.wave = new ArrayList<>();
        // Float's class loader is passed so that readList can resolve the boxed Float elements
        // that writeList stored.
        in.readList(this.wave, Float.class.getClassLoader());
        this.duration = in.readLong();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<ECGDTO> CREATOR = new Parcelable.Creator<ECGDTO>() {
        @Override
        public ECGDTO createFromParcel(Parcel source) {
            return new ECGDTO(source);
        }

        @Override
        public ECGDTO[] newArray(int size) {
            return new ECGDTO[size];
        }
    };
}
