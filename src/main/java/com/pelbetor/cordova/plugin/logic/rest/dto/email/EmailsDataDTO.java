/*
 * Wraps the list of EmailDTO items under a JSON "data" key. The list is parcelled whole and
 * rebuilt in order inside a new ArrayList.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.email;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EmailsDataDTO implements Parcelable {

    @SerializedName("data")
    private List<EmailDTO> emails;

    public List<EmailDTO> getEmails() {
        return emails;
    }

    public void setEmails(List<EmailDTO> emails) {
        this.emails = emails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element by type, which is why the reader passes the EmailDTO class
        // loader.
        dest.writeList(this.emails);
    }

    public EmailsDataDTO() {
    }

    protected EmailsDataDTO(Parcel in) {
        // readList appends into an existing list, so the list must be created before the call.
        this.emails = new ArrayList<EmailDTO>();
        in.readList(this.emails, EmailDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmailsDataDTO> CREATOR = new Parcelable.Creator<EmailsDataDTO>() {
        @Override
        public EmailsDataDTO createFromParcel(Parcel source) {
            return new EmailsDataDTO(source);
        }

        @Override
        public EmailsDataDTO[] newArray(int size) {
            return new EmailsDataDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
