/*
 * Ties an external id string to a timestamp and a source string, with only the id annotated for
 * JSON, as "external_id". All three fields are set once in the constructor and have no setters.
 * create unboxes its Long timestamp, so a null throws NullPointerException. The Parcel order is
 * external id, timestamp, source, and either string may be null.
 */
package com.pelbetor.cordova.plugin.logic.health_monitor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TorlarelDTO implements Parcelable {

    @SerializedName("external_id")
    private String externalId;

    private long timestamp;

    private String source;

    public static TorlarelDTO create(String externalId, Long timestamp, String source) {
        return new TorlarelDTO(externalId, timestamp, source);
    }

    public TorlarelDTO(String externalId, long timestamp, String source) {
        this.externalId = externalId;
        this.timestamp = timestamp;
        this.source = source;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.externalId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.source);
    }

    /**
     * The reads must follow the same order as writeToParcel: a string, a long, then a string.
     * Swapping them would read the timestamp bytes as string data.
     */
    protected TorlarelDTO(Parcel in) {
        this.externalId = in.readString();
        this.timestamp = in.readLong();
        this.source = in.readString();
    }

    public static final Parcelable.Creator<TorlarelDTO> CREATOR = new Parcelable.Creator<TorlarelDTO>() {
        @Override
        public TorlarelDTO createFromParcel(Parcel source) {
            return new TorlarelDTO(source);
        }

        @Override
        public TorlarelDTO[] newArray(int size) {
            return new TorlarelDTO[size];
        }
    };

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
