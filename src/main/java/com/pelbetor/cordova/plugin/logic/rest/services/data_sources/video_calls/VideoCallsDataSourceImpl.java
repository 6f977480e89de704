/*
 * Carries out the four video call requests synchronously, each in the same three steps. First a
 * null include defaults to assistances. Next VideoCallsServices supplies the Retrofit Call for the
 * matching GET or PUT. Finally that Call runs through the shared RestServiceExecutor as a
 * PelbetorRestRequest typed to VideoCallDataResponse. All four methods return the executor's
 * response unchanged and let its checked exceptions propagate.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.video_calls;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.VideoCallDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

public class VideoCallsDataSourceImpl implements VideoCallsDataSource {
    private final String LOG_TAG = getClass().getSimpleName();

    private RestServiceExecutor restServiceExecutor;
    private VideoCallsServices videoCallsServices;

    /**
     * Both dependencies are stored without checks, so a null one only fails when a request method
     * first uses it.
     */
    public VideoCallsDataSourceImpl(RestServiceExecutor restServiceExecutor, VideoCallsServices videoCallsServices) {
        this.videoCallsServices = videoCallsServices;
        this.restServiceExecutor = restServiceExecutor;
    }

    @Override
    public PelbetorRestResponse<VideoCallDataResponse> getVideoCall(String videoCallLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Only the method name is logged, not the link or include value.
        Log.d(LOG_TAG, "getVideoCall");
        // Retrofit leaves out a query parameter whose value is null, so this default keeps include
        // on every request. getVideoCall(link, null) sends include=assistances. Only null is
        // replaced: an empty string or any other value is passed through as given.
        if(include == null) {
            include = "assistances";
        }
        Call<VideoCallDataResponse> call = videoCallsServices.getVideoCall(videoCallLink, include);
        PelbetorRestRequest<VideoCallDataResponse> request = PelbetorRestRequest.create(call, VideoCallDataResponse.class);

        return restServiceExecutor.executeCall(request);
    }

    @Override
    public PelbetorRestResponse<VideoCallDataResponse> videoCallReceived(String videoCallReceivedLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallReceived");
        // Same default as getVideoCall, so reporting receipt with a null include still requests
        // assistances.
        if(include == null) {
            include = "assistances";
        }
        Call<VideoCallDataResponse> call = videoCallsServices.videoCallReceived(videoCallReceivedLink, include);
        PelbetorRestRequest<VideoCallDataResponse> request = PelbetorRestRequest.create(call, VideoCallDataResponse.class);

        return restServiceExecutor.executeCall(request);
    }

    @Override
    public PelbetorRestResponse<VideoCallDataResponse> videoCallPickUp(String videoCallPickUpLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallPickUp");
        // Same null-only default as the other three methods; a caller-given include replaces
        // assistances entirely rather than adding to it.
        if(include == null) {
            include = "assistances";
        }
        Call<VideoCallDataResponse> call = videoCallsServices.videoCallPickUp(videoCallPickUpLink, include);
        PelbetorRestRequest<VideoCallDataResponse> request = PelbetorRestRequest.create(call, VideoCallDataResponse.class);

        return restServiceExecutor.executeCall(request);
    }

    @Override
    public PelbetorRestResponse<VideoCallDataResponse> videoCallHangUp(String videoCallHangUpLink, String include) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "videoCallHangUp");
        // Same default again; keeping all four alike means every call response asks for
        // assistances unless the caller says otherwise.
        if(include == null) {
            include = "assistances";
        }
        Call<VideoCallDataResponse> call = videoCallsServices.videoCallHangUp(videoCallHangUpLink, include);
        PelbetorRestRequest<VideoCallDataResponse> request = PelbetorRestRequest.create(call, VideoCallDataResponse.class);

        // The executor's result and exceptions reach the caller untouched, as in the other three
        // methods.
        return restServiceExecutor.executeCall(request);
    }
}
