/*
 * Converts a paged REST list of value measures into Temperature objects sorted oldest first. It
 * keeps the page's Pagination for end-of-list and total queries. Each entry's numeric value,
 * measurement time and source path become a new TemperatureDTO. The list and the pagination are
 * written to and read from parcels in the same order.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.TemperatureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemperatureList implements Parcelable {

    public static TemperatureList createFromDTO(ValueMeasureListDTO measureListDTO) {
        List<Temperature> list = new ArrayList<Temperature>();
        // With a null measures list the result is empty, but pagination is still built from the
        // DTO.
        if (measureListDTO.getMeasuresDTOs() != null) {
            for (ValueMeasureDTO valueDTO : measureListDTO.getMeasuresDTOs()) {
                list.add(Temperature.createFromDTO(new TemperatureDTO(valueDTO.getMeasure().getValue().doubleValue(),
                        valueDTO.getMeasurementAt().getDate().getTime(), valueDTO.getSource().getPath())));
            }
        }
        // Temperature compares by timestamp ascending, so index 0 holds the oldest reading.
        Collections.sort(list);
        return new TemperatureList(list, Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
    }

    private Pagination pagination;
    private List<Temperature> temperatures;

    private TemperatureList(List<Temperature> temperatures, Pagination pagination) {
        this.temperatures = temperatures;
        this.pagination = pagination;
    }

    public boolean isEndList() {
        return pagination.isEndList();
    }

    public int getTotal() {
        // Comes from the pagination, while size counts only the items held in this list.
        return pagination.getTotal();
    }

    public boolean isEmpty() {
        return temperatures.isEmpty();
    }

    public List<Temperature> getTemperatures() {
        // Returns the backing list itself, so edits made by callers affect size and get.
        return temperatures;
    }

    public int size() {
        return this.temperatures.size();
    }

    public Temperature get(int position) {
        return this.temperatures.get(position);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.temperatures);
        dest.writeParcelable(this.pagination, flags);
    }

    protected TemperatureList(Parcel in) {
        // Items are rebuilt with Temperature.CREATOR and must be read before the pagination,
        // matching writeToParcel.
        this.temperatures = in.createTypedArrayList(Temperature.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Parcelable.Creator<TemperatureList> CREATOR = new Parcelable.Creator<TemperatureList>() {
        public TemperatureList createFromParcel(Parcel source) {
            return new TemperatureList(source);
        }

        public TemperatureList[] newArray(int size) {
            return new TemperatureList[size];
        }
    };
}
