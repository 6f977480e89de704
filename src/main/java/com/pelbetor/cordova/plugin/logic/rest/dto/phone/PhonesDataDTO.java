/*
 * Wraps a list of phone entries that Gson reads from a JSON object holding the list under the key
 * data, and can cross an Android Parcel as a typed list.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.phone;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhonesDataDTO implements Parcelable {

    @SerializedName("data")
    private List<PhoneDTO> phones;

    public List<PhoneDTO> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneDTO> phones) {
        this.phones = phones;
    }

    public PhonesDataDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.phones);
    }

    /**
     * Rebuilds the list with PhoneDTO.CREATOR, matching the writeTypedList call in writeToParcel;
     * a null list written there reads back as null.
     */
    protected PhonesDataDTO(Parcel in) {
        this.phones = in.createTypedArrayList(PhoneDTO.CREATOR);
    }

    public static final Parcelable.Creator<PhonesDataDTO> CREATOR = new Parcelable.Creator<PhonesDataDTO>() {
        @Override
        public PhonesDataDTO createFromParcel(Parcel source) {
            return new PhonesDataDTO(source);
        }

        @Override
        public PhonesDataDTO[] newArray(int size) {
            return new PhonesDataDTO[size];
        }
    };

}
