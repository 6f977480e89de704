/*
 * Wraps a single nullable number bound to the JSON key "value" and makes it Parcelable so it can
 * pass between Android components. CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataValueDTO implements Parcelable {

    public static final Creator<MeasureDataValueDTO> CREATOR = new Creator<MeasureDataValueDTO>() {
        @Override
        public MeasureDataValueDTO createFromParcel(Parcel source) {
            return new MeasureDataValueDTO(source);
        }

        @Override
        public MeasureDataValueDTO[] newArray(int size) {
            return new MeasureDataValueDTO[size];
        }
    };
    //region Private vars
    @SerializedName("value")
    private Double value;
    //endregion

    //region Constructors
    public MeasureDataValueDTO(Double value) {
        this.value = value;
    }
    //endregion

    //region Getters and setters
    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion

    //region Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the entry with its type, so a null Double round-trips as null, where
        // writeDouble would fail while unboxing it.
        dest.writeValue(this.value);
    }

    protected MeasureDataValueDTO(Parcel in) {
        // The cast holds because writeToParcel stored either a Double or null.
        this.value = (Double) in.readValue(Double.class.getClassLoader());
    }
    //endregion
}
