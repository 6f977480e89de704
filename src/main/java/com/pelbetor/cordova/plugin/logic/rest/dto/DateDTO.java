/*
 * Holds a date-time as a text timestamp, a zone type and a zone ID, all filled by Gson. getDate
 * parses the text in that zone with Joda-Time and returns a java.util.Date. The three fields are
 * also parcelled in a fixed order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateDTO implements Parcelable {

    @SerializedName("date")
    private String date;
    @SerializedName("timezone_type")
    private Long timezoneType;
    @SerializedName("timezone")
    private String timezone;

    public Date getDate() {

        // Joda throws IllegalArgumentException when the ID is not a zone it knows.
        DateTimeZone tz = DateTimeZone.forID(this.timezone);

        // Six fractional digits are expected, so text of another shape makes parseDateTime throw.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(tz);

        DateTime dtWithTz = formatter.parseDateTime(date);

        DateTimeZone phoneTZ = DateTimeZone.getDefault();

        // withZone changes only the display zone, not the instant, so 12:00 in a UTC+1 zone stays
        // the instant 11:00 UTC.
        DateTime dtWithPhoneTz = dtWithTz.withZone(phoneTZ);

        return dtWithPhoneTz.toDate();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimezoneType(Long timezoneType) {
        this.timezoneType = timezoneType;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public DateDTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        // writeValue tags the value with its type, so a null Long survives, and the Parcel
        // constructor reads it back with the same tag.
        dest.writeValue(this.timezoneType);
        dest.writeString(this.timezone);
    }

    protected DateDTO(Parcel in) {
        this.date = in.readString();
        this.timezoneType = (Long) in.readValue(Long.class.getClassLoader());
        this.timezone = in.readString();
    }

    public static final Parcelable.Creator<DateDTO> CREATOR = new Parcelable.Creator<DateDTO>() {
        @Override
        public DateDTO createFromParcel(Parcel source) {
            return new DateDTO(source);
        }

        @Override
        public DateDTO[] newArray(int size) {
            return new DateDTO[size];
        }
    };
}
