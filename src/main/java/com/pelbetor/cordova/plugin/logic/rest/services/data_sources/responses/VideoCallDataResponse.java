/*
 * Unwraps the video call object sent under "data". The field stays null when the reply lacks that
 * key.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.google.gson.annotations.SerializedName;

public class VideoCallDataResponse
{
    @SerializedName("data")
    private VideoCallDTO videoCall;

    public VideoCallDTO getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(VideoCallDTO videoCall) {
        this.videoCall = videoCall;
    }
}
