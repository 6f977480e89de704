/*
 * Uric acid blood measure built on BloodMeasure. It supplies the reference range, the unit suffix
 * and the rate that converts the base scale to the MG scale. Values and bounds are held in the
 * base unit, and getValueHigh scales the upper bound only when MG is requested. The inherited date
 * and DTO fields are parceled here in a fixed order.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

import java.util.Date;

public class UricAcid extends BloodMeasure {

    /**
     * Reference range in the base unit.
     */
    public static double VALUE_LOW = 200;
    public static double VALUE_HIGH = 430;

    /**
     * Multiplier that converts the base unit to the MG scale.
     */
    public static double VALUE_CONVERSION_RATE = 0.0168;

    public static UricAcid createFromDTO(BloodMeasureDTO bloodMeasureDTO) {
        return new UricAcid(bloodMeasureDTO);
    }

    public UricAcid() {
        // Both the value and the timestamp start at zero.
        super(0, 0);
    }

    public UricAcid(double value, long timestamp) {
        super(value, timestamp);
    }

    public UricAcid(BloodMeasureDTO bloodMeasureDTO) {
        super(bloodMeasureDTO);
    }

    protected String getMeasureScale() {
        // The leading space lets the suffix follow a number directly.
        return " \u03bcmol/L";
    }

    protected double getConversionRate() {
        return VALUE_CONVERSION_RATE;
    }

    public double getValueHigh(BloodMeasureScaleType bloodMeasureScaleType) {
        if (BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) {
            // For MG, the bound 430 becomes 430 * 0.0168 = 7.224. Any other scale, including null,
            // returns 430 unchanged.
            return getValueHigh() * getConversionRate();
        } else {
            return getValueHigh();
        }
    }

    public double getValueHigh() {
        return VALUE_HIGH;
    }

    public double getValueLow() {
        return VALUE_LOW;
    }

    public boolean isRightValue() {
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a date that has not been built and is read back as null. The DTO follows, and
        // the Parcel constructor reads in the same order.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeParcelable(this.bloodMeasureDTO, flags);
    }

    protected UricAcid(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.bloodMeasureDTO = in.readParcelable(BloodMeasureDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<UricAcid> CREATOR = new Parcelable.Creator<UricAcid>() {
        public UricAcid createFromParcel(Parcel source) {
            return new UricAcid(source);
        }

        public UricAcid[] newArray(int size) {
            return new UricAcid[size];
        }
    };
}
