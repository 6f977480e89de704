/*
 * Builds a sorted, paged list of UricAcid readings from a REST value-measure list. The readings
 * and the pagination go into the bloodMeasures and pagination fields inherited from
 * BloodMeasureList. Each entry's value, measurement time and source path become a new
 * BloodMeasureDTO. Parceling writes the items and then the pagination, and the Parcel constructor
 * reads them back in that order.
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

public class UricAcidList extends BloodMeasureList<UricAcid> {

    public static UricAcidList createFromDTO(ValueMeasureListDTO measureListDTO) {
        List<UricAcid> list = new ArrayList<>();
        // A null measures list gives an empty result, but pagination is still built from the DTO.
        if (measureListDTO.getMeasuresDTOs() != null) {
            for (ValueMeasureDTO valueDTO : measureListDTO.getMeasuresDTOs()) {
                // The value is converted to a double, and the timestamp is the measurement time in
                // milliseconds.
                list.add(UricAcid.createFromDTO(new BloodMeasureDTO(valueDTO.getMeasure().getValue().doubleValue(),
                        valueDTO.getMeasurementAt().getDate().getTime(), valueDTO.getSource().getPath())));
            }
        }
        // Sorted by the natural order that UricAcid has through BloodMeasure.
        Collections.sort(list);
        return new UricAcidList(list, Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
    }

    private UricAcidList(List<UricAcid> uricAcids, Pagination pagination) {
        this.bloodMeasures = uricAcids;
        this.pagination = pagination;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.bloodMeasures);
        dest.writeParcelable(this.pagination, flags);
    }

    protected UricAcidList(Parcel in) {
        // Items are rebuilt through UricAcid.CREATOR, which restores each date and DTO.
        this.bloodMeasures = in.createTypedArrayList(UricAcid.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Parcelable.Creator<UricAcidList> CREATOR = new Parcelable.Creator<UricAcidList>() {
        public UricAcidList createFromParcel(Parcel source) {
            return new UricAcidList(source);
        }

        public UricAcidList[] newArray(int size) {
            return new UricAcidList[size];
        }
    };
}
