/*
 * Carries one ECG measurement, with its id, source, type, time and a MeasureDataECGDTO payload,
 * and lets Android flatten it into a Parcel and rebuild it. Its layout matches the blood pressure
 * measure DTO, differing only in the payload type.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class ECGMeasureDTO extends MeasureDTO<MeasureDataECGDTO> implements Parcelable {
    public ECGMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataECGDTO measure) {
        super(id, source, type, measurementAt, measure);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, source, type, measurementAt, measure is the Parcel layout; the Parcel
        // constructor below must read it unchanged.
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    protected ECGMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        // The payload is read with MeasureDataECGDTO's class loader, which must be able to load
        // the class name that writeParcelable stored.
        this.measure = in.readParcelable(MeasureDataECGDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<ECGMeasureDTO> CREATOR = new Parcelable.Creator<ECGMeasureDTO>() {
        @Override
        public ECGMeasureDTO createFromParcel(Parcel source) {
            return new ECGMeasureDTO(source);
        }

        @Override
        public ECGMeasureDTO[] newArray(int size) {
            return new ECGMeasureDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
