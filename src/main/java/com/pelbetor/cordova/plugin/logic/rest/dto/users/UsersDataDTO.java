/*
 * Wraps the JSON "data" array of users so Gson can decode a list response, and parcels that list
 * by passing each element through UserDataDTO's own write method and CREATOR.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UsersDataDTO implements Parcelable
{
    @SerializedName("data")
    private ArrayList<UserDataDTO> userDatas;

    public UsersDataDTO()
    {
    }

    public ArrayList<UserDataDTO> getUserDatas()
    {
        return userDatas;
    }

    public void setUserDatas(ArrayList<UserDataDTO> userDatas)
    {
        this.userDatas = userDatas;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeTypedList writes the count and then each user; a null list is written as a marker
        // that createTypedArrayList reads back as null.
        dest.writeTypedList(this.userDatas);
    }

    protected UsersDataDTO(Parcel in)
    {
        // Rebuilds the list as an ArrayList through UserDataDTO.CREATOR, matching the element
        // layout that writeTypedList produced.
        this.userDatas = in.createTypedArrayList(UserDataDTO.CREATOR);
    }

    public static final Parcelable.Creator<UsersDataDTO> CREATOR = new Parcelable.Creator<UsersDataDTO>()
    {
        @Override
        public UsersDataDTO createFromParcel(Parcel source)
        {
            return new UsersDataDTO(source);
        }

        @Override
        public UsersDataDTO[] newArray(int size)
        {
            return new UsersDataDTO[size];
        }
    };
}
