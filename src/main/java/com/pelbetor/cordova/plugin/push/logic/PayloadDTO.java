package com.pelbetor.cordova.plugin.push.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Class PayloadDTO.
 */
public class PayloadDTO implements Parcelable {

    /** The id. */
    @SerializedName("id")
    private String id;

    /** The patient id. */
    @SerializedName("patient_id")
    private String patientId;

    /** The service id. */
    @SerializedName("service_id")
    private String serviceId;

    /** The user id. */
    @SerializedName("user_id")
    private String userId;

    /** The pollable id. */
    @SerializedName("pollable_id")
    private String pollableId;

    /** The auth code. */
    @SerializedName("auth_code")
    private String authCode;

    /** The auth id. */
    @SerializedName("auth_id")
    private String authId;

    /** The api url. */
    @SerializedName("api_url")
    private String apiUrl;

    /** The expires at. */
    @SerializedName("auth_code_expires_at")
    private Long expiresAt;

    /**
     * Gets the api url.
     *
     * @return the api url
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Sets the api url.
     *
     * @param apiUrl the new api url
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the patient id.
     *
     * @return the patient id
     */
    public String getPatientId() {
        return patientId;
    }

    /**
     * Sets the patient id.
     *
     * @param patientId the new patient id
     */
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Gets the service id.
     *
     * @return the service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Sets the service id.
     *
     * @param serviceId the new service id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user id.
     *
     * @param userId the new user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gets the pollable id.
     *
     * @return the pollable id
     */
    public String getPollableId() {
        return pollableId;
    }

    /**
     * Sets the pollable id.
     *
     * @param pollableId the new pollable id
     */
    public void setPollableId(String pollableId) {
        this.pollableId = pollableId;
    }

    /**
     * Gets the auth code.
     *
     * @return the auth code
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Sets the auth code.
     *
     * @param authCode the new auth code
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Gets the expires at.
     *
     * @return the expires at
     */
    public Long getExpiresAt() {
        // Holds the raw number from "auth_code_expires_at" unchanged. No unit conversion happens
        // here.
        return expiresAt;
    }

    /**
     * Sets the expires at.
     *
     * @param expiresAt the new expires at
     */
    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Gets the auth id.
     *
     * @return the auth id
     */
    public String getAuthId() {
        return authId;
    }

    /**
     * Sets the auth id.
     *
     * @param authId the new auth id
     */
    public void setAuthId(String authId) {
        this.authId = authId;
    }

    @Override
    public int describeContents() {
        // Zero because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine fields are written in a fixed order: eight strings, then the expiry. The Parcel
        // constructor reads them back in exactly this order, so an added, removed or reordered
        // field must change both places together, or every later field is read shifted.
        dest.writeString(this.id);
        dest.writeString(this.patientId);
        dest.writeString(this.serviceId);
        dest.writeString(this.userId);
        dest.writeString(this.pollableId);
        dest.writeString(this.authCode);
        dest.writeString(this.authId);
        // writeString accepts null, so any of these strings may be absent and still reads back as
        // null.
        dest.writeString(this.apiUrl);
        // writeValue keeps a null expiry as null. writeLong would need an unboxed value and fail
        // on null.
        dest.writeValue(this.expiresAt);
    }

    public PayloadDTO() {
    }

    protected PayloadDTO(Parcel in) {
        // The read order mirrors writeToParcel one for one: id, patientId, serviceId, userId,
        // pollableId, authCode, authId, apiUrl, expiresAt.
        this.id = in.readString();
        this.patientId = in.readString();
        this.serviceId = in.readString();
        this.userId = in.readString();
        this.pollableId = in.readString();
        this.authCode = in.readString();
        this.authId = in.readString();
        this.apiUrl = in.readString();
        // The cast holds because writeToParcel only ever writes a Long or null here.
        this.expiresAt = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<PayloadDTO> CREATOR = new Parcelable.Creator<PayloadDTO>() {
        @Override
        public PayloadDTO createFromParcel(Parcel source) {
            return new PayloadDTO(source);
        }

        @Override
        public PayloadDTO[] newArray(int size) {
            return new PayloadDTO[size];
        }
    };
}
