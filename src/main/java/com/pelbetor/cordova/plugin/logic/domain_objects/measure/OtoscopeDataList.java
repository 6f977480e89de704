/*
 * Holds a page of otoscope readings fetched over REST, newest first, together with its pagination,
 * and moves both across Android Parcels. createFromDTO copies each measure's image URL, thumbnail
 * URL and timestamp into a new MeasureDataOtoscopeDTO and wraps it as OtoscopeData. It then sorts
 * by OtoscopeData's reversed date order. The accessors pass through to the list or the pagination.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataOtoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OtoscopeMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OtoscopeDataList implements Parcelable {
    public static final Creator<OtoscopeDataList> CREATOR = new Creator<OtoscopeDataList>() {
        @Override
        public OtoscopeDataList createFromParcel(Parcel in) {
            return new OtoscopeDataList(in);
        }

        @Override
        public OtoscopeDataList[] newArray(int size) {
            return new OtoscopeDataList[size];
        }
    };

    private List<OtoscopeData> values;

    private Pagination pagination;

    public static OtoscopeDataList createFromDTO(OtoscopeMeasureListDTO measureDTOs) {
        List<OtoscopeData> values = new ArrayList<>();

        // With no measure array the list is empty but is still paired with the DTO's pagination.
        if (measureDTOs.getMeasuresDTOs() != null) {
            for (OtoscopeMeasureDTO measureDTO : measureDTOs.getMeasuresDTOs()) {
                MeasureDataOtoscopeDTO dataOtoscopeDTO = new MeasureDataOtoscopeDTO(measureDTO.getMeasure().getImageUrl(),
                        measureDTO.getMeasure().getThumbnailUrl(),
                        measureDTO.getMeasurementAt().getDate().getTime());
                values.add(OtoscopeData.createFromDTO(dataOtoscopeDTO));
            }
        }
        Collections.sort(values);
        return new OtoscopeDataList(values, Pagination.createFromDTO(measureDTOs.getPaginationDTO()));
    }

    private OtoscopeDataList(List<OtoscopeData> values, Pagination pagination) {
        this.values = values;
        this.pagination = pagination;
    }

    /**
     * Needs a non-null pagination; Pagination.createFromDTO returns null when the DTO carries
     * none.
     */
    public boolean isEndList() {
        return pagination.isEndList();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Returns the internal list itself, so changes the caller makes also alter this object.
     */
    public List<OtoscopeData> getValues() {
        return values;
    }

    /**
     * Counts only the readings on this page, not the server-side total.
     */
    public int size() {
        return values.size();
    }

    public OtoscopeData get(int position) {
        return values.get(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, list then pagination, must match the read order in the Parcel
        // constructor.
        dest.writeTypedList(values);
        dest.writeParcelable(pagination, flags);
    }

    protected OtoscopeDataList(Parcel in) {
        values = in.createTypedArrayList(OtoscopeData.CREATOR);
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }
}
