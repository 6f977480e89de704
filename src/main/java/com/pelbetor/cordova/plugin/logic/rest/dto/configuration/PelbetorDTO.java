/*
 * Carries endpoint and contact settings: an API URL, phone, email and logo URL, filled by Gson
 * from the snake_case keys in the SerializedName annotations. Because the annotations set the JSON
 * keys, a field can be renamed without touching the JSON, while editing an annotation changes
 * which key is read. The four strings are parcelled one after another.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PelbetorDTO implements Parcelable {

    @SerializedName("api_url")
    private String apiUrl;
    @SerializedName("contact_phone")
    private String phone;
    @SerializedName("contact_email")
    private String email;
    @SerializedName("logo_url")
    private String logoUrl;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public PelbetorDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four values are written as plain strings in a fixed order with no names. The
        // constructor below must read them in exactly this order, or the values land in the wrong
        // fields.
        dest.writeString(this.apiUrl);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.logoUrl);
    }

    protected PelbetorDTO(Parcel in) {
        this.apiUrl = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.logoUrl = in.readString();
    }

    public static final Parcelable.Creator<PelbetorDTO> CREATOR = new Parcelable.Creator<PelbetorDTO>() {
        @Override
        public PelbetorDTO createFromParcel(Parcel source) {
            return new PelbetorDTO(source);
        }

        @Override
        public PelbetorDTO[] newArray(int size) {
            return new PelbetorDTO[size];
        }
    };
}
