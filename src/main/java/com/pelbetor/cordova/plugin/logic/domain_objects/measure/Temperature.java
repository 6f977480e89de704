/*
 * Wraps a TemperatureDTO as a measure and adds plausibility and stability checks plus a display
 * format. The Date is derived lazily from the DTO timestamp and cached, and it drives ordering,
 * equality and hashing. The value-and-timestamp constructor tags the DTO source as "user".
 * Instances cross component boundaries as Parcelables.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Temperature reading. Ordering, equality and hash use only the timestamp, as in TorlarelData.
 */
public class Temperature implements Parcelable, Measure, Comparable<Temperature> {

    public static double TEMPERATURE_FEVER = 37.4;
    /**
     * Bounds used by isRightValue; both are inclusive.
     */
    private static double MIN_TEMPERATURE = 34.5;
    private static double MAX_TEMPERATURE = 42.5;


    private Date date = null;
    private TemperatureDTO temperatureDTO;

    public static Temperature createFromDTO(TemperatureDTO temperatureDTO) {
        return new Temperature(temperatureDTO);
    }

    public Temperature(TemperatureDTO temperatureDTO) {
        this.temperatureDTO = temperatureDTO;
    }

    public Temperature(double value, long timestamp) {
        this.temperatureDTO = TemperatureDTO.create(value, timestamp, "user");
    }

    public TemperatureDTO getTemperatureDTO() {
        return temperatureDTO;
    }

    public String getFormattedTemperature() {
        // Formats to one decimal place with at least one integer digit, so 37.46 shows as 37.5.
        DecimalFormat temperatureFormat = new DecimalFormat("#0.0");
        return temperatureFormat.format(this.temperatureDTO.getValue());
    }

    public double getValue() {
        return temperatureDTO.getValue();
    }

    public boolean isRightValue() {
        // True for values from 34.5 to 42.5 inclusive, so 34.5 passes and 42.6 fails.
        return !(this.temperatureDTO.getValue() < MIN_TEMPERATURE || this.temperatureDTO.getValue() > MAX_TEMPERATURE);
    }

    /**
     * A reading is stable when it lies within plus or minus margin of the previous reading,
     * inclusive. With no previous reading, the result is always true.
     */
    public boolean isStableValue(Temperature lastTemperature, double margin) {
        if (lastTemperature == null) {
            return true;
        }
        // Example: a last reading of 37.0 with margin 0.2 accepts 36.8 to 37.2, so 37.3 returns
        // false.
        if (this.temperatureDTO.getValue() > lastTemperature.getValue() + margin ||
                this.temperatureDTO.getValue() < lastTemperature.getValue() - margin) {
            return false;
        } else {
            return true;
        }
    }


    public Date getDate() {
        if (date == null) {
            date = new Date(temperatureDTO.getTimestamp());
        }
        return date;
    }

    public int compareTo(Temperature temperature) {
        // Sorts ascending by time, so the oldest reading comes first.
        return getDate().compareTo(temperature.getDate());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Temperature))
            return false;

        Temperature that = (Temperature) o;

        return getDate().equals(that.getDate());
    }

    @Override
    public int hashCode() {
        return getDate().hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // -1 means the date has not been built yet; on reading it back, date stays null and
        // getDate recomputes it. The order, date then DTO, must match the Parcel constructor.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeParcelable(this.temperatureDTO, flags);
    }

    protected Temperature(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate != -1 ? new Date(tmpDate) : null;
        this.temperatureDTO = in.readParcelable(TemperatureDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<Temperature> CREATOR = new Parcelable.Creator<Temperature>() {
        public Temperature createFromParcel(Parcel source) {
            return new Temperature(source);
        }

        public Temperature[] newArray(int size) {
            return new Temperature[size];
        }
    };
}
