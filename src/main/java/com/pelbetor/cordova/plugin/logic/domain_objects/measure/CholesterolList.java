/*
 * Turns a REST list of value measures into a date-sorted list of cholesterol readings with their
 * pagination, and parcels both.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.BloodMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CholesterolList extends BloodMeasureList<Cholesterol> {
	public static CholesterolList createFromDTO(ValueMeasureListDTO measureListDTO) {
		List<Cholesterol> cholesterolList = new ArrayList<>();
		// A null measure list gives an empty list. Otherwise, each entry's numeric value,
		// measurement date in milliseconds and source path feed a new DTO.
		if (measureListDTO.getMeasuresDTOs() != null)
			for (ValueMeasureDTO measureDTO : measureListDTO.getMeasuresDTOs())
				cholesterolList.add(Cholesterol.createFromDTO
						(new BloodMeasureDTO(measureDTO.getMeasure().getValue().doubleValue(),
								measureDTO.getMeasurementAt().getDate().getTime(),
								measureDTO.getSource().getPath())
						));
		// Uses the readings' natural order, so the oldest comes first.
		Collections.sort(cholesterolList);
		return new CholesterolList(cholesterolList,
				Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
	}

	private CholesterolList(List<Cholesterol> values, Pagination pagination) {
		this.bloodMeasures = values;
		this.pagination = pagination;
	}

	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list is written before the pagination, and the Parcel constructor reads them back in
		// that order.
		dest.writeTypedList(this.bloodMeasures);
		dest.writeParcelable(this.pagination, flags);
	}

	protected CholesterolList(Parcel in) {
		// Elements are rebuilt through the cholesterol creator, so each comes back as a
		// Cholesterol.
		this.bloodMeasures = in.createTypedArrayList(Cholesterol.CREATOR);
		this.pagination = in.readParcelable(Pagination.class.getClassLoader());
	}

	public static final Parcelable.Creator<CholesterolList> CREATOR = new Parcelable.Creator<CholesterolList>() {
		@Override
		public CholesterolList createFromParcel(Parcel source) {
			return new CholesterolList(source);
		}

		@Override
		public CholesterolList[] newArray(int size) {
			return new CholesterolList[size];
		}
	};
}
