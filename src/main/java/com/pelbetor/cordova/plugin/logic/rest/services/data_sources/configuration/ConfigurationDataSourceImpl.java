/*
 * Fetches configuration by turning the caller's URL into a Retrofit GET call and passing it to the
 * shared RestServiceExecutor together with ConfigurationDataResponse.class. The executor runs the
 * call and produces the wrapped response or the declared exceptions. This class keeps no state
 * besides its two collaborators.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ConfigurationDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

public class ConfigurationDataSourceImpl implements ConfigurationDataSource {
    private final String LOG_TAG = getClass().getSimpleName();
    private ConfigurationServices services;
    private RestServiceExecutor serviceExecutor;

    /**
     * The executor comes first and the Retrofit service second; the service parameter name does
     * not match its configuration role.
     */
    public ConfigurationDataSourceImpl(RestServiceExecutor pelbetorRestServices, ConfigurationServices loginService) {
        this.services = loginService;
        this.serviceExecutor = pelbetorRestServices;
    }

    @Override
    public PelbetorRestResponse<ConfigurationDataResponse> getConfiguration(String url) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getConfiguration");
        // Creating the Call sends nothing; the request happens inside executeCall.
        Call<ConfigurationDataResponse> call = this.services.getConfiguration(url);
        return this.serviceExecutor.executeCall(PelbetorRestRequest.create(call, ConfigurationDataResponse.class));
    }
}
