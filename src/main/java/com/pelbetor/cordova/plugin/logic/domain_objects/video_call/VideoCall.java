/*
 * Wraps one VideoCallDTO so the rest of the code can read a call's session id, token, id and
 * state. It orders calls so that later creation times come first. It can also cross an Android
 * Parcel: the DTO is written and read back as a single nested Parcelable. Instances come from
 * createFromDTO, or from CREATOR when a parcel is read.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.video_call;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.domain_objects.types.VideoCallStateType;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;

public class VideoCall implements Comparable<VideoCall>, Parcelable {

    /**
     * The only state of the object, and every getter reads through it. createFromDTO does not
     * check for null, so a null DTO makes the getters and compareTo throw NullPointerException.
     */
    private VideoCallDTO videoCallDTO;

    public static VideoCall createFromDTO(VideoCallDTO videoCallDTO) {
        return new VideoCall(videoCallDTO);
    }

    private VideoCall(VideoCallDTO videoCallDTO) {
        this.videoCallDTO = videoCallDTO;
    }

    public VideoCallDTO getVideoCallDTO() {
        return videoCallDTO;
    }

    public String getSessionId() {
        return this.videoCallDTO.getSessionId();
    }

    public String getToken() {
        return this.videoCallDTO.getToken();
    }

    /**
     * Returns the DTO's id, since there is no separate name field. VideoCallList.getVideoCalls
     * collects these values.
     */
    public String getName() {
        return this.videoCallDTO.getId();
    }

    public VideoCallStateType getState() {
        // Maps the status object's path to a VideoCallStateType through findByPath. A null status
        // throws NullPointerException before the lookup runs.
        return VideoCallStateType.findByPath(this.videoCallDTO.getStatus().getPath());
    }

    // Newest calls first
    @Override
    public int compareTo(VideoCall o) {
        // The argument is compared against this, which reverses the natural order. If this call
        // was created at 20 and o at 10, then 10 compared with 20 is negative, so this sorts
        // first. A null createdAt on either side throws.
        return o.videoCallDTO.getCreatedAt().compareTo(this.videoCallDTO.getCreatedAt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the DTO, so the parcel constructor must read exactly one Parcelable back. The
     * two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.videoCallDTO, flags);
    }

    protected VideoCall(Parcel in) {
        // Uses VideoCallDTO's class loader so the nested Parcelable can be found when the parcel
        // is read.
        this.videoCallDTO = (VideoCallDTO) in.readParcelable(VideoCallDTO.class.getClassLoader());
    }

    /**
     * Android looks up this static field, by its exact name, to rebuild VideoCall objects from
     * parcels and to allocate typed arrays.
     */
    public static final Parcelable.Creator<VideoCall> CREATOR = new Parcelable.Creator<VideoCall>() {
        @Override
        public VideoCall createFromParcel(Parcel source) {
            return new VideoCall(source);
        }

        @Override
        public VideoCall[] newArray(int size) {
            return new VideoCall[size];
        }
    };
}
