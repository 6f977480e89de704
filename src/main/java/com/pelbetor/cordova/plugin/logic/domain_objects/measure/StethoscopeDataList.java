/*
 * Turns a paged REST list of stethoscope measures into StethoscopeData items and keeps the page's
 * Pagination alongside them. createFromDTO copies each nested measure's audio URL, type, type id
 * and measurement time into a new MeasureDataStethoscopeDTO. It then sorts the items newest first
 * using StethoscopeData's ordering. The list and the pagination are parceled in a fixed order that
 * the Parcel constructor mirrors.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataStethoscopeDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.StethoscopeMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StethoscopeDataList implements Parcelable {

    public static StethoscopeDataList createFromDTO(StethoscopeMeasureListDTO measureListDTO) {
        List<StethoscopeData> list = new ArrayList<StethoscopeData>();
        // A null measures list leaves an empty list, but pagination is still built from the DTO.
        if (measureListDTO.getMeasuresDTOs() != null) {
            for (StethoscopeMeasureDTO valueDTO : measureListDTO.getMeasuresDTOs()) {
                list.add(StethoscopeData.createFromDTO(new MeasureDataStethoscopeDTO(valueDTO.getMeasure().getAudioUrl(),
                        valueDTO.getMeasure().getType(),
                        valueDTO.getMeasure().getTypeId(),
                        valueDTO.getMeasurementAt().getDate().getTime())));
            }
        }
        // Puts the newest recordings first, since StethoscopeData.compareTo reverses date order.
        Collections.sort(list);
        return new StethoscopeDataList(list, Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
    }

    private Pagination pagination;
    private List<StethoscopeData> values;

    private StethoscopeDataList(List<StethoscopeData> values, Pagination pagination) {
        this.values = values;
        this.pagination = pagination;
    }

    public boolean isEndList() {
        return pagination.isEndList();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Returns the backing list itself, so changes made by callers show up in size and get.
     */
    public List<StethoscopeData> getValues() {
        return values;
    }

    public int size() {
        return this.values.size();
    }

    public StethoscopeData get(int position) {
        return this.values.get(position);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.values);
        dest.writeParcelable(this.pagination, flags);
    }

    protected StethoscopeDataList(Parcel in) {
        // Items are rebuilt through StethoscopeData.CREATOR, and their wave data is not carried
        // across.
        this.values = in.createTypedArrayList(StethoscopeData.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Parcelable.Creator<StethoscopeDataList> CREATOR = new Parcelable.Creator<StethoscopeDataList>() {
        public StethoscopeDataList createFromParcel(Parcel source) {
            return new StethoscopeDataList(source);
        }

        public StethoscopeDataList[] newArray(int size) {
            return new StethoscopeDataList[size];
        }
    };
}
