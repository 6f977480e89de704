/*
 * Holds a token and client id read from JSON and lets Android pass them between components as a
 * Parcel.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TorlaRelTokenDTO implements Parcelable
{
    @SerializedName("token")
    private String token;
    @SerializedName("client_id")
    private Long clientId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes token, then clientId. The Parcel constructor must read in this same order, or the
     * values end up in the wrong fields. writeValue tags the Long, so a null client id comes back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.token);
        dest.writeValue(this.clientId);
    }

    public TorlaRelTokenDTO() {
    }

    protected TorlaRelTokenDTO(Parcel in)
    {
        this.token = in.readString();
        this.clientId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects from a Parcel.
     */
    public static final Parcelable.Creator<TorlaRelTokenDTO> CREATOR = new Parcelable.Creator<TorlaRelTokenDTO>()
    {
        @Override
        public TorlaRelTokenDTO createFromParcel(Parcel source) {
            return new TorlaRelTokenDTO(source);
        }

        @Override
        public TorlaRelTokenDTO[] newArray(int size) {
            return new TorlaRelTokenDTO[size];
        }
    };
}
