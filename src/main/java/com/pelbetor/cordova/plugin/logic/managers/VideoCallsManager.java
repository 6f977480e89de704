/*
 * Turns VideoCallsDataSource results into PelbetorResponse values for one video call resource.
 * Each public method logs and builds the call's URL from baseURL and an id. It hands that URL and
 * the include value to the data source, then passes the result through toResponse. The received,
 * pick-up and hang-up actions add a fixed suffix to the same URL. Apart from the data source and
 * the base URL, no state is kept between calls.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.managers.responses.Meta;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorErrorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorOkResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.video_calls.VideoCallDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.VideoCallDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls.VideoCallsDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

/**
 * A video call at {baseURL}v1/video-calls/{id}; received, pick-up and hang-up are PUTs under it.
 */
public class VideoCallsManager {
    protected final String LOG_TAG = getClass().getSimpleName();
    private final VideoCallsDataSource dataSource;
    private final String baseURL;

    public VideoCallsManager(VideoCallsDataSource dataSource, String baseURL) {
        this.dataSource = dataSource;
        this.baseURL = baseURL;
    }

    /**
     * include is passed to the data source unchanged.
     */
    public PelbetorResponse<VideoCallDTO> getVideoCall(String id, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getVideoCall");
        return toResponse(dataSource.getVideoCall(url(id), include));
    }

    public PelbetorResponse<VideoCallDTO> videoCallReceived(VideoCallDTO videoCall, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallReceived");
        // Only the call's id is used. With baseURL "base/" and id "7", the request goes to
        // "base/v1/video-calls/7/received". A null videoCall throws NullPointerException here.
        return toResponse(dataSource.videoCallReceived(url(videoCall.getId()) + "/received", include));
    }

    public PelbetorResponse<VideoCallDTO> videoCallPickUp(VideoCallDTO videoCall, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallPickUp");
        // The same URL as videoCallReceived but ending in "/pick-up".
        return toResponse(dataSource.videoCallPickUp(url(videoCall.getId()) + "/pick-up", include));
    }

    public PelbetorResponse<VideoCallDTO> videoCallHangUp(VideoCallDTO videoCall, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallHangUp");
        // The same URL as videoCallReceived but ending in "/hang-up".
        return toResponse(dataSource.videoCallHangUp(url(videoCall.getId()) + "/hang-up", include));
    }

    private String url(String id) {
        // Plain concatenation: baseURL must end in "/", and the id is added without any escaping.
        return baseURL + "v1/video-calls/" + id;
    }

    private static PelbetorResponse<VideoCallDTO> toResponse(PelbetorRestResponse<VideoCallDataResponse> response) {
        // All four calls share this method, so they report success and failure the same way. A
        // success carries the VideoCallDTO from the reply, and a failure carries a KO Meta built
        // from the error body.
        if (response.isSuccess()) return new PelbetorOkResponse<>(response.getResponse().getVideoCall());
        return new PelbetorErrorResponse<>(Meta.createKO(response.getErrorBody()));
    }
}
