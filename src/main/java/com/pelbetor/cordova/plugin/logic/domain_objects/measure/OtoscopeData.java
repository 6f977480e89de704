/*
 * Wraps one otoscope image record, with its full and thumbnail URLs and its capture timestamp, as
 * a Parcelable, comparable measure. The date is built lazily from the wrapped DTO's timestamp and
 * cached. It is parcelled only if it is already cached, so a restored object rebuilds it when
 * asked. Readings order newest first.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataOtoscopeDTO;

import java.util.Date;

public class OtoscopeData implements Parcelable, Measure , Comparable<OtoscopeData> {


    public static final Creator<OtoscopeData> CREATOR = new Creator<OtoscopeData>() {
        @Override
        public OtoscopeData createFromParcel(Parcel in) {
            return new OtoscopeData(in);
        }

        @Override
        public OtoscopeData[] newArray(int size) {
            return new OtoscopeData[size];
        }
    };

    private MeasureDataOtoscopeDTO otoscopeDTO;

    private Date date;

    public static OtoscopeData createFromDTO(MeasureDataOtoscopeDTO data) {
        return new OtoscopeData(data);
    }

    public OtoscopeData(MeasureDataOtoscopeDTO data) {
        this.otoscopeDTO = data;
    }

    public MeasureDataOtoscopeDTO getMeasureDataOtoscopeDTO() {
        return otoscopeDTO;
    }

    public String getImageUrl() {
        return this.otoscopeDTO.getImageUrl();
    }

    public String getThumbnailUrl() {
        return this.otoscopeDTO.getThumbnailUrl();
    }

    @Override
    public boolean isRightValue() {
        return true;
    }

    /**
     * Builds the Date once from the DTO timestamp in epoch milliseconds, then returns the same
     * cached instance each time.
     */
    public Date getDate() {
        if (date == null)
            date = new Date(otoscopeDTO.getTimestamp());
        return date;
    }

    @Override
    public int compareTo(OtoscopeData otoscopeData) {
        // The arguments are reversed, so sorting puts later dates first: timestamps 1000 and 2000
        // sort as 2000, 1000.
        return otoscopeData.getDate().compareTo(getDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.otoscopeDTO, flags);
        // -1 marks a date that was never cached; the Parcel constructor maps it back to null so
        // getDate recomputes it.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected OtoscopeData(Parcel in) {
        this.otoscopeDTO = in.readParcelable(MeasureDataOtoscopeDTO.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }
}
