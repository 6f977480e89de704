/*
 * Specializes MeasureDTO to oximetry data and lets it cross Android component boundaries as a
 * Parcelable. All five constructor arguments go straight to MeasureDTO. The Parcel methods here
 * serialize those inherited fields: first the id as a string, then source, type, measurementAt and
 * measure as nested Parcelables. CREATOR rebuilds an instance through the protected Parcel
 * constructor.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

public class OximetryMeasureDTO extends MeasureDTO<MeasureDataOximetryDTO> implements  Parcelable{

    public static final Creator<OximetryMeasureDTO> CREATOR = new Creator<OximetryMeasureDTO>() {
        @Override
        public OximetryMeasureDTO createFromParcel(Parcel source) {
            return new OximetryMeasureDTO(source);
        }

        @Override
        public OximetryMeasureDTO[] newArray(int size) {
            return new OximetryMeasureDTO[size];
        }
    };

    //region Constructors
    public OximetryMeasureDTO(final String id,
                              final CategoryDataDTO source,
                              final CategoryDataDTO type,
                              final DateDTO measurementAt,
                              final MeasureDataOximetryDTO measure) {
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
        // Order matters here: the Parcel constructor reads in this exact sequence, so a new field
        // must be added at the same position on both sides.
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    protected OximetryMeasureDTO(Parcel in) {
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        // The class loader lets readParcelable load MeasureDataOximetryDTO from the class name
        // that writeParcelable stored.
        this.measure = in.readParcelable(MeasureDataOximetryDTO.class.getClassLoader());
    }
    //endregion
}
