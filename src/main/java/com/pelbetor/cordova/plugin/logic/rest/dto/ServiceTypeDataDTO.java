/*
 * Wraps the single ServiceTypeDTO that Gson finds under a JSON "data" key, and carries it across a
 * Parcel as a nested Parcelable.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceTypeDataDTO implements Parcelable {

    @SerializedName("data")
    private ServiceTypeDTO serviceType;

    public ServiceTypeDTO getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceTypeDTO serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceTypeDataDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the fields and accepts a null value, so an
        // empty wrapper can be sent.
        dest.writeParcelable(this.serviceType, flags);
    }

    protected ServiceTypeDataDTO(Parcel in) {
        // The ServiceTypeDTO class loader lets the recorded class name be resolved on the reading
        // side.
        this.serviceType = in.readParcelable(ServiceTypeDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServiceTypeDataDTO> CREATOR = new Parcelable.Creator<ServiceTypeDataDTO>() {
        @Override
        public ServiceTypeDataDTO createFromParcel(Parcel source) {
            return new ServiceTypeDataDTO(source);
        }

        @Override
        public ServiceTypeDataDTO[] newArray(int size) {
            return new ServiceTypeDataDTO[size];
        }
    };
}
