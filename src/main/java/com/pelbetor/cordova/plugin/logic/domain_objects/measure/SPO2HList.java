/*
 * Turns a REST page of oximetry measures into SPO2H readings sorted oldest first, keeps the page's
 * Pagination, and carries both across Android Parcels. Each measure's saturation and optional
 * heart rate are rounded to ints and stored in a new SPO2HDTO with the measurement time and the
 * source path. List queries go to the internal list, and total and end-of-list go to the
 * pagination.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.SPO2HDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.OximetryMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPO2HList implements Parcelable {

    public static final Creator<SPO2HList> CREATOR = new Creator<SPO2HList>() {
        @Override
        public SPO2HList createFromParcel(Parcel in) {
            return new SPO2HList(in);
        }

        @Override
        public SPO2HList[] newArray(int size) {
            return new SPO2HList[size];
        }
    };

    private List<SPO2H> sPO2Hs;

    private Pagination pagination;

    public  static SPO2HList createFromDTO(OximetryMeasureListDTO measureDTOs){
        List<SPO2H> spo2hs = new ArrayList<>();

        // A null measure array gives an empty list, but the pagination is still read.
        if(measureDTOs.getMeasuresDTOs() != null) {
            for (OximetryMeasureDTO measureDTO : measureDTOs.getMeasuresDTOs()) {
                // Rounding goes through long and then int, so 96.5 becomes 97. A null heart rate
                // becomes -1, which SPO2H.isRightValue still accepts when saturation is above 75.
                SPO2HDTO spo2hdto = new SPO2HDTO((int) Math.round(measureDTO.getMeasure().getSaturation().doubleValue()),
                        (int) Math.round(measureDTO.getMeasure().getHeartRate() != null ? measureDTO.getMeasure().getHeartRate().doubleValue() : -1),
                        measureDTO.getMeasurementAt().getDate().getTime(),
                        measureDTO.getSource().getPath());
                spo2hs.add(SPO2H.createFromDTO(spo2hdto));
            }
        }
        // SPO2H.compareTo orders by date ascending, so index 0 is the earliest reading.
        Collections.sort(spo2hs);
        return new SPO2HList(spo2hs, Pagination.createFromDTO(measureDTOs.getPaginationDTO()));
    }

    private SPO2HList(List<SPO2H> spo2hs, Pagination pagination){
        this.sPO2Hs = spo2hs;
        this.pagination = pagination;
    }

    /**
     * Requires a non-null pagination; createFromDTO leaves it null when the DTO had none.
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

    /**
     * Returns the live internal list, not a copy.
     */
    public List<SPO2H> getSpo2hs() {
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
        // The write order, list then pagination, must match the Parcel constructor's read order.
        dest.writeTypedList(sPO2Hs);
        dest.writeParcelable(this.pagination, flags);
    }

    protected SPO2HList(Parcel in) {
        this.sPO2Hs = in.createTypedArrayList(SPO2H.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

}
