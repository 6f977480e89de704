/*
 * Holds one page of weight readings, converted from a REST measure list and kept in ascending date
 * order, together with the page's pagination. createFromDTO is the public way in from the REST
 * layer, and the Parcel constructor rebuilds an instance from a parcel. size, get and isEmpty read
 * the same list that getWeights hands out.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.measures.WeightMeasureListDTO;

import java.util.ArrayList;
import java.util.Collections;

public class WeightList implements Parcelable {

    /**
     * createFromDTO sorts this list oldest first, and the Parcel constructor keeps the order it
     * was written in.
     */
    private ArrayList<Weight> weights;
    private Pagination pagination;

    private WeightList(ArrayList<Weight> weights, Pagination pagination) {
        this.weights = weights;
        this.pagination = pagination;
    }

    /**
     * Delegates to the page metadata; nothing here is derived from the list itself.
     */
    public boolean isEndList() {
        return pagination.isEndList();
    }

    public int getTotal() {
        return pagination.getTotal();
    }

    public boolean isEmpty () {
        return weights.isEmpty();
    }

    /**
     * Returns the internal list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<Weight> getWeights() {
        return weights;
    }

    public int size() {
        return weights.size();
    }

    public Weight get(int index) {
        return weights.get(index);
    }

    public static WeightList createFromDTO(WeightMeasureListDTO measureListDTO) {
        ArrayList<Weight> weightList = new ArrayList<>();
        // A missing measure list gives an empty WeightList that still carries its pagination.
        if (measureListDTO.getMeasuresDTOs() != null) {
            for (WeightMeasureDTO weightMeasureDTO : measureListDTO.getMeasuresDTOs()) {
                // A null visceral fat or body age becomes 0, which Weight.getValue then treats as
                // absent. Other values of these two are truncated, e.g. 7.8 becomes 7. The source
                // path becomes the reading's source, so only a path equal to "user" marks the
                // reading as manual.
                Weight newWeight = Weight.createFromDTO(WeightDTO.create(weightMeasureDTO.getMeasure().getWeight(),
                        weightMeasureDTO.getMeasure().getBmi(),
                        weightMeasureDTO.getMeasure().getBfr(),
                        weightMeasureDTO.getMeasure().getSfr(),
                        weightMeasureDTO.getMeasure().getUvi() != null ? Math.round(weightMeasureDTO.getMeasure().getUvi().intValue()) : 0,
                        weightMeasureDTO.getMeasure().getRom(),
                        weightMeasureDTO.getMeasure().getBmr(),
                        weightMeasureDTO.getMeasure().getBm(),
                        weightMeasureDTO.getMeasure().getVwc(),
                        weightMeasureDTO.getMeasure().getBodyAge() != null ? Math.round(weightMeasureDTO.getMeasure().getBodyAge().intValue()) : 0,
                        weightMeasureDTO.getMeasure().getPp(),
                        weightMeasureDTO.getMeasurementAt().getDate().getTime(),
                        weightMeasureDTO.getSource().getPath()));
                weightList.add(newWeight);
            }
        }

        // Sorts with Weight.compareTo, so the list ends up oldest first.
        Collections.sort(weightList);
        return new WeightList(weightList, Pagination.createFromDTO(measureListDTO.getPaginationDTO()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list, then the pagination; the Parcel constructor must read them in this same
        // order.
        dest.writeTypedList(this.weights);
        dest.writeParcelable(this.pagination, flags);
    }

    protected WeightList(Parcel in) {
        this.weights = in.createTypedArrayList(Weight.CREATOR);
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Creator<WeightList> CREATOR = new Creator<WeightList>() {
        @Override
        public WeightList createFromParcel(Parcel source) {
            return new WeightList(source);
        }

        @Override
        public WeightList[] newArray(int size) {
            return new WeightList[size];
        }
    };
}
