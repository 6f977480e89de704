/*
 * Carries one stethoscope recording's data: an audio URL, a type code and type id bound to JSON
 * keys by Gson, and a timestamp. It moves between Android components as a Parcelable. CREATOR
 * builds instances through the Parcel constructor, which reads the fields in the same order
 * writeToParcel writes them. readFromParcel refills an existing object using that same order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataStethoscopeDTO implements Parcelable{

    public static final Creator<MeasureDataStethoscopeDTO> CREATOR = new Creator<MeasureDataStethoscopeDTO>() {
        @Override
        public MeasureDataStethoscopeDTO createFromParcel(Parcel source) {
            return new MeasureDataStethoscopeDTO(source);
        }

        @Override
        public MeasureDataStethoscopeDTO[] newArray(int size) {
            return new MeasureDataStethoscopeDTO[size];
        }
    };
    //region Private vars
    @SerializedName("audio_url")
    private String audioUrl;
    @SerializedName("stethoscope_type_code")
    private String type;
    @SerializedName("stethoscope_type_id")
    private String typeId;
    private long timestamp;
    //endregion

    //region constructor
    public MeasureDataStethoscopeDTO(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public MeasureDataStethoscopeDTO(String audioUrl, String type, String typeId, long timestamp) {
        this.audioUrl = audioUrl;
        this.timestamp = timestamp;
        this.type = type;
        this.typeId = typeId;
    }
    //endregion

    //region Getters and setters
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Returns the stored code when it is set. Otherwise it derives a code from typeId: a
     * case-insensitive match with the fixed id gives "lung", and anything else, including a null
     * typeId, gives "heart".
     */
    public String getType() {
        if(type!=null) return type;
        if("dwzxm530pvwkg74ezq48lo6nbjqeda9x".equalsIgnoreCase(typeId))return "lung";
        return "heart";
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw type rather than getType's result, so a null type stays null and the
        // fallback is worked out again after unparceling.
        dest.writeString(audioUrl);
        dest.writeString(type);
        dest.writeString(typeId);
        dest.writeLong(timestamp);
    }

    public void readFromParcel(Parcel source) {
        audioUrl = source.readString();
        type = source.readString();
        typeId = source.readString();
        timestamp = source.readLong();
    }

    protected MeasureDataStethoscopeDTO(Parcel in) {
        audioUrl = in.readString();
        type = in.readString();
        typeId = in.readString();
        timestamp = in.readLong();
    }
    //endregion
}
