/*
 * Gson fills the configuration from JSON, and the object travels as a Parcelable in two steps: a
 * nested PelbetorDTO, then a string array. There are two read paths: the Parcel constructor used
 * by CREATOR, and readFromParcel, which refills an existing instance. Both must read in the write
 * order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * App configuration: the "pelbetor" block and the list of "medical_devices" names.
 */
public class ConfigurationDTO implements Parcelable {

    @SerializedName("pelbetor")
    private PelbetorDTO pelbetorDTO;
    @SerializedName("medical_devices")
    private String[] medicalDevices;

    public ConfigurationDTO() {
    }

    public String[] getMedicalDevices() {
        return medicalDevices;
    }

    public void setMedicalDevices(String[] medicalDevices) {
        this.medicalDevices = medicalDevices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is pelbetorDTO, then medicalDevices; both readFromParcel and the Parcel
        // constructor depend on this order.
        dest.writeParcelable(this.pelbetorDTO, flags);
        dest.writeStringArray(this.medicalDevices);
    }

    /**
     * Overwrites both fields of this instance in place, reading in the same order as the
     * constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.pelbetorDTO = source.readParcelable(PelbetorDTO.class.getClassLoader());
        // createStringArray returns null when a null array was written, so medicalDevices can be
        // null after a round trip.
        this.medicalDevices = source.createStringArray();
    }

    protected ConfigurationDTO(Parcel in) {
        this.pelbetorDTO = in.readParcelable(PelbetorDTO.class.getClassLoader());
        this.medicalDevices = in.createStringArray();
    }

    public static final Parcelable.Creator<ConfigurationDTO> CREATOR = new Parcelable.Creator<ConfigurationDTO>() {
        @Override
        public ConfigurationDTO createFromParcel(Parcel source) {
            return new ConfigurationDTO(source);
        }

        @Override
        public ConfigurationDTO[] newArray(int size) {
            return new ConfigurationDTO[size];
        }
    };
}
