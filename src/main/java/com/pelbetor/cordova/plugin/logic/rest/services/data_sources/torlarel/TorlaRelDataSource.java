/*
 * Declares a blocking token fetch from a link the caller supplies. It returns the parsed token in
 * a PelbetorRestResponse, or throws a network, unauthorized or service exception.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface TorlaRelDataSource {
    // Stethoscope token
    PelbetorRestResponse<TorlaRelTokenDataResponse> getToken(String tokenLink) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
