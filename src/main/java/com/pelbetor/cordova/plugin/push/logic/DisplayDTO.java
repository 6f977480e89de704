package com.pelbetor.cordova.plugin.push.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "display" block of a push: the texts a notification shows. header and body for inbox and
 * custom pushes, name for the treatment alarm and the tracing poll, caller for an incoming video
 * call.
 */
public class DisplayDTO implements Parcelable {

    @SerializedName("header")
    private String header;

    @SerializedName("body")
    private String body;

    @SerializedName("name")
    private String name;

    @SerializedName("caller")
    private String caller;

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getCaller() {
        return caller;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this order.
        dest.writeString(this.header);
        dest.writeString(this.body);
        dest.writeString(this.name);
        dest.writeString(this.caller);
    }

    public DisplayDTO() {
    }

    protected DisplayDTO(Parcel in) {
        this.header = in.readString();
        this.body = in.readString();
        this.name = in.readString();
        this.caller = in.readString();
    }

    public static final Parcelable.Creator<DisplayDTO> CREATOR = new Parcelable.Creator<DisplayDTO>() {
        @Override
        public DisplayDTO createFromParcel(Parcel source) {
            return new DisplayDTO(source);
        }

        @Override
        public DisplayDTO[] newArray(int size) {
            return new DisplayDTO[size];
        }
    };
}
