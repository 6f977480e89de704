/*
 * Builds a sorted, paginated list of glucose readings from a REST value-measure page and carries
 * it across Android Parcels. createFromDTO turns each value measure into a BloodMeasureDTO and
 * wraps it as a Glucose. It sorts the readings by Glucose's own ordering and pairs them with a
 * Pagination, and the private constructor stores both in the fields inherited from
 * BloodMeasureList. writeToParcel and the Parcel constructor must stay in step: the typed list
 * goes first, then the pagination.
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

public class GlucoseList extends BloodMeasureList<Glucose> {

    public static final Parcelable.Creator<GlucoseList> CREATOR = new Parcelable.Creator<GlucoseList>() {
        @Override
        public GlucoseList createFromParcel(Parcel in) {
            return new GlucoseList(in);
        }

        @Override
        public GlucoseList[] newArray(int size) {
            return new GlucoseList[size];
        }
    };

    public static GlucoseList createFromDTO(ValueMeasureListDTO measurments){
        List<Glucose> glucoses = new ArrayList<>();

        // A null measure array gives an empty list instead of failing, and the pagination is still
        // read.
        if(measurments.getMeasuresDTOs() != null) {
            for (ValueMeasureDTO measurmentDTO : measurments.getMeasuresDTOs()) {
                // Only the value, the timestamp in epoch milliseconds and the source path are
                // kept, so each element needs a non-null measure, date and source.
                BloodMeasureDTO bloodMeasureDTO = new BloodMeasureDTO(measurmentDTO.getMeasure().getValue().doubleValue(),
                        measurmentDTO.getMeasurementAt().getDate().getTime(),
                        measurmentDTO.getSource().getPath());
                glucoses.add(Glucose.createFromDTO(bloodMeasureDTO));
            }
        }
        Collections.sort(glucoses);
        return new GlucoseList(glucoses, Pagination.createFromDTO(measurments.getPaginationDTO()));
    }

    private GlucoseList(List<Glucose> glucoses, Pagination pagination) {
        this.bloodMeasures = glucoses;
        this.pagination = pagination;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bloodMeasures);
        dest.writeParcelable(this.pagination, flags);
    }

    protected GlucoseList(Parcel in) {
        this.bloodMeasures = in.createTypedArrayList(Glucose.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
