package com.pelbetor.cordova.plugin.logic.rest.services.executor;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

/**
 * Interface to define methods any rest executor need
 */

public interface RestServiceExecutor {

    <T> PelbetorRestResponse<T> executeCall(PelbetorRestRequest<T> request) throws PelbetorNetworkException, PelbetorServiceException, PelbetorUnauthorizedException;

}
