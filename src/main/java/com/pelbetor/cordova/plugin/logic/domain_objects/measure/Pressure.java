/*
 * Represents one blood-pressure reading backed by a PressureDTO that holds systolic pressure,
 * diastolic pressure, heart rate, timestamp and source. A reading comes either from REST data
 * through createFromDTO or from manual entry through the int constructor. The Date is built lazily
 * from the DTO timestamp and cached. Parcelling writes the DTO first, then the cached time or -1,
 * and the Parcel constructor reads them in that order. Readings sort oldest first.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;

import java.text.DecimalFormat;
import java.util.Date;

public class Pressure implements Parcelable, Measure , Comparable<Pressure> {

    public static int SYSTOLIC_OK = 140;
    public static int DIASTOLIC_OK = 90;

    public static final Creator<Pressure> CREATOR = new Creator<Pressure>() {
        @Override
        public Pressure createFromParcel(Parcel in) {
            return new Pressure(in);
        }

        @Override
        public Pressure[] newArray(int size) {
            return new Pressure[size];
        }
    };

    private PressureDTO pressureDTO;

    private Date date;

    public static Pressure createFromDTO(PressureDTO pressureDTO){
        return new Pressure(pressureDTO);
    }

    public Pressure(PressureDTO pressureDTO) {
        this.pressureDTO = pressureDTO;
    }

    /**
     * For manual entry, -1 goes in the third slot, which PressureList fills with heart rate, and
     * "user" goes where PressureList passes the source path.
     */
    public Pressure(int systolic, int diastolic, long timestamp) {
        this.pressureDTO = new PressureDTO(systolic, diastolic, -1, timestamp, "user");
    }

    public PressureDTO getPressureDTO() {
        return pressureDTO;
    }

    public Date getDate() {
        // Caches the Date on first call, so later calls return the same instance.
        if (date == null)
            date = new Date(pressureDTO.getTimestamp());
        return date;
    }

    public String getFormattedSystolicPressure() {
        // The pattern "#" prints the integer with no fraction digits and no grouping, so 120 gives
        // "120".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(pressureDTO.getSystolicPressure());
    }

    public String getFormattedDiastolicPressure() {
        DecimalFormat df = new DecimalFormat("#");
        return df.format(pressureDTO.getDiastolicPressure());
    }

    public int getSystolicPressure() {
        return pressureDTO.getSystolicPressure();
    }

    public int getDiastolicPressure() {
        return pressureDTO.getDiastolicPressure();
    }

    public String getFormattedHeartRate() {
        // A missing heart rate, stored as -1, prints as "-1".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(pressureDTO.getHeartRate());
    }


    @Override
    public int compareTo(Pressure pressure) {
        // Ascending order: a timestamp of 1000 sorts before 2000.
        return getDate().compareTo(pressure.getDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isRightValue() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pressureDTO, flags);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected Pressure(Parcel in) {
        this.pressureDTO = in.readParcelable(PressureDTO.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }
}
