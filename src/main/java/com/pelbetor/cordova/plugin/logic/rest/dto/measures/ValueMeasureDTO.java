/*
 * Value-type measure that reuses the id, source, type, timestamp and payload fields inherited from
 * MeasureDTO and adds Parcel support so the object can be passed between Android components.
 * writeToParcel and the Parcel constructor share one fixed field order: id, source, type,
 * measurementAt, measure.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class ValueMeasureDTO extends MeasureDTO<MeasureDataValueDTO> implements Parcelable {

    public ValueMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataValueDTO measure) {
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
     * Must read in exactly the order writeToParcel wrote; source and type both use the
     * CategoryDataDTO class loader because both hold CategoryDataDTO values.
     */
    protected ValueMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.measure = in.readParcelable(MeasureDataValueDTO.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild single instances and arrays when this object is read back from a
     * Parcel.
     */
    public static final Parcelable.Creator<ValueMeasureDTO> CREATOR = new Parcelable.Creator<ValueMeasureDTO>() {
        @Override
        public ValueMeasureDTO createFromParcel(Parcel source) {
            return new ValueMeasureDTO(source);
        }

        @Override
        public ValueMeasureDTO[] newArray(int size) {
            return new ValueMeasureDTO[size];
        }
    };
}
