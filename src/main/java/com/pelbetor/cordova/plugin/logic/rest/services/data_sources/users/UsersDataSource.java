/*
 * Declares a blocking fetch of user information from a URL the caller supplies. It returns a
 * PelbetorRestResponse around the user data, or throws a network, unauthorized or service
 * exception.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.UserDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface UsersDataSource {
    // GET
    // User info
    PelbetorRestResponse<UserDataResponse> getUserInfo(String url) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
