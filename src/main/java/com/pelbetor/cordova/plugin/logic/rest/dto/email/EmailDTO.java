/*
 * Holds one email address, parcelled as a single string.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.email;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailDTO implements Parcelable {

    /**
     * Without a SerializedName annotation, Gson reads this from the JSON key "email", matching the
     * field name.
     */
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public EmailDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString then returns null, so an unset address survives
        // the round trip.
        dest.writeString(this.email);
    }

    protected EmailDTO(Parcel in) {
        this.email = in.readString();
    }

    public static final Parcelable.Creator<EmailDTO> CREATOR = new Parcelable.Creator<EmailDTO>() {
        @Override
        public EmailDTO createFromParcel(Parcel source) {
            return new EmailDTO(source);
        }

        @Override
        public EmailDTO[] newArray(int size) {
            return new EmailDTO[size];
        }
    };
}
