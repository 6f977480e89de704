/*
 * Performs the token fetch synchronously. It asks TorlaRelServices for a POST Call with no body
 * fields and pairs that Call with the token response class in a PelbetorRestRequest. The injected
 * RestServiceExecutor runs the request, and its response is returned as is while its checked
 * exceptions propagate unchanged.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

/**
 * Unlike TorlaRel2Services, this sends no form fields and waits for the result instead of
 * returning an Observable.
 */
public class TorlaRelDataSourceImpl implements TorlaRelDataSource {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    private TorlaRelServices services;
    private RestServiceExecutor restServiceExecutor;

    /**
     * Dependencies are kept without checks; a null one fails only when getToken first uses it.
     */
    public TorlaRelDataSourceImpl(RestServiceExecutor restServiceExecutor, TorlaRelServices services) {
        this.services = services;
        this.restServiceExecutor = restServiceExecutor;
    }

    @Override
    public PelbetorRestResponse<TorlaRelTokenDataResponse> getToken(String tokenLink) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Only the method name is logged, never the token link.
        Log.d(LOG_TAG, "getToken");
        Call<TorlaRelTokenDataResponse> call = services.getToken(tokenLink);
        PelbetorRestRequest<TorlaRelTokenDataResponse> request = PelbetorRestRequest.create(call, TorlaRelTokenDataResponse.class);

        return restServiceExecutor.executeCall(request);
    }
}
