/*
 * Retrofit definitions for the video call endpoints: one GET and three PUTs. Each takes its full
 * URL from the caller through @Url, plus an include query parameter, and returns an unexecuted
 * Call that the data source runs. The PUTs declare no body parameter.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.VideoCallDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VideoCallsServices {
    // GET
    // Video call
    @GET
    Call<VideoCallDataResponse> getVideoCall(@Url String videoCallLink, @Query("include") String include);

    // PUT
    // Video call received
    @PUT
    Call<VideoCallDataResponse> videoCallReceived(@Url String videoCallReceivedLink, @Query("include") String include);

    // PUT
    // Video call pick up
    @PUT
    Call<VideoCallDataResponse> videoCallPickUp(@Url String videoCallPickUpLink, @Query("include") String include);

    // PUT
    // Video call hang up
    @PUT
    Call<VideoCallDataResponse> videoCallHangUp(@Url String videoCallHangUpLink, @Query("include") String include);

}
