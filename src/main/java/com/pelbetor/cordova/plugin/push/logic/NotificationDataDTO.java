package com.pelbetor.cordova.plugin.push.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The Class NotificationDataDTO.
 */
public class NotificationDataDTO implements Parcelable {

    /** The type. */
    @SerializedName("type")
    private String type;

    /** The not id. */
    @SerializedName("notId")
    private Integer notId;

    /** The display dto. */
    @SerializedName("display")
    private DisplayDTO displayDTO;

    /** The payload dto. */
    @SerializedName("payload")
    private PayloadDTO payloadDTO;

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the not id.
     *
     * @return the not id
     */
    public Integer getNotId() {
        return notId;
    }

    /**
     * Sets the not id.
     *
     * @param notId the new not id
     */
    public void setNotId(Integer notId) {
        this.notId = notId;
    }

    /**
     * Gets the display dto.
     *
     * @return the display dto
     */
    public DisplayDTO getDisplayDTO() {
        return displayDTO;
    }

    /**
     * Sets the display dto.
     *
     * @param displayDTO the new display dto
     */
    public void setDisplayDTO(DisplayDTO displayDTO) {
        this.displayDTO = displayDTO;
    }

    /**
     * Gets the payload dto.
     *
     * @return the payload dto
     */
    public PayloadDTO getPayloadDTO() {
        return payloadDTO;
    }

    /**
     * Sets the payload dto.
     *
     * @param payloadDTO the new payload dto
     */
    public void setPayloadDTO(PayloadDTO payloadDTO) {
        this.payloadDTO = payloadDTO;
    }

    /**
     * The output uses the SerializedName keys "type", "notId", "display" and "payload", and Gson
     * leaves out null fields by default.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // Zero because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. Adding, removing or
        // reordering a field on one side only shifts every later read.
        dest.writeString(this.type);
        // writeValue rather than writeInt, so a null notId survives the round trip as null instead
        // of failing on unboxing.
        dest.writeValue(this.notId);
        dest.writeParcelable(this.displayDTO, flags);
        dest.writeParcelable(this.payloadDTO, flags);
    }

    public NotificationDataDTO() {
    }

    protected NotificationDataDTO(Parcel in) {
        this.type = in.readString();
        // This pairs with writeValue above. The cast holds because only an Integer or null is ever
        // written.
        this.notId = (Integer) in.readValue(Integer.class.getClassLoader());
        // The nested DTOs may be null; readParcelable returns null for what writeParcelable wrote
        // as null.
        this.displayDTO = in.readParcelable(DisplayDTO.class.getClassLoader());
        this.payloadDTO = in.readParcelable(PayloadDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationDataDTO> CREATOR = new Parcelable.Creator<NotificationDataDTO>() {
        @Override
        public NotificationDataDTO createFromParcel(Parcel source) {
            return new NotificationDataDTO(source);
        }

        @Override
        public NotificationDataDTO[] newArray(int size) {
            return new NotificationDataDTO[size];
        }
    };
}
