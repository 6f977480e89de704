/*
 * Weight measure built on MeasureDTO with a weight payload, made Parcelable by writing and reading
 * the inherited fields in one fixed order: id, source, type, measurementAt, measure. Changing the
 * order in only one of writeToParcel or the Parcel constructor would mix up fields on read.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class WeightMeasureDTO extends MeasureDTO<MeasureDataWeightDTO> implements Parcelable {

    public WeightMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataWeightDTO measure) {
        super(id, source, type, measurementAt, measure);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    /**
     * Rebuilds the object from a Parcel; each read must match the write at the same position in
     * writeToParcel, since Parcel values carry no field names.
     */
    protected WeightMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.measure = in.readParcelable(MeasureDataECGDTO.class.getClassLoader());
    }

    /**
     * Lets Android create instances and arrays when this type is read from a Parcel.
     */
    public static final Parcelable.Creator<WeightMeasureDTO> CREATOR = new Parcelable.Creator<WeightMeasureDTO>() {
        @Override
        public WeightMeasureDTO createFromParcel(Parcel source) {
            return new WeightMeasureDTO(source);
        }

        @Override
        public WeightMeasureDTO[] newArray(int size) {
            return new WeightMeasureDTO[size];
        }
    };
}
