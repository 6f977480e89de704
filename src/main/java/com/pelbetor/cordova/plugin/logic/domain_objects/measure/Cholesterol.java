/*
 * Cholesterol reading whose thresholds and mmol/L to mg/dL factor are public static fields, so
 * changing one affects every instance. Every value counts as right. The object is parcelled as its
 * cached date followed by its DTO.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

import java.util.Date;

public class Cholesterol extends BloodMeasure {

	public static double VALUE_HIGH = 6.206;

	public static double VALUE_LOW = 1.034;

	public static double VALUE_CONVERSION_RATE = 38.67;

	public static Cholesterol createFromDTO(BloodMeasureDTO bloodMeasureDTO) {
		return new Cholesterol(bloodMeasureDTO);
	}

	public Cholesterol() {
		// A zero value at timestamp 0, with the "user" source.
		super(0, 0);
	}

	public Cholesterol(double value, long timestamp) {
		super(value,timestamp);
	}

	public Cholesterol(BloodMeasureDTO bloodMeasureDTO){
		super(bloodMeasureDTO);
	}

	@Override
	protected double getConversionRate() {
		return VALUE_CONVERSION_RATE;
	}

	@Override
	public double getValueHigh(BloodMeasureScaleType bloodMeasureScaleType) {
		// For example, the high mark in mg/dL is 6.206 × 38.67 ≈ 239.99.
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

	//Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A date not yet cached is written as -1, and the Parcel constructor must read fields in
		// this same order.
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
		dest.writeParcelable(this.bloodMeasureDTO, flags);
	}

	protected Cholesterol(Parcel in) {
		long tmpDate = in.readLong();
		// -1 restores as a null date, which getDate rebuilds from the DTO on demand.
		this.date = tmpDate == -1 ? null : new Date(tmpDate);
		this.bloodMeasureDTO = in.readParcelable(BloodMeasureDTO.class.getClassLoader());
	}

	public static final Parcelable.Creator<Cholesterol> CREATOR = new Parcelable.Creator<Cholesterol>() {
		@Override
		public Cholesterol createFromParcel(Parcel source) {
			return new Cholesterol(source);
		}

		@Override
		public Cholesterol[] newArray(int size) {
			return new Cholesterol[size];
		}
	};
}
