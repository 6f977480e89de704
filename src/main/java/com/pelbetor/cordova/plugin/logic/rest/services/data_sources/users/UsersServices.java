package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.users;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.UserDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * include is appended after any query string the URL already has.
 */
public interface UsersServices {
    // GET
    // User info
    @GET
    Call<UserDataResponse> getUserInfo(@Url String url, @Query("include") String include);
}
