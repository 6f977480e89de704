/*
 * Builds a sorted list of pulse readings from a REST value-measure page, storing each reading as
 * an SPO2H, and parcels the list with its Pagination. For each measure, the value is rounded to an
 * int and placed in a new SPO2HDTO together with the timestamp and the source path. The list is
 * then sorted oldest first by SPO2H.compareTo.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.ValueMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PulseList implements Parcelable {

    public static final Creator<PulseList> CREATOR = new Creator<PulseList>() {
        @Override
        public PulseList createFromParcel(Parcel in) {
            return new PulseList(in);
        }

        @Override
        public PulseList[] newArray(int size) {
            return new PulseList[size];
        }
    };

    private List<SPO2H> sPO2Hs;

    private Pagination pagination;

    public  static PulseList createFromDTO(ValueMeasureListDTO measureDTOs){
        List<SPO2H> spo2hs = new ArrayList<>();

        if(measureDTOs.getMeasuresDTOs() != null) {
            for (ValueMeasureDTO measureDTO : measureDTOs.getMeasuresDTOs()) {
                // -1 fills the first slot, which SPO2HList fills with saturation, and the rounded
                // value takes the second slot, where SPO2HList puts heart rate; for example, 71.6
                // becomes 72.
                SPO2HDTO spo2hdto = new SPO2HDTO(-1,
                        (int) Math.round(measureDTO.getMeasure().getValue().doubleValue()),
                        measureDTO.getMeasurementAt().getDate().getTime(),
                        measureDTO.getSource().getPath());
                spo2hs.add(SPO2H.createFromDTO(spo2hdto));
            }
        }
        Collections.sort(spo2hs);
        return new PulseList(spo2hs, Pagination.createFromDTO(measureDTOs.getPaginationDTO()));
    }

    private PulseList(List<SPO2H> spo2hs, Pagination pagination){
        this.sPO2Hs = spo2hs;
        this.pagination = pagination;
    }

    /**
     * getTotal and isEndList need a non-null pagination, which createFromDTO leaves null when the
     * DTO had none.
     */
    public int getTotal(){
        return pagination.getTotal();
    }

    public boolean isEndList(){
        return pagination.isEndList();
    }

    public boolean isEmpty(){
        return sPO2Hs.isEmpty();
    }

    public List<SPO2H> getPulses() {
        return sPO2Hs;
    }

    public int size(){
        return sPO2Hs.size();
    }

    public SPO2H get(int i){
        return sPO2Hs.get(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor: the typed list first, then the pagination.
        dest.writeTypedList(sPO2Hs);
        dest.writeParcelable(this.pagination, flags);
    }

    protected PulseList(Parcel in) {
        this.sPO2Hs = in.createTypedArrayList(SPO2H.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }
}
