/*
 * Phone entry with a number and a country id, filled by Gson from JSON and passable through an
 * Android Parcel.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.phone;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneDTO implements Parcelable {

    private String number;
    /**
     * Gson maps the JSON key country_id to this field; without the annotation it would look for a
     * key named countryID.
     */
    @SerializedName("country_id")
    private String countryID;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    /**
     * Public no-argument constructor for creating an empty entry to fill through the setters.
     */
    public PhoneDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.countryID);
    }

    /**
     * Reads number then countryID, the same order writeToParcel writes them.
     */
    protected PhoneDTO(Parcel in) {
        this.number = in.readString();
        this.countryID = in.readString();
    }

    public static final Parcelable.Creator<PhoneDTO> CREATOR = new Parcelable.Creator<PhoneDTO>() {
        @Override
        public PhoneDTO createFromParcel(Parcel source) {
            return new PhoneDTO(source);
        }

        @Override
        public PhoneDTO[] newArray(int size) {
            return new PhoneDTO[size];
        }
    };

}
