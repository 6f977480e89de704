/*
 * Declares a blocking fetch of server time from a link the caller supplies. The result comes back
 * wrapped in a PelbetorRestResponse, or the method throws a network, unauthorized or service
 * exception.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.server_time;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ServerTimeResponseData;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface ServerTimeDataSource {
    // Server time
    PelbetorRestResponse<ServerTimeResponseData> getServerTime(String serverTimeLink) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
