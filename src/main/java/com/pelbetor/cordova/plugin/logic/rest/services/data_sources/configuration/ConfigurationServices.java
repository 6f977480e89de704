/*
 * Retrofit interface with one GET to a per-call URL, converting the reply to
 * ConfigurationDataResponse.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.configuration;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.ConfigurationDataResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ConfigurationServices {
    @GET
    Call<ConfigurationDataResponse> getConfiguration(@Url String url);
}
