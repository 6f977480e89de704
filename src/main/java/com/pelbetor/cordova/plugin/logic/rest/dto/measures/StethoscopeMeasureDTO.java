/*
 * Specializes MeasureDTO to stethoscope data and makes it Parcelable. The constructor passes every
 * value to MeasureDTO, and the Parcel methods here write and read those inherited fields. CREATOR
 * rebuilds instances through the protected Parcel constructor.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class StethoscopeMeasureDTO extends MeasureDTO<MeasureDataStethoscopeDTO> implements Parcelable{

    public static final Creator<StethoscopeMeasureDTO> CREATOR = new Creator<StethoscopeMeasureDTO>() {
        @Override
        public StethoscopeMeasureDTO createFromParcel(Parcel source) {
            return new StethoscopeMeasureDTO(source);
        }

        @Override
        public StethoscopeMeasureDTO[] newArray(int size) {
            return new StethoscopeMeasureDTO[size];
        }
    };

    //region Constructors
    public StethoscopeMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataStethoscopeDTO measure) {
        super(id, source, type, measurementAt, measure);
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, source, type, measurementAt, measure. The Parcel constructor must
        // read in the same sequence, or each value is read from the wrong position.
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        // The nested MeasureDataStethoscopeDTO writes its raw type, so its getType fallback still
        // works after the round trip.
        dest.writeParcelable(this.measure, flags);
    }

    protected StethoscopeMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        // MeasureDataStethoscopeDTO's class loader resolves the class name that writeParcelable
        // stored.
        this.measure = in.readParcelable(MeasureDataStethoscopeDTO.class.getClassLoader());
    }
    //endregion
}
