/*
 * Connects the authentication Retrofit interface to the shared RestServiceExecutor. It holds no
 * state besides its two collaborators. Each call to getVerificationTokenCredential builds one new
 * Retrofit Call and passes it, paired with TokenOAuthDTO.class, straight to the executor, so any
 * exceptions come from the executor.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.authentication;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.dto.authentication.TokenOAuthDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

/**
 * Requests a token with the verification-code grant. Running the call and turning the reply into a
 * PelbetorRestResponse are left to RestServiceExecutor.
 */
public class AuthenticationDataSourceImpl implements AuthenticationDataSource {
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Sent as the grant_type form field on every request this class makes.
     */
    private static final String AUTH_REQUEST_VERIFICATION_CODE_GRANT_TYPE = "verification_code_grant";
    private AuthenticationServices authServices;
    private RestServiceExecutor restServiceExecutor;

    /**
     * The executor comes first and the Retrofit service second; swapping them at a call site will
     * not compile, since their types differ.
     */
    public AuthenticationDataSourceImpl(RestServiceExecutor pelbetorRestServices, AuthenticationServices loginService) {
        this.authServices = loginService;
        this.restServiceExecutor = pelbetorRestServices;
    }

    @Override
    public PelbetorRestResponse<TokenOAuthDTO> getVerificationTokenCredential(String url, String username, String verificationCode, String verificationId) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getVerificationTokenCredential");
        // Only builds the Call; nothing is sent yet. verificationId becomes the client_id field,
        // and the grant type is always the constant above.
        Call<TokenOAuthDTO> call = this.authServices.getVerificationTokenOAuth(url, username, verificationCode, verificationId, AUTH_REQUEST_VERIFICATION_CODE_GRANT_TYPE);
        return this.restServiceExecutor.executeCall(PelbetorRestRequest.create(call, TokenOAuthDTO.class));
    }


}
