/*
 * Carries one blood pressure measurement, with its id, source, type, time and a
 * MeasureDataBloodPressureDTO payload, and lets Android flatten it into a Parcel and rebuild it.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, source,
 * type, measurementAt, measure.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class BloodPressureMeasureDTO extends MeasureDTO<MeasureDataBloodPressureDTO> implements Parcelable {
    public BloodPressureMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataBloodPressureDTO measure) {
        super(id, source, type, measurementAt, measure);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object goes through writeParcelable, which records its class so the reader
        // can find the matching CREATOR; moving any line here shifts every later field on read.
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them; the implicit super() call
     * runs MeasureDTO's no-argument constructor before the protected fields are assigned here.
     */
    protected BloodPressureMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.measure = in.readParcelable(MeasureDataValueDTO.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android looks up to rebuild instances; BloodPressureMeasureListDTO
     * passes it to createTypedArrayList.
     */
    public static final Parcelable.Creator<BloodPressureMeasureDTO> CREATOR = new Parcelable.Creator<BloodPressureMeasureDTO>() {
        @Override
        public BloodPressureMeasureDTO createFromParcel(Parcel source) {
            return new BloodPressureMeasureDTO(source);
        }

        @Override
        public BloodPressureMeasureDTO[] newArray(int size) {
            return new BloodPressureMeasureDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
