/*
 * Fetches user information synchronously. It builds a GET Call through UsersServices with a fixed
 * include list, wraps it with UserDataResponse in a PelbetorRestRequest and runs it through the
 * injected RestServiceExecutor. The executor's response is returned unchanged and its checked
 * exceptions propagate to the caller.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users;

import android.util.Log;

import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorNetworkException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorServiceException;
import com.pelbetor.cordova.plugin.logic.exceptions.PelbetorUnauthorizedException;
import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.UserDataResponse;
import com.pelbetor.cordova.plugin.logic.rest.services.executor.RestServiceExecutor;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestRequest;
import com.pelbetor.cordova.plugin.logic.rest.services.io.PelbetorRestResponse;

import retrofit2.Call;

public class UsersDataSourceImpl implements UsersDataSource {
    private final String LOG_TAG = getClass().getSimpleName();

    private UsersServices services;
    private RestServiceExecutor serviceExecutor;

    /**
     * Arguments come executor first, then services, the same order as the other data source
     * constructors here.
     */
    public UsersDataSourceImpl(RestServiceExecutor restServiceExecutor, UsersServices usersServices) {
        this.services = usersServices;
        this.serviceExecutor = restServiceExecutor;
    }

    @Override
    public PelbetorRestResponse<UserDataResponse> getUserInfo(String getUserInfoUrl) throws PelbetorNetworkException, PelbetorUnauthorizedException, PelbetorServiceException {
        Log.d(LOG_TAG, "getUserInfo");
        // Every call sends this same comma-separated list as the include query parameter, since
        // callers have no way to pass their own. Any further related data must be added to this
        // string.
        String include = "profile_image_binaries,wards.profile_image,tutors,location,location.country,location.region,location.town,location.via";
        Call<UserDataResponse> call = services.getUserInfo(getUserInfoUrl, include);
        PelbetorRestRequest<UserDataResponse> request = PelbetorRestRequest.create(call, UserDataResponse.class);

        // Nothing is caught here, so network, unauthorized and service failures reach the caller
        // directly.
        return serviceExecutor.executeCall(request);
    }
}
