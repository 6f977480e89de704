/*
 * Retrofit POST endpoint with no body or fields and its URL given whole by the caller, returning
 * an unexecuted Call.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.torlarel;

import com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses.TorlaRelTokenDataResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TorlaRelServices {
    // POST
    // Stethoscope token
    @POST
    Call<TorlaRelTokenDataResponse> getToken(@Url String tokenLink);
}
