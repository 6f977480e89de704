/*
 * Contract for loading configuration from a URL chosen by the caller. It returns the parsed
 * ConfigurationDataResponse wrapped in PelbetorRestResponse, or throws one of three declared
 * failure types.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ConfigurationDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface ConfigurationDataSource {
    PelbetorRestResponse<ConfigurationDataResponse> getConfiguration(String url) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
