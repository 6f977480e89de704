/*
 * Binds MeasureDTO to MeasureDataTorlarelDTO and lets an instance travel in an Android Parcel.
 * CREATOR calls the protected Parcel constructor, which restores the five inherited fields in the
 * order writeToParcel wrote them.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;

/**
 * Torlarel measurement. The shared fields come from MeasureDTO, and this class writes them to a
 * parcel and reads them back.
 */
public class TorlarelMeasureDTO extends MeasureDTO<MeasureDataTorlarelDTO> implements Parcelable{

    public static final Creator<TorlarelMeasureDTO> CREATOR = new Creator<TorlarelMeasureDTO>() {
        @Override
        public TorlarelMeasureDTO createFromParcel(Parcel source) {
            return new TorlarelMeasureDTO(source);
        }

        @Override
        public TorlarelMeasureDTO[] newArray(int size) {
            return new TorlarelMeasureDTO[size];
        }
    };

    //region Constructors
    public TorlarelMeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, MeasureDataTorlarelDTO measure) {
        // All five values go unchanged to MeasureDTO's constructor; none is checked here.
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
        // The id is a plain string and may be null. The other four values are written with
        // writeParcelable, which also records each class name and accepts null.
        dest.writeString(this.id);
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.measurementAt, flags);
        dest.writeParcelable(this.measure, flags);
    }

    protected TorlarelMeasureDTO(Parcel in) {
        // The reads mirror the writes one for one, so adding a field on only one side shifts every
        // later read.
        this.id = in.readString();
        this.source = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.type = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.measurementAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.measure = in.readParcelable(MeasureDataECGDTO.class.getClassLoader());
    }
    //endregion
}
