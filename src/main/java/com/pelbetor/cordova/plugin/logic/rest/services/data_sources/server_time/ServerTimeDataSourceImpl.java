/*
 * Fetches server time synchronously. It builds a Retrofit Call through the injected
 * MeasurementsServices and wraps it, with ServerTimeResponseData as the expected type, in a
 * PelbetorRestRequest. The shared RestServiceExecutor then runs that request, and its response or
 * checked exception passes straight back to the caller with nothing caught or retried here.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.server_time;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.measurements.MeasurementsServices;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

public class ServerTimeDataSourceImpl implements ServerTimeDataSource {
    private final String LOG_TAG = getClass().getSimpleName();

    private MeasurementsServices services;
    private RestServiceExecutor serviceExecutor;

    /**
     * Both collaborators are stored as given, with no null check, so a null one only fails when
     * getServerTime first uses it.
     */
    public ServerTimeDataSourceImpl(RestServiceExecutor serviceExecutor, MeasurementsServices services) {
        this.services = services;
        this.serviceExecutor = serviceExecutor;
    }

    @Override
    public PelbetorRestResponse<ServerTimeResponseData> getServerTime(String serverTimeLink) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Call<ServerTimeResponseData> call = services.getServerTime(serverTimeLink);
        PelbetorRestRequest<ServerTimeResponseData> request = PelbetorRestRequest.create(call, ServerTimeResponseData.class);
        // The executor does the actual network work, so this is the only step here that can throw
        // one of the three declared exceptions.
        PelbetorRestResponse<ServerTimeResponseData> response = serviceExecutor.executeCall(request);

        return response;
    }
}
