/*
 * Declares four blocking video call operations, each aimed at a link the caller supplies. A GET
 * reads a call, and three PUTs mark it received, picked up and hung up. Every method also takes an
 * include value naming the related data to request. Each returns a PelbetorRestResponse around the
 * call data, or throws a network, unauthorized or service exception.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.VideoCallDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface VideoCallsDataSource {
    // GET
    // Video call
    PelbetorRestResponse<VideoCallDataResponse> getVideoCall(String videoCallLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    // PUT
    // Video call received
    PelbetorRestResponse<VideoCallDataResponse> videoCallReceived(String videoCallReceivedLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    // PUT
    // Video call pick up
    PelbetorRestResponse<VideoCallDataResponse> videoCallPickUp(String videoCallPickUpLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;

    // PUT
    // Video call hang up
    PelbetorRestResponse<VideoCallDataResponse> videoCallHangUp(String videoCallHangUpLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
