/*
 * Represents one oximetry reading, saturation plus heart rate, backed by an SPO2HDTO, with lazy
 * date caching and Parcel support. A reading comes from REST data through createFromDTO or from
 * manual entry through the int constructor, which tags the source as "user". Values can be read
 * raw, formatted, or with saturation clamped to a display range. Readings sort oldest first.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;

import java.text.DecimalFormat;
import java.util.Date;

public class SPO2H implements Parcelable, Measure , Comparable<SPO2H> {

    public static final Creator<SPO2H> CREATOR = new Creator<SPO2H>() {
        @Override
        public SPO2H createFromParcel(Parcel in) {
            return new SPO2H(in);
        }

        @Override
        public SPO2H[] newArray(int size) {
            return new SPO2H[size];
        }
    };

    public static int MAX_PULSE = 220;

    public static int MIN_PULSE = 40;

    public static double PULSE_OK = 100;
    public static double OXYGEN_OK = 94;


    private SPO2HDTO sPO2HDTO;

    private Date date;

    public SPO2H(int spo2h, int heartRate, long timestamp){
        this.sPO2HDTO = SPO2HDTO.create(spo2h, heartRate, timestamp, "user");
    }

    public static SPO2H createFromDTO(SPO2HDTO dto){
        return new SPO2H(dto);
    }

    public SPO2H(SPO2HDTO dto) {
        this.sPO2HDTO = dto;
    }

    public SPO2HDTO getSPO2HDTO() {
        return sPO2HDTO;
    }

    /**
     * Builds the Date from the DTO timestamp on first call and returns the cached instance after
     * that.
     */
    public Date getDate() {
        if (date == null)
        date = new Date(sPO2HDTO.getTimestamp());
        return date;
    }

    /**
     * Clamps saturation to 85..100: 80 returns 85, 102 returns 100 and 97 stays 97. A -1
     * placeholder returns 85.
     */
    public int getSpo2hValue() {
        if (sPO2HDTO.getSpo2h() < 85) {
            return 85;
        }
        if (sPO2HDTO.getSpo2h() > 100) {
            return  100;
        }
        return sPO2HDTO.getSpo2h();
    }

    public int getHeartRateValue() {
        return sPO2HDTO.getHeartRate();
    }

    public String getFormattedSpo2h() {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(sPO2HDTO.getSpo2h());
    }

    public String getFormattedHeartRate() {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(sPO2HDTO.getHeartRate());
    }

    @Override
    public boolean isRightValue() {
        // Either condition is enough. Heart rate -1 with saturation 98 passes, but heart rate 40
        // with saturation 75 fails, because both bounds are strict.
        if (sPO2HDTO.getHeartRate() > MIN_PULSE || sPO2HDTO.getSpo2h() > 75)
            return true;
        return false;
    }

    @Override
    public int compareTo(SPO2H o) {
        return getDate().compareTo(o.getDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here the cached time is written before the DTO, and the Parcel constructor reads them in
        // that same order.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeParcelable(this.sPO2HDTO, flags);
    }

    protected SPO2H(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.sPO2HDTO = in.readParcelable(SPO2HDTO.class.getClassLoader());
    }
}
