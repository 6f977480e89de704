/*
 * Reads the session user through UsersDataSource and caches it. getUserInfo always asks the server
 * at the URL that getUserUrl builds from baseURL and userId, and stores the user on success.
 * getUser answers from that cache when it is set and otherwise falls through to getUserInfo. A
 * failed read returns an error response built from the error body and leaves the cache as it was.
 * With no userId, every read throws before any request is made.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorIllegalStateException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.managers.responses.Meta;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorErrorResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorOkResponse;
import com.pelbetor.cordova.plugin.logic.managers.responses.PelbetorResponse;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.UserDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users.UsersDataSource;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

/**
 * The session's user, read from {baseURL}v1/users/{userId}.
 */
public class UsersManager {
    protected final String LOG_TAG = getClass().getSimpleName();
    private final UsersDataSource dataSource;
    private final String baseURL;
    /**
     * May be null. getUserUrl then throws, so both getUser and getUserInfo throw instead of
     * returning a response.
     */
    private final String userId;
    /** The last user read from the server. */
    private UserDataDTO user;

    public UsersManager(UsersDataSource dataSource, String baseURL, String userId) {
        this.dataSource = dataSource;
        this.baseURL = baseURL;
        this.userId = userId;
    }

    /**
     * Reads the user from the server and keeps it for getUser.
     */
    public PelbetorResponse<UserDataDTO> getUserInfo() throws PelbetorIllegalStateException, PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getUserInfo");
        // getUserUrl runs before the data source is called, so a missing userId never reaches the
        // network.
        PelbetorRestResponse<UserDataResponse> response = dataSource.getUserInfo(getUserUrl());
        if (response.isSuccess()) {
            // If the reply holds no user data, user becomes null and the next getUser reads from
            // the server again.
            user = response.getResponse().getUserData();
            return new PelbetorOkResponse<>(user);
        }
        // The error path leaves user untouched, so a user kept from an earlier success still
        // serves getUser.
        return new PelbetorErrorResponse<>(Meta.createKO(response.getErrorBody()));
    }

    /**
     * The kept user; it is read from the server only the first time.
     */
    public PelbetorResponse<UserDataDTO> getUser() throws PelbetorIllegalStateException, PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        // Once a user is kept, this makes no request. Only getUserInfo refreshes it.
        return user != null ? new PelbetorOkResponse<>(user) : getUserInfo();
    }

    /**
     * Without a session user there is no user to read.
     */
    public String getUserUrl() throws PelbetorIllegalStateException {
        if (userId == null) throw new PelbetorIllegalStateException("No session user");
        // Nothing is inserted between the parts, so baseURL must end in "/". For example, "base/"
        // and "42" give "base/v1/users/42".
        return baseURL + "v1/users/" + userId;
    }

    public String getUserId() {
        return userId;
    }
}
