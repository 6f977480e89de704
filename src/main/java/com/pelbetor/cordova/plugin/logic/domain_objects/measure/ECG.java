/*
 * ECG reading wrapping an ECGDTO. It exposes the reading's metrics as short decimal strings, its
 * wave samples and a localized mood label, and checks the heart rate against the pulse limits from
 * SPO2H. Its date is built lazily from the DTO timestamp, and its natural order is newest first,
 * the reverse of the blood readings.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ECG implements Parcelable, Measure, Comparable<ECG> {
	private ECGDTO ecgdto;
	private Date date;

	//FACTORY METHOD
	public static ECG createFromDTO(ECGDTO ecgdto) {
		return new ECG(ecgdto);
	}

	// CTOR
	public ECG(ECGDTO ecgdto) { this.ecgdto = ecgdto; }

	public ECGDTO getECGDTO() {
		return ecgdto;
	}

	public String getHrvFormatedValue() {
		// The "#.#" pattern prints at most one decimal and no trailing zero, so 72 prints as "72".
		return new DecimalFormat("#.#").format(ecgdto.getHrv());
	}

	public String getFormattedHeartRate() {
		return new DecimalFormat("#.#").format(ecgdto.getHeartRate());
	}

	public int getHeartRateValue() {
		return ecgdto.getHeartRate();
	}

	public String getBRFormatedValue() {
		return new DecimalFormat("#.#").format(ecgdto.getBr());
	}

	public String getRRMaxFormatedValue() {
		return new DecimalFormat("#.#").format(ecgdto.getRrMax());
	}

	public String getRRMinFormatedValue() {
		return new DecimalFormat("#.#").format(ecgdto.getRrMin());
	}

	public Date getDate() {
		if(this.date == null)
			this.date = new Date(ecgdto.getTimestamp());
		return this.date;
	}

	public List<Float> getWave() {
		return this.ecgdto.getWave();
	}

	public String getFormattedMood(Context context) {
		// Any mood outside the five named cases gets the "none" label.
		switch (ecgdto.getFormatMood()){
			case CALM: return context.getString(R.string.ecg_calm);
			case RELAXED: return context.getString(R.string.ecg_relaxed);
			case BALANCED: return context.getString(R.string.ecg_balanced);
			case MOTIVATED: return context.getString(R.string.ecg_motivated);
			case AGITATED_ANXIETY_EXCITED: return context.getString(R.string.ecg_agitated);
			default: return context.getString(R.string.ecg_none);
		}
	}

	public int getMoodValue(){
		return ecgdto.getMood();
	}

	@Override
	public boolean isRightValue() {
		// Inclusive range check on the heart rate alone; the other metrics play no part.
		return ecgdto.getHeartRate() >= SPO2H.MIN_PULSE && ecgdto.getHeartRate() <= SPO2H.MAX_PULSE;
	}

	//Comparable
	@Override
	public int compareTo(ECG ecg) {
		// The arguments are reversed, so sorting yields the newest reading first.
		return ecg.getDate().compareTo(this.getDate());
	}

	//Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The DTO is written before the date, the reverse of the blood readings, and the Parcel
		// constructor reads them in this same order.
		dest.writeParcelable(this.ecgdto, flags);
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
	}

	protected ECG(Parcel in) {
		this.ecgdto = in.readParcelable(ECGDTO.class.getClassLoader());
		long tmpDate = in.readLong();
		this.date = tmpDate == -1 ? null : new Date(tmpDate);
	}

	public static final Parcelable.Creator<ECG> CREATOR = new Parcelable.Creator<ECG>() {
		@Override
		public ECG createFromParcel(Parcel source) {
			return new ECG(source);
		}

		@Override
		public ECG[] newArray(int size) {
			return new ECG[size];
		}
	};
}
