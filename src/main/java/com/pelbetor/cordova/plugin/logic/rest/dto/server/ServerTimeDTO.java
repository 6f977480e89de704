/*
 * Carries the server time that Gson reads from the JSON key time as a DateDTO, and exposes it as a
 * java.util.Date. The DateDTO is stored as a nested parcelable when the object crosses a Parcel.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerTimeDTO implements Parcelable {

    @SerializedName("time")
    private DateDTO time;

    /**
     * Returns the Date held inside the DateDTO rather than the DTO itself, while setTime takes the
     * DTO.
     */
    public Date getTime() {
        return time.getDate();
    }

    public void setTime(DateDTO time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.time, flags);
    }

    public ServerTimeDTO() {
    }

    protected ServerTimeDTO(Parcel in) {
        this.time = in.readParcelable(DateDTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServerTimeDTO> CREATOR = new Parcelable.Creator<ServerTimeDTO>() {
        @Override
        public ServerTimeDTO createFromParcel(Parcel source) {
            return new ServerTimeDTO(source);
        }

        @Override
        public ServerTimeDTO[] newArray(int size) {
            return new ServerTimeDTO[size];
        }
    };
}
