/*
 * Converts a REST page of blood-pressure measures into Pressure objects sorted oldest first, keeps
 * the page's Pagination, and carries both across Android Parcels. Each measure's systolic,
 * diastolic and optional heart-rate values are rounded to ints. They are combined with the
 * measurement time and the source path in a PressureDTO, which Pressure.createFromDTO then wraps.
 * Size, index and emptiness queries go to the list, while total and end-of-list go to the
 * pagination.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.PressureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.BloodPressureMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PressureList implements Parcelable {
    public static final Creator<PressureList> CREATOR = new Creator<PressureList>() {
        @Override
        public PressureList createFromParcel(Parcel in) {
            return new PressureList(in);
        }

        @Override
        public PressureList[] newArray(int size) {
            return new PressureList[size];
        }
    };

    private List<Pressure> presures;

    private Pagination pagination;

    public  static PressureList createFromDTO(BloodPressureMeasureListDTO measureDTOs){
        List<Pressure> presures = new ArrayList<>();

        // A null measure array gives an empty list, and the pagination is still taken from the
        // DTO.
        if(measureDTOs.getMeasuresDTOs() != null){
            for(BloodPressureMeasureDTO measureDTO : measureDTOs.getMeasuresDTOs()){
                // Math.round returns a long that is cast down to int, so 129.5 becomes 130 and
                // 79.4 becomes 79. A null heart rate becomes -1, and round(-1.0) keeps it at -1.
                PressureDTO pressureDTO = new PressureDTO((int) Math.round(measureDTO.getMeasure().getSystolic().doubleValue()),
                        (int) Math.round(measureDTO.getMeasure().getDiastolic().doubleValue()),
                        (int) Math.round(measureDTO.getMeasure().getHeartRate() != null ? measureDTO.getMeasure().getHeartRate().doubleValue() : -1),
                        measureDTO.getMeasurementAt().getDate().getTime(),
                        measureDTO.getSource().getPath());
                presures.add(Pressure.createFromDTO(pressureDTO));
            }
        }
        // Pressure.compareTo sorts by date ascending, so index 0 holds the earliest reading.
        Collections.sort(presures);
        return new PressureList(presures,Pagination.createFromDTO(measureDTOs.getPaginationDTO()));
    }

    private PressureList(List<Pressure> presures, Pagination pagination) {
        this.presures = presures;
        this.pagination = pagination;
    }

    /**
     * Needs a non-null pagination, which is absent when the source DTO had no pagination.
     */
    public int getTotal(){
        return pagination.getTotal();
    }

    public boolean isEndList(){
        return pagination.isEndList();
    }

    public boolean isEmpty(){
        return presures.isEmpty();
    }

    public List<Pressure> getPressures() {
        return presures;
    }

    public int size(){
        return presures.size();
    }

    public Pressure get(int i){
        return presures.get(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor: the typed list first, then the pagination.
        dest.writeTypedList(presures);
        dest.writeParcelable(this.pagination, flags);
    }

    protected PressureList(Parcel in) {
        this.presures = in.createTypedArrayList(Pressure.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }


}
