/*
 * Contract for fetching an OAuth token with a verification code. The result comes back wrapped in
 * PelbetorRestResponse, and network, authorization and service failures surface as the three
 * declared exceptions.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.dto.authentication.TokenOAuthDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public interface AuthenticationDataSource {
    /**
     * Arguments are matched by position: the implementation sends them as the username, code and
     * client_id form fields, in that order.
     */
    PelbetorRestResponse<TokenOAuthDTO> getVerificationTokenCredential(String url, String authId, String code, String clientId) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException;
}
