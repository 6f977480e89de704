/*
 * Specializes MeasureDTO to otoscope data and makes it Parcelable. The constructor hands all five
 * values to MeasureDTO. This class then writes and reads the inherited id, source, type,
 * measurementAt and measure fields directly. CREATOR rebuilds instances through the protected
 * Parcel constructor.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class OtoscopeMeasureDTO extends MeasureDTO<MeasureDataOtoscopeDTO> implements  Parcelable{

    public static final Creator<OtoscopeMeasureDTO> CREATOR = new Creator<OtoscopeMeasureDTO>() {
        @Override
        public OtoscopeMeasureDTO createFromParcel(Parcel source) {
            return new OtoscopeMeasureDTO(source);
        }

        @Override
        public OtoscopeMeasureDTO[] newArray(int size) {
            return new OtoscopeMeasureDTO[size];
        }
    };

    //region Constructors
    public OtoscopeMeasureDTO(String id,
                              CategoryDataDTO source,
                              CategoryDataDTO type,
                              DateDTO measurementAt,
                              MeasureDataOtoscopeDTO measure) {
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
        // The id goes first as a plain string, then the four nested objects as Parcelables; the
        // Parcel constructor reads them back in exactly this order.
        dest.writeString(this.id);
        // writeParcelable records each object's class name so that readParcelable can find the
        // matching CREATOR, and it accepts a null object.
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    protected OtoscopeMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.measure = in.readParcelable(MeasureDataECGDTO.class.getClassLoader());
    }
    //endregion
}
