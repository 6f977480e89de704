/*
 * Builds a newest-first list of ECG readings from a REST ECG measure list, keeps its pagination,
 * and parcels both.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.ECGDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ECGMeasureListDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataECGDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ECGList implements Parcelable{
	private List<ECG> values;
	private Pagination pagination;

	public static ECGList createFromDTO(ECGMeasureListDTO measureListDTO) {
		List<ECG> ecgList = new ArrayList<>();
		// With no measures, the result is empty. Each numeric metric is rounded with Math.round
		// before it goes into the DTO; for example, an RR max of 812.6 becomes 813.
		if (measureListDTO.getMeasuresDTOs() != null)
			for (ECGMeasureDTO measureECGDTO : measureListDTO.getMeasuresDTOs())
				ecgList.add(ECG.createFromDTO
						(new ECGDTO(
								Math.round(measureECGDTO.getMeasure().getRrMax()),
								Math.round(measureECGDTO.getMeasure().getRrMin()),
								Math.round(measureECGDTO.getMeasure().getHeartRate()),
								Math.round(measureECGDTO.getMeasure().getHrv()),
								Math.round(measureECGDTO.getMeasure().getMood()),
								Math.round(measureECGDTO.getMeasure().getBr()),
								((MeasureDataECGDTO) measureECGDTO.getMeasure()).getGraph(),
								Math.round(measureECGDTO.getMeasure().getDuration()),
								measureECGDTO.getMeasurementAt().getDate().getTime()
						)));
		// ECG's natural order is descending by date, so the newest reading comes first.
		Collections.sort(ecgList);
		return new ECGList(ecgList,
				Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
	}

	private ECGList(List<ECG> values, Pagination pagination) {
		this.values = values;
		this.pagination = pagination;
	}

	public boolean isEndList() {
		// Delegates to the pagination, which must be non-null.
		return pagination.isEndList();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public List<ECG> getValues() {
		return values;
	}

	public int size() {
		return values.size();
	}

	public ECG get(int i) {
		return values.get(i);
	}

	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: list first, then pagination.
		dest.writeTypedList(this.values);
		dest.writeParcelable(this.pagination, flags);
	}

	protected ECGList(Parcel in) {
		this.values = in.createTypedArrayList(ECG.CREATOR);
		this.pagination = in.readParcelable(Pagination.class.getClassLoader());
	}

	public static final Parcelable.Creator<ECGList> CREATOR = new Parcelable.Creator<ECGList>() {
		@Override
		public ECGList createFromParcel(Parcel source) {
			return new ECGList(source);
		}

		@Override
		public ECGList[] newArray(int size) {
			return new ECGList[size];
		}
	};
}
