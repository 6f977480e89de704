/*
 * Shared base for blood readings held in a BloodMeasureDTO. Subclasses supply the high and low
 * thresholds and a conversion factor, and this class derives raw or mg/dL values, formatted
 * strings and threshold checks from them. Identity, ordering and hashing all rest on a date built
 * lazily from the DTO timestamp, so two readings taken at the same millisecond count as equal.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;

import java.text.DecimalFormat;
import java.util.Date;

public abstract class BloodMeasure implements Parcelable, Measure, Comparable<BloodMeasure> {

	protected Date date = null;
	protected BloodMeasureDTO bloodMeasureDTO;

	public BloodMeasure() {
	}

	public BloodMeasure(double value, long timestamp) {
		// Readings built from a raw value get "user" as their source.
		this.bloodMeasureDTO = BloodMeasureDTO.create(value, timestamp, "user");
	}

	public BloodMeasure(BloodMeasureDTO bloodMeasureDTO) {
		this.bloodMeasureDTO = bloodMeasureDTO;
	}


	public BloodMeasureDTO getBloodMeasureDTO() {
		return bloodMeasureDTO;
	}

	/**
	 * MG selects mg/dL output; any other scale, including null, falls back to the default unit.
	 */
	public String getFormattedMeassure(BloodMeasureScaleType bloodMeasureScaleType) {
		if(BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) return getFormattedMeassureMg();
		else return getFormattedMeassure();
	}

	private String getFormattedMeassure() {
		return new DecimalFormat("#0.0").format(bloodMeasureDTO.getValue()) + getMeasureScale();
	}

	private String getFormattedMeassureMg() {
		// For example, a value of 5.0 with a rate of 18.018 gives 90.09, which formats as "90.1
		// mg/dL".
		return new DecimalFormat("#0.0").format(bloodMeasureDTO.getValue() * getConversionRate()) + " mg/dL";
	}

	/**
	 * Default unit suffix; the mg paths append their own suffix and never use this one.
	 */
	protected String getMeasureScale() {
		return " mmol/L";
	}

	public String getFormattedValueHigh(BloodMeasureScaleType bloodMeasureScaleType) {
		if(BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) return getFormattedValueHighMg();
		else return getFormattedValueHigh();
	}

	private String getFormattedValueHigh() {
		return new DecimalFormat("#0.0").format(getValueHigh()) + getMeasureScale();
	}

	private String getFormattedValueHighMg() {
		return new DecimalFormat("#0.0").format(getValueHigh() * getConversionRate()) + " mg/dL";
	}

	public String getFormattedValueLow(BloodMeasureScaleType bloodMeasureScaleType) {
		if(BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) return getFormattedValueLowMg();
		else return getFormattedValueLow();
	}

	private String getFormattedValueLow() {
		return new DecimalFormat("#0.0").format(getValueLow()) + getMeasureScale();
	}

	private String getFormattedValueLowMg() {
		return new DecimalFormat("#0.0").format(getValueLow() * getConversionRate()) + " mg/dL";
	}

	public abstract double getValueHigh();

	public abstract double getValueHigh(BloodMeasureScaleType bloodMeasureScaleType);

	public abstract double getValueLow();

	public boolean isValueHigh() {
		// Both bounds are inclusive, and a negative stored value reads as 0 here.
		return getValue() >= getValueHigh();
	}

	public boolean isValueLow() {
		return getValue() <= getValueLow();
	}

	public double getValue(BloodMeasureScaleType bloodMeasureScaleType) {
		if(BloodMeasureScaleType.MG.equals(bloodMeasureScaleType)) return getValueMg();
		else return getValue();
	}

	public double getValueMg() {
		// Negative stored values are clamped to 0 before conversion.
		if(bloodMeasureDTO.getValue() < 0) return 0;
		return bloodMeasureDTO.getValue() * getConversionRate();
	}

	private double getValue() {
		if(bloodMeasureDTO.getValue() < 0) return 0;
		return bloodMeasureDTO.getValue();
	}

	protected abstract double getConversionRate();

	/**
	 * True when the other reading is null, or when this raw value lies within min_diference of the
	 * other's clamped value, bounds included. For example, 5.0 against 4.8 with 0.3 is stable, and
	 * against 4.5 it is not.
	 */
	public boolean isStableValue(BloodMeasure bloodMeasure, double min_diference) {
		if (bloodMeasure == null)
			return true;
		else
			return !(bloodMeasureDTO.getValue() > bloodMeasure.getValue() + min_diference) && !(bloodMeasureDTO.getValue() < bloodMeasure.getValue() - min_diference);
	}

	public Date getDate() {
		// Built on first use and reused afterwards.
		if (this.date == null)
			this.date = new Date(bloodMeasureDTO.getTimestamp());
		return this.date;
	}

	@Override
	public int compareTo(BloodMeasure bloodMeasure) {
		// Ascending by date, so sorting puts the oldest reading first.
		return getDate().compareTo(bloodMeasure.getDate());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Any subclass matches, so a glucose reading and a cholesterol reading with the same date
		// are equal.
		if (!(o instanceof BloodMeasure)) return false;
		BloodMeasure that = (BloodMeasure) o;
		return getDate().equals(that.getDate());
	}

	@Override
	public int hashCode() {
		return getDate().hashCode();
	}
}
