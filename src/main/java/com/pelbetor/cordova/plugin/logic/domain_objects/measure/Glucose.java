/*
 * Glucose reading whose mmol/L thresholds and mg/dL factor are public static fields shared by
 * every instance. Every value counts as right. The object is parcelled as its cached date followed
 * by its DTO.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

import java.util.Date;

public class Glucose extends BloodMeasure {

	/**
	 * For example, in mg/dL the high mark is 7 × 18.018 = 126.126, which formats as 126.1, and the
	 * low mark is 3.9 × 18.018 ≈ 70.3.
	 */
	public static double VALUE_HIGH = 7;

	public static double VALUE_LOW = 3.9;

	public static double VALUE_CONVERSION_RATE = 18.018;

	public static Glucose createFromDTO(BloodMeasureDTO bloodMeasureDTO) {
		return new Glucose(bloodMeasureDTO);
	}

	public Glucose() {
		// A zero value at timestamp 0, with the "user" source.
		super(0, 0);
	}

	public Glucose(double value, long timestamp) {
		super(value, timestamp);
	}

	public Glucose(BloodMeasureDTO bloodMeasureDTO){
		super(bloodMeasureDTO);
	}

	@Override
	public double getValueHigh(BloodMeasureScaleType bloodMeasureScaleType) {
		// Only the high bound has a scale-aware form; the low bound is always returned in mmol/L.
		if(BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) return getValueHigh() * getConversionRate();
		else return getValueHigh();
	}

	@Override
	public double getValueHigh() {
		return VALUE_HIGH;
	}

	@Override
	public double getValueLow() {
		return VALUE_LOW;
	}

	@Override
	public boolean isRightValue() {
		return true;
	}

	@Override
	protected double getConversionRate() {
		return VALUE_CONVERSION_RATE;
	}

	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 marks a date not yet cached, and the Parcel constructor reads fields in this same
		// order.
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
		dest.writeParcelable(this.bloodMeasureDTO, flags);
	}

	protected Glucose(Parcel in) {
		long tmpDate = in.readLong();
		this.date = tmpDate == -1 ? null : new Date(tmpDate);
		this.bloodMeasureDTO = in.readParcelable(BloodMeasureDTO.class.getClassLoader());
	}

	public static final Parcelable.Creator<Glucose> CREATOR = new Parcelable.Creator<Glucose>() {
		@Override
		public Glucose createFromParcel(Parcel source) {
			return new Glucose(source);
		}

		@Override
		public Glucose[] newArray(int size) {
			return new Glucose[size];
		}
	};
}
