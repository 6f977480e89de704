/*
 * Exchanges a verification token, an authorization code and a client id for an OAuth access token
 * through the injected data source. getAccessToken builds the endpoint with getAuthenticationUrl,
 * sends the request and wraps the result. On success it returns the access token in an ok
 * response; otherwise it returns an error response holding a KO Meta built from the error body.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceNoImplemented;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorErrorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorOkResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.Meta;
import com.pelbetor.cordova.plugin.logic.rest.dto.authentication.TokenOAuthDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication.AuthenticationDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

public class AuthenticationManager {
    protected final String LOG_TAG = getClass().getSimpleName();
    private AuthenticationDataSource dataSource;
    private String urlBase;

    public AuthenticationManager(AuthenticationDataSource dataSource, String urlBase) {
        this.dataSource = dataSource;
        this.urlBase = urlBase;
    }

    public PelbetorResponse<String> getAccessToken(final String verificationToken, String authCode, String clientId) throws PelbetorIllegalStateException, PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException, PelbetorServiceNoImplemented {
        Log.d(LOG_TAG, "getVerificationToken");

        // The three caller values go to the data source unchanged; this class does not check them.
        PelbetorRestResponse pelbetorRestResponse = dataSource.getVerificationTokenCredential(getAuthenticationUrl(), verificationToken, authCode, clientId);
        if (pelbetorRestResponse.isSuccess()) {
            // A successful response is expected to hold a TokenOAuthDTO; any other payload type
            // fails this cast with ClassCastException.
            TokenOAuthDTO tokenOAuthDTO = (TokenOAuthDTO) pelbetorRestResponse.getResponse();
            storeCredentials(tokenOAuthDTO);
            return new PelbetorOkResponse<>(tokenOAuthDTO.getAccessToken());
        }
        // Failures are returned, not thrown, so callers must check which kind of response they got
        // before reading a token.
        Meta meta = Meta.createKO(pelbetorRestResponse.getErrorBody());
        return new PelbetorErrorResponse<>(meta);
    }

    public String getAuthenticationUrl() throws PelbetorIllegalStateException, PelbetorServiceNoImplemented {
        // concat adds no separator, so urlBase must end with a slash: a base of api/ gives
        // api/v1/oauth/token. A null urlBase throws NullPointerException here.
        return urlBase.concat("v1/oauth/token");
    }

    private void storeCredentials(TokenOAuthDTO tokenOAuthDTO) {
        //TODO aquí debe dejarse una solución flexible para almacenar las credenciales
    }

}
