/*
 * Wraps the JSON "data" array of video calls for Gson and parcels that list element by element
 * through VideoCallDTO.CREATOR.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.video_calls;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoCallsDataDTO implements Parcelable
{
    @SerializedName("data")
    private List<VideoCallDTO> videoCalls;

    public List<VideoCallDTO> getVideoCalls() {
        return videoCalls;
    }

    public void setVideoCalls(List<VideoCallDTO> videoCalls) {
        this.videoCalls = videoCalls;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public VideoCallsDataDTO()
    {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeTypedList writes the count and then each call; a null list is written as a marker
        // that is read back as null.
        dest.writeTypedList(this.videoCalls);
    }

    protected VideoCallsDataDTO(Parcel in)
    {
        // The rebuilt list is an ArrayList, or null, whatever List implementation was stored
        // before writing.
        this.videoCalls = in.createTypedArrayList(VideoCallDTO.CREATOR);
    }

    public static final Parcelable.Creator<VideoCallsDataDTO> CREATOR = new Parcelable.Creator<VideoCallsDataDTO>()
    {
        @Override
        public VideoCallsDataDTO createFromParcel(Parcel source)
        {
            return new VideoCallsDataDTO(source);
        }

        @Override
        public VideoCallsDataDTO[] newArray(int size)
        {
            return new VideoCallsDataDTO[size];
        }
    };
}
