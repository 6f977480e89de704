/*
 * Holds one video call session decoded by Gson: its id, session id, patient token, a status
 * category, creation date and service type, the last three stored inside wrapper objects that the
 * getters unwrap. Instances sort newest first by creation date and travel between Android
 * components as a Parcelable, whose write and read order must match field for field.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.video_calls;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.ServiceTypeDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.types.VideoServiceType;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VideoCallDTO implements Comparable<VideoCallDTO>, Parcelable {

    /**
     * Unannotated, so Gson binds it to the JSON key id.
     */
    private String id;
    @SerializedName("session_id")
    private String sessionId;
    /**
     * Mapped from the patient_token key, although the accessors call it token.
     */
    @SerializedName("patient_token")
    private String token;
    @SerializedName("status")
    private CategoryDataDTO statusData;
    @SerializedName("created_at")
    private DateDTO createdAt;
    @SerializedName("service_type")
    private ServiceTypeDataDTO serviceType;

    public VideoCallDTO(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CategoryDTO getStatus() {
        // Dereferences the wrapper directly, so status data must already be set by Gson, the
        // setter or a parcel; with none set this call throws rather than returning null.
        return statusData.getCategoryDTO();
    }

    public void setStatusData(CategoryDataDTO statusData) {
        this.statusData = statusData;
    }

    public Date getCreatedAt() {
        // Same requirement: createdAt must be set before it is unwrapped to a Date.
        return createdAt.getDate();
    }

    public void setCreatedAt(DateDTO createdAt) {
        this.createdAt = createdAt;
    }

    public void setServiceType(ServiceTypeDataDTO serviceType) {
        this.serviceType = serviceType;
    }

    public VideoServiceType getServiceType() {
        // Unwraps two levels, from the wrapper to its service type and then to the enum value, so
        // serviceType must be set.
        return serviceType.getServiceType().getType();
    }

    @Override
    public int compareTo(VideoCallDTO videoCallDTO) {
        // Compares the other call's date with this one, reversing natural order so sorting yields
        // newest first: if this call is older, the other date is later, the result is positive,
        // and this call sorts after it. Both calls need a createdAt.
        return videoCallDTO.createdAt.getDate().compareTo(this.createdAt.getDate());
    }

    public VideoCallDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor, read for read.
        dest.writeString(this.id);
        dest.writeString(this.sessionId);
        dest.writeString(this.token);
        // Nested wrappers go through writeParcelable, so any that are absent come back as null
        // after reading.
        dest.writeParcelable(this.statusData, flags);
        dest.writeParcelable(this.createdAt, flags);
        dest.writeParcelable(this.serviceType, flags);
    }

    protected VideoCallDTO(Parcel in) {
        this.id = in.readString();
        this.sessionId = in.readString();
        this.token = in.readString();
        this.statusData = in.readParcelable(CategoryDataDTO.class.getClassLoader());
        this.createdAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.serviceType = in.readParcelable(ServiceTypeDataDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoCallDTO> CREATOR = new Parcelable.Creator<VideoCallDTO>() {
        @Override
        public VideoCallDTO createFromParcel(Parcel source) {
            return new VideoCallDTO(source);
        }

        @Override
        public VideoCallDTO[] newArray(int size) {
            return new VideoCallDTO[size];
        }
    };
}
