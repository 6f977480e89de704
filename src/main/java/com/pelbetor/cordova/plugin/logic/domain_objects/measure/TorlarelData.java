/*
 * Wraps a TorlarelDTO, which holds an external id and a timestamp, as a measure and caches a Date
 * derived from that timestamp. isRightValue accepts every instance. Instances sort oldest first
 * and are passed between components as Parcelables. The cached date and the DTO are written in a
 * fixed order.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.health_monitor.models.TorlarelDTO;

import java.util.Date;

/**
 * Torlarel reading wrapping a TorlarelDTO. Ordering, equality and hash all use only the timestamp,
 * so two readings at the same millisecond count as equal.
 */
public class TorlarelData implements Parcelable, Measure, Comparable<TorlarelData> {

    private Date date = null;
    private TorlarelDTO torlarelDTO;

    public static TorlarelData createFromDTO(TorlarelDTO torlarelDTO) {
        return new TorlarelData(torlarelDTO);
    }

    public TorlarelData(TorlarelDTO torlarelDTO) {
        this.torlarelDTO = torlarelDTO;
    }

    /**
     * The DTO created here gets the source "user", as with Temperature's value constructor.
     */
    public TorlarelData(String externalId, long timestamp) {
        this.torlarelDTO = TorlarelDTO.create(externalId, timestamp, "user");
    }

    public TorlarelDTO getTorlarelDTO() {
        return torlarelDTO;
    }


    public String getExternalId() {
        return torlarelDTO.getExternalId();
    }

    public Date getDate() {
        // Built once from the DTO timestamp. After a parcel round trip it may already be set.
        if (date == null) {
            date = new Date(torlarelDTO.getTimestamp());
        }
        return date;
    }

    public int compareTo(TorlarelData other) {
        // Sorts ascending by time: a reading at 100 comes before one at 200.
        return getDate().compareTo(other.getDate());
    }

    public boolean isRightValue() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof TorlarelData))
            return false;

        TorlarelData that = (TorlarelData) o;

        return getDate().equals(that.getDate());
    }

    @Override
    public int hashCode() {
        // Matches equals, since both depend only on the date. Readings with the same timestamp
        // therefore collapse into one entry in hash sets and maps.
        return getDate().hashCode();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a date that has not been built yet. The reader keeps it null and getDate
        // rebuilds it, so the value survives either way.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeParcelable(this.torlarelDTO, flags);
    }

    protected TorlarelData(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate != -1 ? new Date(tmpDate) : null;
        // Must be read after the date long, mirroring writeToParcel.
        this.torlarelDTO = in.readParcelable(TorlarelDTO.class.getClassLoader());
    }

    public static final Creator<TorlarelData> CREATOR = new Creator<TorlarelData>() {
        public TorlarelData createFromParcel(Parcel source) {
            return new TorlarelData(source);
        }

        public TorlarelData[] newArray(int size) {
            return new TorlarelData[size];
        }
    };
}
